/*
 * Opens screens from the main menu as a user would. The options test checks that choices are
 * written to the options shared preferences and shown again by a fresh screen. The instructions
 * test checks that paging stops at the first and third pages.
 */
package com.telrora.drop_block_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrora.drop_block_demo.classes.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsAndInstructionsTest {

	/**
	 * Clicks the button on a new menu and builds the activity from the intent it started, so the
	 * screen gets the same extras a real start gives.
	 */
	private static <T extends Activity> T openFromMenu(int button, Class<T> type) {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		return Robolectric.buildActivity(type, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	@Test
	public void optionsAreKeptAndShownAgain() {
		OptionsActivity options = openFromMenu(R.id.btnOptions, OptionsActivity.class);
		CheckBox music = options.findViewById(R.id.chkMusic);
		assertTrue(music.isChecked());
		music.performClick();
		options.findViewById(R.id.chkVibrate).performClick();
		options.findViewById(R.id.chkSmooth).performClick();
		SeekBar sensitivity = options.findViewById(R.id.seekSensitivity);
		sensitivity.setProgress(32);
		// The seek bar value is stored only when tracking stops, so the listener is called by hand
		// after setProgress.
		shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);

		SharedPreferences prefs = options.getSharedPreferences("options", Context.MODE_PRIVATE);
		// Each default passed to the getters is the opposite of the expected value, so a key that
		// was never written fails; effects was never clicked, yet it reads true.
		assertFalse(prefs.getBoolean("music", true));
		assertFalse(prefs.getBoolean("vibrate", true));
		assertTrue(prefs.getBoolean("smooth", false));
		assertTrue(prefs.getBoolean("effects", false));
		assertEquals(32, prefs.getInt("sensitivity", 0));

		// The static Options fields are set to other values first, so the new screen passes only
		// if it reads preferences rather than these fields.
		Options.music = true;
		Options.sensitivity = 15;
		OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.chkMusic)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.chkVibrate)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.chkSmooth)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.chkSoundEffects)).isChecked());
		assertEquals(32, ((SeekBar) again.findViewById(R.id.seekSensitivity)).getProgress());
	}

	private static String page(Activity instructions) {
		ViewGroup content = instructions.findViewById(android.R.id.content);
		// The page text is the first child of the content view's first child; a layout change
		// there breaks this lookup.
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void instructionsPageBetweenOneAndThree() {
		InstructionsActivity instructions = openFromMenu(R.id.btnScores, InstructionsActivity.class);
		String first = page(instructions);
		assertTrue(first.startsWith("Touch the screen to start"));
		instructions.findViewById(R.id.btnInstructionsBack).performClick();
		assertEquals(first, page(instructions));

		instructions.findViewById(R.id.btnInstructionsNext).performClick();
		String second = page(instructions);
		assertTrue(second.startsWith("Every red block must leave"));
		instructions.findViewById(R.id.btnInstructionsNext).performClick();
		String third = page(instructions);
		assertTrue(third.startsWith("When nothing is left moving"));
		// Next on the last page and Back on the first leave the page unchanged.
		instructions.findViewById(R.id.btnInstructionsNext).performClick();
		assertEquals(third, page(instructions));

		instructions.findViewById(R.id.btnInstructionsBack).performClick();
		assertEquals(second, page(instructions));
		instructions.findViewById(R.id.btnInstructionsBack).performClick();
		assertEquals(first, page(instructions));
		instructions.findViewById(R.id.btnInstructionsBack).performClick();
		assertEquals(first, page(instructions));
	}

}
