/*
 * Tests custom levels end to end. Level files are written straight into the drop_block folder on
 * external storage. A long-press on the main menu's extras button opens the load list. A picked
 * level comes back as an activity result and is played, and a long-press on a row deletes that
 * file after confirmation. Each activity is built separately, so results are passed back by hand
 * with receiveResult.
 */
package com.telrora.drop_block_demo;

import static com.telrora.drop_block_demo.Driver.idle;
import static com.telrora.drop_block_demo.Driver.tap;
import static com.telrora.drop_block_demo.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomLevelTest {

	/**
	 * The name is used as the file name with no extension, and mkdirs does nothing when the folder
	 * exists. In the test data, the first line holds the block count and each following line holds
	 * one block.
	 */
	static void writeLevel(String name, String data) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "drop_block");
		folder.mkdirs();
		FileWriter writer = new FileWriter(new File(folder, name));
		writer.write(data);
		writer.close();
	}

	/** The position of the file in the load list, after checking that each row shows its date */
	private static int row(ListView list, String name) {
		// Stays -1 when no row matches. On duplicate names the last match wins, because the loop
		// never stops early.
		int found = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing no recycled view inflates a fresh row for every position, not only the rows
			// on screen.
			View row = list.getAdapter().getView(i, null, list);
			assertFalse(((TextView) row.findViewById(R.id.txtDate)).getText().toString().isEmpty());
			if (((TextView) row.findViewById(R.id.txtFile)).getText().toString().equals(name)) {
				found = i;
			}
		}
		return found;
	}

	private static LoadActivity openLoadList(MainMenuActivity menu) {
		// A long-press, not a click, opens the custom-level menu; a plain click only shows the
		// demo refusal toast.
		menu.findViewById(R.id.btnExtras).performLongClick();
		idle(50);
		AlertDialog contextMenu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = contextMenu.getListView();
		assertEquals("Custom Levels", shadowOf(contextMenu).getTitle().toString());
		assertEquals("Play", items.getAdapter().getItem(0).toString());
		assertEquals("Browse", items.getAdapter().getItem(1).toString());
		// Item 0 is Play, which starts the load list for a result; Browse is only checked for its
		// label.
		items.performItemClick(null, 0, 0);
		idle(50);
		// peek leaves the request queued, so the caller can still take it with
		// getNextStartedActivityForResult to route the result back.
		Intent load = shadowOf(menu).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(LoadActivity.class, load).setup().get();
	}

	@Test
	public void customLevelsAreListedPlayedAndDeleted() throws IOException {
		// Two files are written so the list shows both, and the later delete can be seen to leave
		// exactly one.
		writeLevel("alpha level", "2;\n3.4;2.6;0.0;1.2;0.3;-1;1;false;\n3.7;2.0;0.0;0.6;0.6;2;0;false;\n");
		writeLevel("beta level", "1;\n1.0;1.0;0.0;0.6;0.6;2;3;false;\nA light red block\n");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		LoadActivity load = openLoadList(menu);
		ListView list = load.findViewById(R.id.lstLoad);
		assertEquals(2, list.getAdapter().getCount());
		int alpha = row(list, "alpha level");
		// Position and id are both the row index; picking a row finishes the load list with its
		// result set.
		list.performItemClick(null, alpha, alpha);
		assertTrue(load.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
		// Once the result reaches the menu, the menu starts PlayActivity, which
		// getNextStartedActivity picks up below.
		shadowOf(menu).receiveResult(request.intent, shadowOf(load).getResultCode(), shadowOf(load).getResultIntent());

		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		idle(100);
		assertEquals("alpha level", text(play, R.id.txtLevelNumber));
		// The first tap starts the level; the second is the single counted move, and the 3000 ms
		// idle lets the blocks settle before the stats appear.
		tap(play, 0.5f, 3.5f);
		idle(200);
		tap(play, 4.0f, 2.75f);
		idle(3000);
		assertEquals(View.VISIBLE, play.findViewById(R.id.layoutPlayingStats).getVisibility());
		// For a custom level the level-name stats row stays gone, and the file name shows in the
		// level-number field instead.
		assertEquals(View.GONE, play.findViewById(R.id.txtStatsLevel).getVisibility());
		assertEquals("1 move", text(play, R.id.txtStatsMoves));
		assertTrue(text(play, R.id.txtStatsTime).matches("0:0[1-3]"));

		load = openLoadList(Robolectric.buildActivity(MainMenuActivity.class).setup().get());
		list = load.findViewById(R.id.lstLoad);
		int beta = row(list, "beta level");
		// A long-press must not pick the level, so the list stays open and asks for deletion
		// instead.
		Driver.longPress(list, beta);
		assertFalse(load.isFinishing());
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete 'beta level'?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// The same list shrinks in place, so the adapter is refreshed without reopening the
		// screen.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, row(list, "alpha level"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "drop_block/beta level").exists());
	}

}
