/*
 * Plays campaign levels through the level grid and the play screen. grid builds a fresh menu, and
 * click selects a cell and reports whether a play screen was queued. play opens a level and taps
 * once to begin. The tests then tap blocks in game units and idle until the stats panel appears.
 * Progress lives in the static Levels state, and a newly built grid shows it.
 */
package com.telrora.drop_block_demo;

import static com.telrora.drop_block_demo.Driver.idle;
import static com.telrora.drop_block_demo.Driver.tap;
import static com.telrora.drop_block_demo.Driver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private PlayMenuActivity grid() {
		return Robolectric.buildActivity(PlayMenuActivity.class).setup().get();
	}

	private static View cell(PlayMenuActivity menu, int level) {
		GridView grid = menu.findViewById(R.id.grdLevels);
		// Grid positions start at 0, so level n is position n-1; a fresh cell view is built each
		// call.
		return grid.getAdapter().getView(level - 1, null, grid);
	}

	private static int icon(View cell) {
		return shadowOf(((ImageView) cell.findViewById(R.id.imgPlay)).getDrawable()).getCreatedFromResId();
	}

	private static boolean click(PlayMenuActivity menu, int level) {
		GridView grid = menu.findViewById(R.id.grdLevels);
		grid.performItemClick(cell(menu, level), level - 1, 0);
		// peek leaves the intent queued, so a caller can still take it with
		// getNextStartedActivity.
		return shadowOf(menu).peekNextStartedActivity() != null;
	}

	/** Opens the level from the grid, touches to start and lets the blocks settle */
	private PlayActivity play(int level) {
		PlayMenuActivity menu = grid();
		assertTrue(click(menu, level));
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		idle(100);
		// This tap starts the level and is not counted as a move: one more tap later reads as 1
		// move.
		tap(play, 0.5f, 3.5f);
		idle(200);
		return play;
	}

	private static boolean statsShown(PlayActivity play) {
		return play.findViewById(R.id.layoutPlayingStats).getVisibility() == View.VISIBLE;
	}

	@Test
	public void levelGridOpensOnlyTheOpenLevels() {
		PlayMenuActivity menu = grid();
		GridView grid = menu.findViewById(R.id.grdLevels);
		// All 75 cells are shown. Icons are blue for an open level, red for a locked one and grey
		// for one not in the demo.
		assertEquals(75, grid.getAdapter().getCount());
		assertEquals("75", ((TextView) cell(menu, 75).findViewById(R.id.txtPlay)).getText().toString());
		assertEquals(R.drawable.play_blue, icon(cell(menu, 5)));
		assertEquals(R.drawable.play_red, icon(cell(menu, 6)));
		assertEquals(R.drawable.play_grey, icon(cell(menu, 21)));

		assertEquals(false, click(menu, 6));
		assertEquals("This level has not been unlocked!", ShadowToast.getTextOfLatestToast());
		assertEquals(false, click(menu, 21));
		assertEquals("This level is not available in the demo", ShadowToast.getTextOfLatestToast());

		assertTrue(click(menu, 3));
		assertEquals(PlayActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, Levels.campaignLevelNumber);
		// Clicking an open level sets campaignLevelNumber and loads its blocks before the play
		// screen starts; level 3 has four blocks.
		assertEquals(4, LevelFiles.loadBlocks.length);
	}

	@Test
	public void winningLevelOneShowsTheStatsPassesItAndGoesOnToLevelTwo() {
		PlayActivity play = play(1);
		assertEquals("1", text(play, R.id.txtLevelNumber));
		tap(play, 4.0f, 2.75f);
		// The stats appear between 1 and 3 seconds after the winning tap, and not within the first
		// second.
		idle(1000);
		assertTrue(!statsShown(play));
		idle(2000);
		assertTrue(statsShown(play));
		assertEquals("Level 1", text(play, R.id.txtStatsLevel));
		assertTrue(text(play, R.id.txtStatsTime).matches("0:0[1-3]"));
		assertEquals("1 move", text(play, R.id.txtStatsMoves));
		// Winning turns the level's grid icon green.
		assertEquals(R.drawable.play_green, icon(cell(grid(), 1)));

		play.findViewById(R.id.txtNextLevel).performClick();
		// Next level needs a little over 2 seconds to bring up level 2, and the stats are hidden
		// again.
		idle(2100);
		assertEquals("2", text(play, R.id.txtLevelNumber));
		assertTrue(!statsShown(play));
		tap(play, 2.1f, 2.75f);
		idle(3000);
		assertEquals("Level 2", text(play, R.id.txtStatsLevel));
	}

	@Test
	public void losingShowsNoStatsAndRetryPlaysTheLevelAgain() {
		PlayActivity play = play(2);
		tap(play, 5.6f, 2.75f);
		idle(3000);
		assertTrue(!statsShown(play));
		// A lost level keeps its state at NONE.
		assertEquals(Levels.NONE, Levels.level[1].state);

		// This tap near the bottom-right corner is retry; the level restarts with its move count
		// reset, so the next tap wins with 1 move.
		tap(play, Game.WIDTH - 2.25f, Game.HEIGHT - 0.2f);
		idle(500);
		tap(play, 2.1f, 2.75f);
		idle(3000);
		assertTrue(statsShown(play));
		assertEquals("1 move", text(play, R.id.txtStatsMoves));
	}

	@Test
	public void passingTheFifthLevelOfASectionUnlocksTheNextFive() {
		grid();
		for (int level = 1; level <= 4; level++) {
			// Levels 1 to 4 are completed directly, so only level 5 has to be played; any set-up
			// activity serves as the context.
			Levels.complete(Robolectric.setupActivity(PlayMenuActivity.class), level, 1);
		}
		PlayActivity play = play(5);
		tap(play, 2.1f, 2.75f);
		tap(play, 5.3f, 2.3f);
		idle(3000);
		assertEquals("2 moves", text(play, R.id.txtStatsMoves));
		// Passing level 5 shows the unlock as an achievement, and level 6's icon changes from red
		// (locked) to blue.
		assertEquals("You unlocked levels 6-10", text(play, R.id.txtAchievement));
		assertEquals(View.VISIBLE, play.findViewById(R.id.layoutAchievement).getVisibility());
		assertEquals(R.drawable.play_blue, icon(cell(grid(), 6)));
	}

	@Test
	public void backAsksBeforeLeavingTheLevel() {
		PlayActivity play = play(1);
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(!play.isFinishing());
		// The negative answer keeps playing; the positive one finishes the screen without starting
		// another.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertTrue(!play.isFinishing());
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(play.isFinishing());
		assertNull(shadowOf(play).getNextStartedActivity());
	}

}
