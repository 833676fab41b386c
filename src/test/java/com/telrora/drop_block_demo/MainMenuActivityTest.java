/*
 * Checks the demo main menu's routing. Three buttons start their screens, two refuse with a toast
 * and start nothing, and Back starts the nag screen and finishes the menu. The nag screen's button
 * opens the full version's store page with ACTION_VIEW.
 */
package com.telrora.drop_block_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * Takes the started intent off the queue, so each call sees the next start; with nothing
	 * started, the call throws.
	 */
	private static String nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void buttonsLeadToTheirScreensAndTheDemoRefusesTheRest() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		menu.findViewById(R.id.btnPlay).performClick();
		assertEquals(PlayMenuActivity.class.getName(), nextActivity(menu));
		menu.findViewById(R.id.btnScores).performClick();
		// The scores button leads to the instructions screen.
		assertEquals(InstructionsActivity.class.getName(), nextActivity(menu));
		menu.findViewById(R.id.btnOptions).performClick();
		assertEquals(OptionsActivity.class.getName(), nextActivity(menu));

		menu.findViewById(R.id.btnEditor).performClick();
		assertEquals("This feature is not available in the demo", ShadowToast.getTextOfLatestToast());
		// Reset so the second toast check cannot pass on the first toast.
		ShadowToast.reset();
		menu.findViewById(R.id.btnExtras).performClick();
		assertEquals("This feature is not available in the demo", ShadowToast.getTextOfLatestToast());
		// Neither refused button queued a start.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(NagActivity.class.getName(), nextActivity(menu));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void demoOverScreenOpensTheFullVersionsStorePage() {
		NagActivity nag = Robolectric.buildActivity(NagActivity.class).setup().get();
		nag.findViewById(R.id.btnFullVersion).performClick();
		Intent store = shadowOf(nag).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.telrora.drop_block", store.getDataString());
	}

}
