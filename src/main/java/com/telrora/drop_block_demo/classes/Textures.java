/*
 * Loads the game's textures and packs them into one TextureAtlas: the full set for menus and play,
 * or a smaller set for the editor. Each load replaces atlas, and every texture is inserted before
 * complete() is called. Fields that loadEditor does not load keep whatever an earlier loadPlay
 * gave them, or stay null.
 */
package com.telrora.drop_block_demo.classes;

import com.telrora.drop_block_demo.Game;
import com.telrora.rokon.Texture;
import com.telrora.rokon.TextureAtlas;

public class Textures {
	/**
	 * Indices into robotArray; ROBOT_NORMAL and ROBOT_HAPPY both select index 0.
	 */
	public static final int ROBOT_SAD = 1;
	public static final int ROBOT_HAPPY = 0;
	public static final int ROBOT_NORMAL = 0;

	public static TextureAtlas atlas;
	
	public static Texture background_game;
	public static Texture[] background_game_array = new Texture[Game.BACKGROUND_COUNT];
	public static Texture[] robotArray = new Texture[2];
	public static Texture robot;
	public static Texture play;
	public static Texture exit;
	public static Texture retry;
	
	public static Texture rotate;
	public static Texture move;
	public static Texture moveAll;
	public static Texture fineRotate;
	public static Texture fine;
	public static Texture find;
	
	public static Texture editorBar;
	public static Texture circle;
	public static Texture faceUp;
	public static Texture faceDown;
	public static Texture faceLeft;
	public static Texture faceRight;
	
	public static Texture testing;
	public static Texture circleBorder;
	
	/** Load all the textures for menu/play */
	public static void loadPlay(int backgroundTexture) {
		// Every background texture object is created, but only the selected one is inserted into
		// the atlas.
		for (int i = 0; i < background_game_array.length; i++) {
			background_game_array[i] = new Texture("background/game_" + (i + 1) + ".jpg");
		}
		// backgroundTexture must be from 0 to BACKGROUND_COUNT - 1; file names start at 1, so
		// index 0 selects background/game_1.jpg.
		background_game = background_game_array[backgroundTexture];
		
		for (int i = 0; i < robotArray.length; i++) {
			robotArray[i] = new Texture("robot_" + (i + 1) + ".png");
		}
		// The robot starts on index 0, which is robot_1.png.
		robot = robotArray[Textures.ROBOT_NORMAL];
		
		// A fresh atlas is created on each call; the previous one is not reused.
		atlas = new TextureAtlas(20, 1024, 1024);
		atlas.insert(background_game);
		atlas.insert(robotArray[Textures.ROBOT_HAPPY]);
		atlas.insert(robotArray[Textures.ROBOT_SAD]);
		atlas.insert(circle = new Texture("circle.png"));
		atlas.insert(circleBorder = new Texture("circle_border.png"));
		atlas.insert(retry = new Texture("retry.png"));
		atlas.insert(play = new Texture("start.png"));
		atlas.insert(exit = new Texture("exit.png"));
		atlas.insert(faceUp = new Texture("face_up.png", 4, 1));
		atlas.insert(faceDown = new Texture("face_down.png", 4, 1));
		atlas.insert(faceLeft = new Texture("face_left.png", 4, 1));
		atlas.insert(faceRight = new Texture("face_right.png", 4, 1));
		// Runs only after every texture above has been inserted.
		atlas.complete();
	}
	
	/**
	 * Builds a separate atlas holding only the circle and the four face textures.
	 */
	public static void loadEditor() {
		atlas = new TextureAtlas(20, 1024, 1024);
		atlas.insert(circle = new Texture("circle.png"));
		atlas.insert(faceUp = new Texture("face_up.png", 4, 1));
		atlas.insert(faceDown = new Texture("face_down.png", 4, 1));
		atlas.insert(faceLeft = new Texture("face_left.png", 4, 1));
		atlas.insert(faceRight = new Texture("face_right.png", 4, 1));
		atlas.complete();
	}

}
