/*
 * Holds static state shared across activities: the active scene, the requested game size, the
 * engine-reported WIDTH and HEIGHT that EditorActivity.onCreate fills in, and request and result
 * codes.
 */
package com.telrora.drop_block_demo;

import com.telrora.rokon.Scene;

public class Game {
	
	public static Scene scene;
	
	public static final boolean IS_DEMO = true;
	
	public static final float GAME_WIDTH = 8f;
	public static final float GAME_HEIGHT = 4.8f;
	public static float WIDTH;
	public static float HEIGHT;
	
	public static final int BACKGROUND_COUNT = 9;
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_ERROR = -1;
	public static final int ACTIVITY_SAVE = 13375;
	public static final int ACTIVITY_LOAD = 134565;
	public static final int ACTIVITY_CUSTOM = 98714;
	
}
