/*
 * Main menu whose layout and button listeners are built in onResume, not onCreate, and replaced by
 * an empty layout in onPause with a garbage collection request. Buttons open the play menu, the
 * instructions or the options screens, and the editor and extras buttons show demo toasts. A long
 * press on extras opens a custom-levels context menu; its play entry starts LoadActivity with
 * request code 55, and onActivityResult loads the returned file and starts PlayActivity outside
 * the campaign. Back opens NagActivity and closes the menu.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Levels;
import com.telrora.drop_block_demo.classes.Options;

/**
 * The main menu: play, options, instructions and the custom levels context menu.
 */
public class MainMenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Any message, whatever its contents, starts EditorActivity for a result with request code 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startActivityForResult(new Intent(
					MainMenuActivity.this, EditorActivity.class), 1);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Swapping in an empty layout lets the menu's views be released while paused; onResume
		// inflates them again.
		setContentView(R.layout.empty);
		System.gc();
	}

	/**
	 * Clears the first-load flag and saves it, so later loads read false; it relies on
	 * Options.load having run first.
	 */
	private void firstTime() {
		if (Options.firstLoad) {
			// It is indeed first load
			Options.firstLoad = false;
			Options.save(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Options are loaded before firstTime so the flag reflects the stored value.
		Options.load(this);
		firstTime();
		setContentView(R.layout.main_menu);

		findViewById(R.id.btnPlay).setOnClickListener(this);
		findViewById(R.id.btnEditor).setOnClickListener(this);
		findViewById(R.id.btnOptions).setOnClickListener(this);
		findViewById(R.id.btnScores).setOnClickListener(this);
		findViewById(R.id.btnExtras).setOnClickListener(this);
		// Registering the context menu means a long press on extras opens the custom levels menu
		// while a short tap only shows the toast.
		registerForContextMenu(findViewById(R.id.btnExtras));
		// The logo slides down from one own height above its place to rest over one second; the
		// robot below does the same from one height below.
		Animation logoIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		logoIn.setDuration(1000);
		findViewById(R.id.layoutLogo).startAnimation(logoIn);
		Animation robotIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		robotIn.setDuration(1000);
		findViewById(R.id.layoutRobot).startAnimation(robotIn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPlay:
			startActivity(new Intent(this, PlayMenuActivity.class));
			break;
		case R.id.btnEditor:
			Toast.makeText(this, "This feature is not available in the demo",
			Toast.LENGTH_LONG).show();
			break;
		case R.id.btnExtras:
			Toast.makeText(this, "This feature is not available in the demo",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnScores:
			startActivity(new Intent(this, InstructionsActivity.class));
			break;
		case R.id.btnOptions:
			startActivity(new Intent(this, OptionsActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts NagActivity and closes the menu; every key, back included, is still reported
		// as unhandled by returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, NagActivity.class));
			finish();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 55 is the request code given to LoadActivity; cancelled or failed picks fall through and
		// do nothing.
		if (requestCode == 55 && resultCode == Game.RESULT_OK) {
			String file = data.getStringExtra("load_file");
			LevelFiles.loadLevel(file);
			// playCampaign false makes PlayActivity choose a random background instead of one
			// based on the campaign level number.
			Levels.levelname = file;
			Levels.playCampaign = false;
			startActivity(new Intent(this, PlayActivity.class));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.custom_menu, menu);
		menu.setHeaderTitle("Custom Levels");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnuCustomPlay:
			startActivityForResult(new Intent(this,
					LoadActivity.class), 55);
			return true;
		case R.id.mnuCustomBrowse:
			startActivity(new Intent(this, LevelBrowseActivity.class));
			return true;
		}
		return super.onContextItemSelected(item);
	}

}
