/*
 * Tracks campaign progress in the private "levels" preferences. load fills the shared level array,
 * complete records a finished run and unlocks the next group of five, and save writes everything
 * back. Level numbers passed to complete are 1-based while the array is 0-based. load must run
 * before complete or save, because both read array entries that load creates.
 */
package com.telrora.drop_block_demo.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class Levels {
	public static final int PASSED = 1;
	public static final int PERFECT = 2;
	
	public static final int NEXT_UNLOCKED = 1;
	public static final int GAME_COMPLETE = 2;
	public static final int NONE = 0;
	
	public static final int COUNT_DEMO = 20;
	public static final int COUNT = 75;
	
	public static boolean playCampaign;
	public static int campaignLevelNumber;
	public static String customLevelName;
	public static String levelname;
	public static final int NORMAL = 0;
	
	public static boolean gameComplete = false;
	
	/**
	 * Sized by COUNT_DEMO, so 20 levels are tracked and stored, not COUNT.
	 */
	public static LevelInfo[] level = new LevelInfo[COUNT_DEMO];
	
	public static class LevelInfo {
		public int state; // completed state
		public boolean unlocked; // if level is playable
		public int target; // target moves
		public int moves; //if completed, number of moves
	}
	
	public static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("levels", Context.MODE_PRIVATE);
		for (int i = 0; i < level.length; i++) {
			level[i] = new LevelInfo();
			level[i].state = prefs.getInt("level_" + i + "_state", NONE);
			level[i].moves = prefs.getInt("level_" + i + "_moves", 0);
			level[i].unlocked = prefs.getBoolean("level_" + i + "_unlocked", false);
			// The first group of five is always playable, whatever was stored.
			if (i < 5) {
				level[i].unlocked = true;
			}
			// The target is not stored; every level gets 1, so only a one-move finish counts as
			// PERFECT.
			level[i].target = 1;
		}
		gameComplete = prefs.getBoolean("complete", false);
	}
	
	public static void save(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("levels", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		for (int i = 0; i < level.length; i++) {
			edit.putInt("level_" + i + "_state", level[i].state);
			edit.putInt("level_" + i + "_moves", level[i].moves);
			edit.putBoolean("level_" + i + "_unlocked", level[i].unlocked);
		}
		edit.putBoolean("complete", gameComplete);
		edit.commit();
	}

	public static void reset(Context context) {
		// Entries are created by load, so it runs first while the array is still empty.
		if (level[0] == null) {
			load(context);
		}
		for (int i = 0; i < level.length; i++) {
			level[i].state = NONE;
			level[i].moves = 0;
			level[i].unlocked = false;
			if (i < 5) {
				level[i].unlocked = true;
			}
		}
		gameComplete = false;
		save(context);
	}
	
	/**
	 * Returns NEXT_UNLOCKED, GAME_COMPLETE or NONE, and saves on every path. A first clear stores
	 * the move count; later clears replace it only when they take equal or fewer moves, so a worse
	 * run keeps the old state.
	 */
	public static int complete(Context context, int level, int moves) {
		int levelid = level - 1;
		if (Levels.level[levelid].state == NONE) {
			Levels.level[levelid].moves = moves;
			if (moves <= Levels.level[levelid].target) {
				Levels.level[levelid].state = PERFECT;
			} else {
				Levels.level[levelid].state = PASSED;
			}
		} else {
			if (moves <= Levels.level[levelid].moves) {
				Levels.level[levelid].moves = moves;
				if (moves <= Levels.level[levelid].target) {
					Levels.level[levelid].state = PERFECT;
				} else {
					Levels.level[levelid].state = PASSED;
				}
			}
		}
		
		// attempt to figure out the next level
		if (!gameComplete) {
			// Rounds down to the start of the group: levelid 7 gives set 5, which covers levels 5
			// to 9 (0-based).
			int set = (levelid - (levelid % 5));
			if ((Levels.level[set].state > 0) && (Levels.level[set + 1].state > 0) && (Levels.level[set + 2].state > 0) && (Levels.level[set + 3].state > 0) && (Levels.level[set + 4].state > 0)) {
				// With 20 entries the last group starts at 15, so clearing it gives 20 >= 20 and
				// the game is complete. Otherwise the next five are unlocked once, and later
				// clears of the same group return NONE.
				if ((set + 5) >= Levels.level.length) {
					gameComplete = true;
					save(context);
					return GAME_COMPLETE;
				} else if (!Levels.level[set + 5].unlocked) {
					Levels.level[set + 5].unlocked = true;
					Levels.level[set + 6].unlocked = true;
					Levels.level[set + 7].unlocked = true;
					Levels.level[set + 8].unlocked = true;
					Levels.level[set + 9].unlocked = true;
					save(context);
					return NEXT_UNLOCKED;
				}
			}
		} else {
			save(context);
			return NONE;
		}
		save(context);
		return NONE;
		
	}
	
}
