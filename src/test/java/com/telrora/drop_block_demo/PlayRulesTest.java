/*
 * Tests the campaign rules in Levels and LevelFiles directly, using a play screen only for the
 * off-field check. Levels.load runs before each test and is called again to read back what
 * complete stored. complete returns NONE, NEXT_UNLOCKED or GAME_COMPLETE, and updates the level's
 * state, best moves and unlocks.
 */
package com.telrora.drop_block_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telrora.drop_block_demo.block.Block;
import com.telrora.drop_block_demo.block.BlockDef;
import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Levels;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	private Context context;

	/**
	 * Fills the static Levels.level array, which is indexed from 0, while complete takes level
	 * numbers from 1.
	 */
	@Before
	public void loadLevels() {
		context = RuntimeEnvironment.getApplication();
		Levels.load(context);
	}

	@Test
	public void completingALevelKeepsTheBestMovesAndItsState() {
		// With a target of 2: 3 moves gives PASSED, 5 moves keeps the best of 3, and 2 moves meets
		// the target for PERFECT.
		Levels.level[0].target = 2;
		assertEquals(Levels.NONE, Levels.complete(context, 1, 3));
		assertEquals(Levels.PASSED, Levels.level[0].state);
		assertEquals(3, Levels.level[0].moves);
		Levels.complete(context, 1, 5);
		assertEquals(3, Levels.level[0].moves);
		Levels.complete(context, 1, 2);
		assertEquals(Levels.PERFECT, Levels.level[0].state);
		assertEquals(2, Levels.level[0].moves);

		Levels.load(context);
		assertEquals(Levels.PERFECT, Levels.level[0].state);
		assertEquals(2, Levels.level[0].moves);
	}

	@Test
	public void passingAWholeSectionUnlocksTheNextAndTheLastEndsTheGame() {
		// Levels 6 to 9 are passed first. Passing 10 then completes its section and unlocks 11 to
		// 15, which are indexes 10 to 14. This happens only once: completing 10 again returns NONE
		// and leaves index 15 locked.
		for (int level = 6; level <= 9; level++) {
			assertEquals(Levels.NONE, Levels.complete(context, level, 1));
		}
		assertFalse(Levels.level[10].unlocked);
		assertEquals(Levels.NEXT_UNLOCKED, Levels.complete(context, 10, 1));
		for (int level = 11; level <= 15; level++) {
			assertTrue(Levels.level[level - 1].unlocked);
		}
		assertEquals(Levels.NONE, Levels.complete(context, 10, 1));
		assertFalse(Levels.level[15].unlocked);

		for (int level = 16; level <= 19; level++) {
			Levels.complete(context, level, 1);
		}
		// Level 20 is the last playable level in the demo; gameComplete and the unlocks survive a
		// reload.
		assertEquals(Levels.GAME_COMPLETE, Levels.complete(context, 20, 1));
		Levels.load(context);
		assertTrue(Levels.gameComplete);
		assertTrue(Levels.level[14].unlocked);
	}

	@Test
	public void campaignLevelFilesAreReadBlockByBlock() {
		// Level 11 holds two blocks, level 9's second block is circular, and campaign files leave
		// levelInfo null.
		BlockDef[] blocks = LevelFiles.loadCampaignLevel(context, 11);
		assertEquals(2, blocks.length);
		assertEquals(Block.NONE, blocks[0].gravityDirection);
		assertEquals(Block.BLUE, blocks[0].type);
		assertEquals(1.2f, blocks[0].height, 0f);
		assertEquals(4.0f, blocks[1].x, 0f);
		assertEquals(2.1f, blocks[1].y, 0f);
		assertEquals(Block.RIGHT, blocks[1].gravityDirection);
		assertEquals(Block.RED, blocks[1].type);
		assertTrue(LevelFiles.loadCampaignLevel(context, 9)[1].circular);
		assertNull(LevelFiles.levelInfo);
		// Level 21 has no campaign file and loads as null.
		assertNull(LevelFiles.loadCampaignLevel(context, 21));
	}

	@Test
	public void aBlockOffTheFieldIsInGameOnlyWhileItsGravityBringsItBack() {
		LevelFiles.loadCampaignLevel(context, 1);
		// The blocks below are built only after a play screen on level 1 is set up.
		Robolectric.buildActivity(PlayActivity.class).setup();
		Driver.idle(100);
		// A block counts as in game while it is on the field, or off it on the side its gravity
		// pulls it back from. A down-gravity block is in at y -1, and out at y 5 or x 8.1.
		Block down = new Block(3f, 2f, 0, 0.6f, 0.6f, Block.DOWN, Block.RED, false);
		assertTrue(down.blockInGame());
		down.setXY(3f, 5f);
		assertFalse(down.blockInGame());
		down.setXY(3f, -1f);
		assertTrue(down.blockInGame());
		down.setXY(8.1f, 2f);
		assertFalse(down.blockInGame());

		Block up = new Block(3f, 5f, 0, 0.6f, 0.6f, Block.UP, Block.RED, false);
		assertTrue(up.blockInGame());
		up.setXY(3f, -1f);
		assertFalse(up.blockInGame());

		Block right = new Block(-1f, 2f, 0, 0.6f, 0.6f, Block.RIGHT, Block.GREEN, false);
		assertTrue(right.blockInGame());
		right.setXY(8.5f, 2f);
		assertFalse(right.blockInGame());

		Block left = new Block(8.5f, 2f, 0, 0.6f, 0.6f, Block.LEFT, Block.GREEN, false);
		assertTrue(left.blockInGame());
		left.setXY(-1f, 2f);
		assertFalse(left.blockInGame());
	}

}
