/*
 * Drives the level editor through its real views and options menu, and checks results through
 * EditorScene's static block array and active block. Each helper follows its action with
 * main-looper idle time, so posted work has run before the next assert. start must run first,
 * because every helper uses the editor field. The tests cover block editing, saving under checked
 * names, loading, sharing through a local LevelServer, and LevelFiles round trips.
 */
package com.telrora.drop_block_demo;

import static com.telrora.drop_block_demo.Driver.idle;
import static com.telrora.drop_block_demo.Driver.tap;
import static com.telrora.drop_block_demo.Driver.text;
import static com.telrora.drop_block_demo.Driver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrora.drop_block_demo.block.Block;
import com.telrora.drop_block_demo.block.BlockDef;
import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.server.LevelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Set by start and read by every non-static helper below.
	 */
	private EditorActivity editor;

	private void start() {
		editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
		idle(100);
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
		// 300 ms of main-looper time lets any work the click posts run before the next step.
		idle(300);
	}

	private void menu(int id) {
		// Calls the handler directly with a fake menu item, so no options menu is inflated or
		// shown.
		editor.onOptionsItemSelected(new RoboMenuItem(id));
		idle(100);
	}

	private void key(int keyCode) {
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(300);
	}

	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle(100);
	}

	private void add(int button) {
		// New opens the block picker, and the second click picks the colour of the block that is
		// added.
		click(R.id.btnNew);
		click(button);
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(editor, MotionEvent.ACTION_DOWN, fromX, fromY);
		// A single MOVE from start to end is enough for a drag; touch scales the game-unit
		// coordinates to the view size.
		touch(editor, MotionEvent.ACTION_MOVE, toX, toY);
		touch(editor, MotionEvent.ACTION_UP, toX, toY);
		idle(100);
	}

	/** Picks the first level in the load list opened by menu Load and hands it back to the editor */
	private void loadFirstLevel() {
		// Takes the request that menu Load queued, so menu(R.id.mnuLoad) and any confirmation must
		// come before this call.
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class, request.intent).setup().get();
		// Picks position 0, so the wanted level must be the first one listed.
		load.<android.widget.ListView>findViewById(R.id.lstLoad).performItemClick(null, 0, 0);
		shadowOf(editor).receiveResult(request.intent, shadowOf(load).getResultCode(), shadowOf(load).getResultIntent());
		idle(100);
	}

	private static int blocks() {
		int count = 0;
		// The array has fixed slots with null gaps, so only the non-null entries are counted.
		for (Block block : EditorScene.block) {
			if (block != null) {
				count++;
			}
		}
		return count;
	}

	private int number(int id) {
		// Throws NumberFormatException if the field holds anything but an integer, such as the
		// angle text with its degree sign.
		return Integer.parseInt(text(editor, id));
	}

	@Test
	public void blocksAreAddedMovedTurnedSizedColouredCopiedDeletedAndTested() {
		start();
		add(R.id.btnRed);
		Block red = EditorScene.activeBlock;
		assertEquals(Block.RED, red.type);
		// Readouts are hundredths of a game unit measured from EditorScene.MIN_X. A new block
		// therefore reads 360, 240 at the default spot.
		assertEquals(360, number(R.id.txtXLeft));
		assertEquals(240, number(R.id.txtYLeft));
		add(R.id.btnBlue);
		Block blue = EditorScene.activeBlock;
		assertEquals(Block.BLUE, blue.type);
		assertEquals(2, blocks());

		drag(4f, 2.4f, 5f, 3f);
		int x = number(R.id.txtXLeft), y = number(R.id.txtYLeft);
		// The tolerance of 10 hundredths absorbs the pixel scaling the drag goes through.
		assertEquals(450, x, 10);
		assertEquals(300, y, 10);
		// The readout is the block's centre x minus EditorScene.MIN_X, times 100 and rounded; a
		// centre 4.5 units past MIN_X reads 450.
		assertEquals(x, Math.round((blue.getX() + blue.getWidth() / 2 - EditorScene.MIN_X) * 100));
		click(R.id.btnXIncLeft);
		assertEquals(x + 1, number(R.id.txtXLeft));
		click(R.id.btnYDecLeft);
		assertEquals(y - 1, number(R.id.txtYLeft));

		click(R.id.btnRotate);
		click(R.id.btnRotateUp);
		click(R.id.btnRotateUp);
		// Two steps up from 0 give 30 degrees, so each step is 15, and one step down leaves 15.
		assertEquals("30\u00B0", text(editor, R.id.txtAngle));
		click(R.id.btnRotateDown);
		assertEquals("15\u00B0", text(editor, R.id.txtAngle));
		assertEquals(15f, blue.getRotation(), 0.01f);
		// Back closes the panel that the last button opened and returns to the block controls.
		key(KeyEvent.KEYCODE_BACK);

		float width = blue.getWidth(), height = blue.getHeight();
		click(R.id.btnScale);
		click(R.id.btnGrowWidth);
		click(R.id.btnShrinkHeight);
		// Each grow or shrink click changes that dimension by 0.1 game units.
		assertEquals(width + 0.1f, blue.getWidth(), 0.001f);
		assertEquals(height - 0.1f, blue.getHeight(), 0.001f);
		key(KeyEvent.KEYCODE_BACK);

		click(R.id.btnGravityLeft);
		click(R.id.btnGravityU);
		assertEquals(Block.UP, blue.gravityDirection);
		click(R.id.btnColourLeft);
		click(R.id.btnGreen);
		assertEquals(Block.GREEN, blue.type);

		key(KeyEvent.KEYCODE_BACK);
		// Tapping the default spot selects red again, because blue was dragged away from there.
		tap(editor, 4f, 2.4f);
		assertTrue(EditorScene.activeBlock == red);
		click(R.id.btnGravityLeft);
		// For a red block the fixed-gravity button shows its disabled image, and clicking it
		// leaves gravity at DOWN.
		assertEquals(R.drawable.editor_grav_fixed_disabled,
				shadowOf(((ImageView) editor.findViewById(R.id.btnGravityF)).getDrawable()).getCreatedFromResId());
		click(R.id.btnGravityF);
		assertEquals(Block.DOWN, red.gravityDirection);
		key(KeyEvent.KEYCODE_BACK);

		key(KeyEvent.KEYCODE_BACK);
		click(R.id.btnCopy);
		// The tap after Copy lands on red. The new block keeps red's type and x and becomes the
		// active block.
		tap(editor, 4f, 2.4f);
		assertEquals(3, blocks());
		Block copy = EditorScene.activeBlock;
		assertEquals(Block.RED, copy.type);
		assertEquals(red.getX(), copy.getX(), 0f);
		click(R.id.btnDeleteLeft);
		// Delete takes effect only after the confirmation dialog's positive button.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, blocks());

		float redY = red.getY(), blueY = blue.getY();
		// Test mode runs the physics. After 500 ms, red (gravity down) has a y more than 0.1
		// larger and blue (gravity up) a y more than 0.1 smaller, so y grows downward.
		click(R.id.btnTest);
		idle(500);
		assertTrue(red.getY() > redY + 0.1f);
		assertTrue(blue.getY() < blueY - 0.1f);
		// Leaving test mode with Back puts the blocks back at their edited positions.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(redY, red.getY(), 0.001f);
		assertEquals(blueY, blue.getY(), 0.001f);

		menu(R.id.mnuNew);
		// New asks for confirmation first, and only then empties the block array.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, blocks());
	}

	@Test
	public void aLevelIsSavedUnderACheckedNameAndLoadedBack() {
		start();
		add(R.id.btnRed);
		add(R.id.btnGreen);
		// Green, the last block added, is dragged away from the default spot, so its saved
		// position differs from red's.
		drag(4f, 2.4f, 2f, 1f);
		float x = EditorScene.activeBlock.getX(), y = EditorScene.activeBlock.getY();

		menu(R.id.mnuSave);
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		((TextView) save.findViewById(R.id.txtSaveFile)).setText("ab");
		save.findViewById(R.id.btnSave).performClick();
		idle(50);
		assertEquals("Only numbers, letters, underscores and hypens are allowed", ShadowToast.getTextOfLatestToast());
		((TextView) save.findViewById(R.id.txtSaveFile)).setText("my level");
		save.findViewById(R.id.btnSave).performClick();
		assertTrue(save.isFinishing());
		assertTrue(LevelFiles.fileExists("my level"));
		// The saved name comes back to the editor as the save_file extra of the result.
		assertEquals("my level", shadowOf(save).getResultIntent().getStringExtra("save_file"));

		menu(R.id.mnuSave);
		save = Robolectric.buildActivity(SaveActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		// Row 0 of the second save screen is my level; the long-press offers deletion, which is
		// declined, so the file stays.
		Driver.longPress(save.findViewById(R.id.lstSave), 0);
		assertEquals("Delete 'my level'?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		((TextView) save.findViewById(R.id.txtSaveFile)).setText("my level");
		// Saving under an existing name asks before replacing; the positive answer overwrites the
		// file and finishes the screen.
		save.findViewById(R.id.btnSave).performClick();
		assertEquals("Replace existing level 'my level'?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(save.isFinishing());

		menu(R.id.mnuNew);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, blocks());
		menu(R.id.mnuLoad);
		// Loading into an emptied editor restores both blocks in their saved order, with green at
		// its dragged position.
		loadFirstLevel();
		assertEquals("Loaded", ShadowToast.getTextOfLatestToast());
		assertEquals(2, blocks());
		assertEquals(Block.RED, EditorScene.block[0].type);
		assertEquals(Block.GREEN, EditorScene.block[1].type);
		assertEquals(x, EditorScene.block[1].getX(), 0.001f);
		assertEquals(y, EditorScene.block[1].getY(), 0.001f);
	}

	@Test
	public void aLevelIsSharedOnceItIsBeatenInATestRun() throws Exception {
		start();
		add(R.id.btnBlue);
		menu(R.id.mnuShare);
		// Share refuses a level that has no green or red block; a blue block alone is not enough.
		assertEquals("You must have atleast 1 green or red block", ShadowToast.getTextOfLatestToast());

		click(R.id.btnGravityLeft);
		// Fixed gravity (NONE) keeps the blue block still, so it can hold up the red block.
		click(R.id.btnGravityF);
		assertEquals(Block.NONE, EditorScene.activeBlock.gravityDirection);
		float top = EditorScene.activeBlock.getY();
		add(R.id.btnRed);
		float height = EditorScene.activeBlock.getHeight();
		// Dragging up by red's own height sets red on top of blue; the 0.11 tolerance covers the
		// rounding in the drag.
		drag(4f, 2.4f, 4f, 2.4f - height);
		assertEquals(top - height, EditorScene.activeBlock.getY(), 0.11f);

		menu(R.id.mnuShare);
		// Share then demands a test run; the tap on the blue block is the play, and after 3 s the
		// won run brings up the share dialog.
		assertEquals("Before sharing your level, you must prove it is beatable", ShadowToast.getTextOfLatestToast());
		idle(100);
		tap(editor, 4f, top + 0.1f);
		idle(3000);
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Share your level", shadowOf(share).getTitle().toString());
		// Yes sits on the negative button, so that is the button clicked to share.
		assertEquals("Yes", share.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		Intent upload = shadowOf(editor).getNextStartedActivity();
		assertEquals(LevelShareActivity.class.getName(), upload.getComponent().getClassName());
		// The level text is passed as the data extra; its first line is the block count, 2 for
		// these two blocks.
		assertTrue(upload.getStringExtra("data").startsWith("2;\n"));

		// The port comes from the level.server.port system property, so the run must set it.
		LevelServer server = new LevelServer(Integer.getInteger("level.server.port"));
		server.start();
		try {
			LevelShareActivity sharing = Robolectric.buildActivity(LevelShareActivity.class, upload).setup().get();
			((TextView) sharing.findViewById(R.id.txtTitle)).setText("First drop");
			((TextView) sharing.findViewById(R.id.txtUsername)).setText("maker");
			sharing.findViewById(R.id.btnUpload).performClick();
			// The upload completes asynchronously. This polls up to 200 times, 25 ms apart (about
			// 5 s), idling the looper each time so posted callbacks run, until an activity is
			// started.
			for (int i = 0; i < 200 && shadowOf(sharing).peekNextStartedActivity() == null; i++) {
				Thread.sleep(25);
				idle(0);
			}
			Intent done = shadowOf(sharing).getNextStartedActivity();
			assertEquals(LevelShareDone.class.getName(), done.getComponent().getClassName());
			assertNotNull(done.getStringExtra("code"));
		} finally {
			// Stopping in finally frees the port even when an assert fails.
			server.stop();
		}
	}

	@Test
	public void aLevelLoadedOverItselfLeavesNoOldBodiesInATestRun() {
		start();
		add(R.id.btnBlue);
		click(R.id.btnGravityLeft);
		click(R.id.btnGravityF);
		float top = EditorScene.activeBlock.getY();
		add(R.id.btnRed);
		drag(4f, 2.4f, 4f, 2.4f - EditorScene.activeBlock.getHeight());
		// Saved straight through LevelFiles with no info text, for the load loop below.
		assertTrue(LevelFiles.saveLevel("stacked", EditorScene.block, null));

		// Loads twice, each time after confirming the discard, so the second load runs over blocks
		// that a load already created.
		for (int i = 0; i < 2; i++) {
			menu(R.id.mnuLoad);
			answer(DialogInterface.BUTTON_POSITIVE);
			loadFirstLevel();
		}
		Block red = EditorScene.block[1];
		assertEquals(Block.RED, red.type);
		click(R.id.btnTest);
		tap(editor, 4f, top + 0.1f);
		idle(3000);
		// Red must end below Game.HEIGHT, off the bottom of the field.
		assertTrue(red.getY() > Game.HEIGHT);
	}

	@Test
	public void levelFilesWriteAndReadBackBlocksAndInfo() {
		start();
		// Three slots with a null in the middle; saving skips the null, so two blocks read back.
		Block[] level = new Block[3];
		level[0] = new Block(1.5f, 2f, 30f, 0.8f, 0.4f, Block.NONE, Block.BLUE, false);
		level[2] = new Block(3.25f, 1f, 0f, 0.6f, 0.6f, Block.LEFT, Block.LIGHT_RED, true);
		// The info text is saved with its surrounding spaces trimmed and reads back with a
		// trailing newline.
		assertTrue(LevelFiles.saveLevel("round trip", level, "  Made by me  "));
		assertEquals("round trip", LevelFiles.lastSavedFilename);

		BlockDef[] read = LevelFiles.loadLevel("round trip");
		assertEquals(2, read.length);
		assertEquals(30f, read[0].angle, 0f);
		assertEquals(0.8f, read[0].width, 0f);
		assertEquals(Block.NONE, read[0].gravityDirection);
		assertFalse(read[0].circular);
		assertEquals(3.25f, read[1].x, 0f);
		assertEquals(Block.LEFT, read[1].gravityDirection);
		assertEquals(Block.LIGHT_RED, read[1].type);
		assertTrue(read[1].circular);
		assertEquals("Made by me\n", LevelFiles.levelInfo);

		// With null info, levelInfo is null after loading, and a file that does not exist loads as
		// null.
		assertTrue(LevelFiles.saveLevel("no info", level, null));
		LevelFiles.loadLevel("no info");
		assertNull(LevelFiles.levelInfo);
		assertNull(LevelFiles.loadLevel("missing"));
	}

	@Test
	public void saveNamesAreFourToTwentyLettersDigitsSpacesUnderscoresOrHyphens() {
		start();
		// Good names have 4 to 20 letters, digits, spaces, underscores or hyphens. Bad ones are 3
		// or 21 characters long, or contain / or !.
		String[] good = { "abcd", "Level_2 - hard", "12345678901234567890" };
		String[] bad = { "abc", "123456789012345678901", "my/level", "level!" };
		for (String name : good) {
			SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
			((TextView) save.findViewById(R.id.txtSaveFile)).setText(name);
			save.findViewById(R.id.btnSave).performClick();
			assertTrue(name, LevelFiles.fileExists(name));
		}
		for (String name : bad) {
			// Reset so the toast that is read comes from this name and not from the previous one.
			ShadowToast.reset();
			SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
			((TextView) save.findViewById(R.id.txtSaveFile)).setText(name);
			save.findViewById(R.id.btnSave).performClick();
			idle(50);
			assertFalse(name, save.isFinishing());
			assertEquals(name, "Only numbers, letters, underscores and hypens are allowed", ShadowToast.getTextOfLatestToast());
		}
	}

}
