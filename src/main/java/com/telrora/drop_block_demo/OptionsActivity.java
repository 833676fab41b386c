/*
 * Binds four checkboxes and a sensitivity seek bar to the static Options fields, after loading
 * them. Each checkbox change writes its field and saves at once. The seek bar updates
 * Options.sensitivity on every move but saves only when the user lets go.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.telrora.drop_block_demo.classes.Options;

/**
 * Activity for changing sound, vibration, smoothing and sensitivity options.
 */
public class OptionsActivity extends Activity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		Options.load(this);
		CheckBox chkMusic = (CheckBox)findViewById(R.id.chkMusic);
		// Listeners are attached before the stored values are set, so setChecked fires
		// onCheckedChanged whenever the stored value differs from the layout default, saving that
		// same value back.
		chkMusic.setOnCheckedChangeListener(this);
		chkMusic.setChecked(Options.music);
		CheckBox chkVibrate = (CheckBox)findViewById(R.id.chkVibrate);
		chkVibrate.setOnCheckedChangeListener(this);
		chkVibrate.setChecked(Options.vibrate);
		CheckBox chkSoundEffects = (CheckBox)findViewById(R.id.chkSoundEffects);
		chkSoundEffects.setOnCheckedChangeListener(this);
		chkSoundEffects.setChecked(Options.effects);
		CheckBox chkSmooth = (CheckBox)findViewById(R.id.chkSmooth);
		chkSmooth.setOnCheckedChangeListener(this);
		chkSmooth.setChecked(Options.smooth);
		SeekBar seekSensitivity = (SeekBar)findViewById(R.id.seekSensitivity);
		seekSensitivity.setOnSeekBarChangeListener(this);
		seekSensitivity.setProgress(Options.sensitivity);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chkMusic:
			Options.music = isChecked;
			Options.save(this);
			break;
		case R.id.chkSoundEffects:
			Options.effects = isChecked;
			Options.save(this);
			break;
		case R.id.chkVibrate:
			Options.vibrate = isChecked;
			Options.save(this);
			break;
		case R.id.chkSmooth:
			Options.smooth = isChecked;
			Options.save(this);
			break;
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Also reached from setProgress in onCreate; the value is stored here but written out only
		// in onStopTrackingTouch.
		Options.sensitivity = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saving once at the end of a drag avoids a save for every step of the bar.
		Options.save(this);
	}
	
}
