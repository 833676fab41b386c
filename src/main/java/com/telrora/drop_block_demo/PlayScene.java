/*
 * Runs one block-dropping puzzle level and moves through the campaign. Blocks are loaded into a
 * fixed static array, and physics stays paused until the first touch; after that, each game-loop
 * tick checks for a win or loss, applies per-block gravity and adds to the play time. A touch
 * destroys the visible destructable block nearest to it, if that block is within MIN_DISTANCE.
 * State runs PRE_GAME → STARTING → PLAYING ⇄ CONFIRMING → GAME_OVER, and then either back to
 * STARTING on retry or through LOADING_NEXT via a window zoom that onMoveEnd finishes.
 */
package com.telrora.drop_block_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.telrora.drop_block_demo.block.Block;
import com.telrora.drop_block_demo.block.BlockDef;
import com.telrora.drop_block_demo.classes.Layer;
import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Levels;
import com.telrora.drop_block_demo.classes.Options;
import com.telrora.drop_block_demo.classes.Sounds;
import com.telrora.drop_block_demo.classes.Textures;
import com.telrora.rokon.Debug;
import com.telrora.rokon.DimensionalObject;
import com.telrora.rokon.Drawable;
import com.telrora.rokon.DrawableObject;
import com.telrora.rokon.MathHelper;
import com.telrora.rokon.Rokon;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;
import com.telrora.rokon.Window;
import com.telrora.rokon.audio.RokonMusic;
import com.telrora.rokon.background.FixedBackground;
import com.telrora.rokon.device.Vibrator;

public class PlayScene extends Scene {
	
	/**
	 * Sets the length of the block array and the capacity of the first three scene layers.
	 */
	private static final int MAX_BLOCKS = 128;
	
	/**
	 * Static and shared by every instance; prepareLevel replaces it, and slots beyond the loaded
	 * level stay null.
	 */
	private static Block[] block;
	/**
	 * playLoop flags this block removed and clears the field on the next PLAYING or CONFIRMING
	 * tick.
	 */
	private static Block destroyBlock;
	/**
	 * A touch must be at most this far from a block's shape to destroy it; the constructor
	 * overwrites it, so a sensitivity of 17 gives 0.17.
	 */
	public static float MIN_DISTANCE = 0.17f;
	
	private static World world;
	
	/**
	 * Id given to flash copies so that onFadeEnd removes them when their fade finishes.
	 */
	private static final int REMOVE_ME = 999;
	
	/**
	 * The int field state starts at 0, so a new scene begins in PRE_GAME and waits for a touch.
	 */
	private static final int PRE_GAME = 0;
	private static final int STARTING = 1;
	private static final int PLAYING = 2;
	private static final int CONFIRMING = 3;
	private static final int GAME_OVER = 4;
	private static final int LOADING_NEXT = 5; 
	
	private static final int LOSE = 0;
	private static final int WIN = 1;
	
	/**
	 * Play time accumulated only while PLAYING or CONFIRMING; showWin divides it by 1000 to report
	 * seconds.
	 */
	private long gameTime;
	private int state, gameOverType, moves = 0;
	/**
	 * lastGameTime of -1 means no tick has been sampled yet, so the first timed tick adds nothing.
	 */
	private long confirmOverStart, lastGameTime = -1;
	/**
	 * While true, touches do not destroy blocks.
	 */
	private boolean showingMenu;
	private Sprite retrySprite, exitSprite, centreSprite, robotSprite, blackSprite;
	private Window window;
	private FixedBackground bg;
	
	public PlayScene() {
		// Five layers: the first three hold up to MAX_BLOCKS objects each and the last two hold
		// 16.
		super(5, new int[] { MAX_BLOCKS, MAX_BLOCKS, MAX_BLOCKS, 16, 16 });
		MIN_DISTANCE = Options.sensitivity / 100f;
	}
	
	
	private void setState(int s) {
		state = s;
	}
	
	/**
	 * A green block that leaves the game loses at once. A red or light-red block still in game, or
	 * any moving block still in game, calls notWonYet. Only when neither is found does winGame
	 * advance the confirmation.
	 */
	private void checkOver() {
		
		boolean movementOnScreen = false;
		boolean redOnScreen = false;
		
		int i;
		for (i = 0; i < MAX_BLOCKS; i++) {
			if ((block[i] == null) || (!block[i].active)) continue;
			
			if (block[i].type == Block.GREEN) {
				if (!block[i].blockInGame()) {
					gameOver(LOSE);
					return;
				}
				
				// notWonYet drops CONFIRMING back to PLAYING, so the one-second confirmation
				// starts over.
				if (!block[i].isResting()) {
					movementOnScreen = true;
					notWonYet();
				}
			} else if ((block[i].type == Block.RED) || (block[i].type == Block.LIGHT_RED)) {
				if (block[i].blockInGame()) {
					redOnScreen = true;
					notWonYet();
				}
			} else {
				if (!block[i].isResting()) {
					if (block[i].blockInGame()) {
						movementOnScreen = true;
						notWonYet();
					}
				}
			}
		}
		
		if ((!redOnScreen) && (!movementOnScreen)) {
			winGame();
		}
		
	}
	
	private void createAudio() {		
		Sounds.load();
		Sounds.startMusic();
	}
	
	private void createPhysics() {
		// Zero world gravity because applyGravity pushes each block itself on every tick.
		world = new World(new Vector2(0f,0f), false);
		world.setAutoClearForces(true);
		
		setWorld(world);
	}
	
	private void createSprites() {
		
		// Main centre sprite - displays the play button
		centreSprite = new Sprite(Game.WIDTH - 3f, (Game.HEIGHT / 2f) - 1.25f, 2.5f, 2.5f);
		centreSprite.setTouchable();
		centreSprite.hide();
		add(Layer.OVERLAY, centreSprite);
		
		// Sprite for retry
		retrySprite = new Sprite(Game.WIDTH - 3f, Game.HEIGHT - 0.45f, 1.5f, 0.45f);
		retrySprite.setTexture(Textures.retry);
		retrySprite.hide();
		retrySprite.setTouchable();
		add(Layer.OVERLAY, retrySprite);
		
		// Sprite for exit
		exitSprite = new Sprite(Game.WIDTH - 1.5f, Game.HEIGHT - 0.45f, 1.5f, 0.45f);
		exitSprite.setTexture(Textures.exit);
		exitSprite.hide();
		exitSprite.setTouchable();
		add(Layer.OVERLAY, exitSprite);
		
		// Sprite for the robot that appears on game over
		robotSprite = new Sprite(0f,Game.HEIGHT - 4.8f, 4.0f, 4.8f);
		robotSprite.setTexture(Textures.robot);
		robotSprite.hide();
		add(Layer.OVERLAY, robotSprite);
		
		// Just a big black behind to fade in with win/lose
		blackSprite = new Sprite(-1f,-1f, 10f, 6.8f);
		blackSprite.setRGBA(0f, 0f, 0f, 0f);
		add(Layer.INTERFACE, blackSprite);
	}
	
	private void exitClick() {
		// Android dialogs must be built on the UI thread, so the dialog is queued there.
		queueUI(new Runnable() {
		    @Override
			public void run() {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(Rokon.getActivity());
		    	builder.setMessage("Are you sure you want to exit?")
		    	       .setCancelable(false)
		    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	           @Override
						public void onClick(DialogInterface dialog, int id) {
		    	        	   Rokon.getActivity().finish();
		    	        	   RokonMusic.stop();
		    	           }
		    	       })
		    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	           @Override
						public void onClick(DialogInterface dialog, int id) {
		    	                dialog.cancel();
		    	           }
		    	       });
		    	AlertDialog alert = builder.create();
		    	alert.show();
            } 
		});
	}
	
	/**
	 * Physics is resumed after the overlay appears, and onGameLoop still applies gravity in
	 * GAME_OVER, so blocks keep moving behind the win or lose screen.
	 */
	private void gameOver(int type) {
		gameOverType = type;
		setState(GAME_OVER);
		Debug.print("Game over, you " + ((type == WIN) ? "win!" : "lose!"));
		if (type == WIN) {
			if (Levels.playCampaign) {
				
				int unlocked = Levels.complete(getActivity(), Levels.campaignLevelNumber, moves);
				switch (unlocked) {
				case Levels.NEXT_UNLOCKED:
					// Rounds the zero-based level down to its group of five. For level 7: 6 − 1 =
					// 5, so the message reads "levels 11-15".
					int levelBand = (Levels.campaignLevelNumber - 1) - ((Levels.campaignLevelNumber - 1) % 5);
					showAchievement("You unlocked levels " + (levelBand+6) + "-" + (levelBand+10));
					break;
				case Levels.GAME_COMPLETE:
					toastLong("Thanks for playing the demo, but these are all the levels there are!");
					break;
				}
			}
			showWin();
		} else {
			showLose();
		}
		showMenu();
		resumePhysics();
	}
	
	private void hideCentre() {
		// The alpha check avoids restarting a fade on a sprite that is already hidden.
		if (centreSprite.getAlpha() > 0f) {
			centreSprite.fade(1f, 0f, 500, 1);
		}
	}
	
	private void hideWin() {
		queueUI(new Runnable() {
			@Override
			public void run() {
				((PlayActivity)getActivity()).hideWin();
			}
		});
	}
	
	private void hideMenu() {
		showingMenu = false;
		if (retrySprite.getAlpha() > 0f) {
			retrySprite.fade(1f, 0f, 500, 1);
			exitSprite.fade(1f, 0f, 500, 1);
		}
	}
	
	/**
	 * Fills slots from index 0; more definitions than MAX_BLOCKS, or any other exception, ends the
	 * activity with RESULT_OK.
	 */
	public void loadLevel() {
		
		try {
		
			for (int i = 0; i < LevelFiles.loadBlocks.length; i++) {
				block[i] = new Block(LevelFiles.loadBlocks[i]);
			}
			return;
		
		} catch (Exception e) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
	
	private void notWonYet() {
		setState(PLAYING);
	}
	
	@Override
	public void onGameLoop() {
		
		// The tick that sees STARTING only starts the game; checks and timing begin on the next
		// tick.
		if (state == STARTING) {
			startGame();
		} else {
		
			if ((state == PLAYING) || (state == CONFIRMING)) {
				checkOver();
				playLoop();
			}
			
			if ((state == PLAYING) || (state == CONFIRMING) || (state == GAME_OVER)) {
				if (!isPhysicsPaused()) {
				    applyGravity();
				}
			}
			
			if ((state == PLAYING) || (state == CONFIRMING)) {
				// With samples of 5000 and 5016 ticks, 16 is added; the first sample after a reset
				// is only recorded.
				if (lastGameTime > 0) {
					gameTime = gameTime + (Time.getLoopTicks() - lastGameTime);
				}
				lastGameTime = Time.getLoopTicks();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		
		switch (keyCode) {
		
		// Toggles the physics pause; gravity is skipped while physics is paused.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (isPhysicsPaused()) {
				resumePhysics();
			} else {
				pausePhysics();
			}
			handled = true;
			break;
		
		case KeyEvent.KEYCODE_MENU:
			// During GAME_OVER the menu key can only show the menu, never hide it.
			if ((showingMenu) && (state != GAME_OVER)) {
				hideMenu();
			} else {
				showMenu();
			}
			handled = true;
			break;
			
		case KeyEvent.KEYCODE_BACK:
			// The menu is shown behind the exit dialog, so retry and exit stay available if the
			// player answers No.
			showMenu();
			exitClick();
			handled = true;
			break;
		}
		return handled;
	}
	
	@Override
	public void onPause() {
		Sounds.pauseMusic();
		showMenu();
	}
	
	@Override
	public void onReady() {
		
		// prepareLevel must run before loadLevel because it allocates the array that loadLevel
		// fills.
		createPhysics();
		
		prepareLevel();
		loadLevel();
		
		createSprites();
		createAudio();
		
		showPlay();
		
		prepareWindow();
		
		bg = new FixedBackground(Textures.background_game);
		setBackground(bg);
		
		
		if (Levels.playCampaign) {
			setLevelNumber(String.valueOf(Levels.campaignLevelNumber));
		} else {
			queueUI(new Runnable() {
				@Override
				public void run() {
					setLevelNumber(Levels.levelname);
				}
			});
		}
		
		System.gc();
	}
	
	@Override
	public void onResume() {
		Sounds.resumeMusic();
	}
	
	/**
	 * The first touch in PRE_GAME only sets STARTING. During play, a touch inside a visible
	 * destructable block picks it at once; otherwise the nearest by distanceToShape is picked.
	 * With MIN_DISTANCE 0.17, a block 0.1 away is destroyed and one 0.3 away is not.
	 */
	@Override
	public void onTouchDown(final float x, final float y, int action, int pointerCount, int pointerId) {
		if (state == PRE_GAME) {
			Debug.print("Touched to start game");
			state = STARTING;
		} else if ((state == PLAYING) || (state == CONFIRMING)) {
			if (showingMenu) return;
			int nearestIndex = -1;
			int i;
			// A large sentinel, so the first candidate block always becomes the nearest.
			float closestDistance = 9999f;
			for (i = 0; i < block.length; i++) {
				if (block[i] == null) continue;
				if ((!block[i].isVisible()) || (!block[i].isDestructable())) continue;
				if (MathHelper.pointInShape(x, y, block[i])) {
					closestDistance = 0f;
					nearestIndex = i;
					break;
				}
				float distance = MathHelper.distanceToShape(x, y, block[i]);
				if (distance < closestDistance) {
					nearestIndex = i;
					closestDistance = distance;
				}
			}
			Debug.print("You are " + closestDistance + " from " + nearestIndex);
			if ((nearestIndex != -1) && (closestDistance <= MIN_DISTANCE)) {
				destroyBlock(block[nearestIndex]);
				return;
			}
			
		}
	}
	
	/**
	 * moves counts destroyed blocks and is reported on a win and saved by Levels.complete.
	 */
	private void destroyBlock(final Block b) {
		flashStar(b);
		b.flagRemoved();
		if (Options.vibrate) {
			Vibrator.vibrate(50);
		}
		Sounds.playPop();
		moves++;
	}
	
	/**
	 * Retry and exit respond only while visible (alpha above zero). After game over, the centre
	 * sprite leads to the next level on a win and to a retry on a loss.
	 */
	@Override
	public void onTouchDown(final Drawable o, float x, float y, int action, int pointerCount, int pointerId) {
		
		if ((state == PLAYING) || (state == CONFIRMING)) {
			if ((!showingMenu) && (o instanceof Block)) {
				Block b = (Block)o;
				Debug.print("Touched block, " + (b.isDestructable() ? "destructable" : "fixed"));
				if (!b.isDestructable()) {
					Sounds.playNoClick();
				}
			}
		}
		
		if ((o == retrySprite) && (retrySprite.getAlpha() > 0f)) {
			retryClick();
		}
		
		if ((o == exitSprite) && (exitSprite.getAlpha() > 0f)) {
			exitClick();
		}
		
		if ((state == GAME_OVER) && (o == centreSprite)) {
			if (gameOverType == WIN) {
				nextLevelClicked();
			} else {
				retryClick();
			}
		}
	}
	
	/**
	 * Stops after level 20, and otherwise checks the unlocked flag of the entry at index
	 * campaignLevelNumber before continuing.
	 */
	public void nextLevelClicked() {
		if (Levels.playCampaign) {
			if (Levels.campaignLevelNumber < 20) {
				if (Levels.level[Levels.campaignLevelNumber].unlocked) {
					nextLevel();	
				} else {
					toastLong("You must complete all the levels in this section to progress");
				}
			} else {
				toastShort("There aren't any more levels for you, sorry :(");
			}
		}
	}
	
	private void nextLevel() {
		hideWin();
		// Shrinks the window to almost nothing around (4, 2.4) over 1000 ms; onMoveEnd, with state
		// still GAME_OVER, then loads the next level.
		window.move(4f, 2.4f, 0.0001f, 0.0001f, 1000, 1);
		int i;
		for (i = 0; i < block.length; i++) {
			if ((block[i] != null) && (block[i].isVisible())) {
				block[i].fade(1f, 0f, 500, 1);
			}
		}
	}
	
	/**
	 * resetBlocks pauses physics first. Each old body is destroyed in the world before its block
	 * is removed and its slot cleared, and then the new definitions fill the array from index 0.
	 */
	private void loadNextLevel() {
		
		resetBlocks();
		robotSprite.setAlpha(0f);
		retrySprite.setAlpha(0f);
		exitSprite.setAlpha(0f);
		centreSprite.setAlpha(0f);
		// The number is incremented before loading, so the new level's file and label use the new
		// value.
		Levels.campaignLevelNumber++;
		Debug.print("Complete, moved to " + Levels.campaignLevelNumber);
		BlockDef[] bd = LevelFiles.loadCampaignLevel(getActivity(), Levels.campaignLevelNumber);
		int i;
		for (i = 0; i < block.length; i++) {
			if (block[i] != null) {
				world.destroyBody(block[i].body);
				block[i].body = null;
				block[i].remove();
				block[i] = null;
			}
		}
		for (i = 0; i < LevelFiles.loadBlocks.length; i++) {
			block[i] = new Block(bd[i]);
		}
		
		setLevelNumber(String.valueOf(Levels.campaignLevelNumber));
		
		// Switch the background if the new level is in a different section
		checkNewBackground(Levels.campaignLevelNumber - 1, Levels.campaignLevelNumber);
		System.gc();
	}
	
	private void setLevelNumber(final String number) {
		queueUI(new Runnable() {
		    @Override
			public void run() {
		    	((PlayActivity)getActivity()).setLevelNumber(number);
		    }
		});
	}
	
	@Override
	public void onMoveEnd(DimensionalObject object) {
		// The first move end (GAME_OVER) swaps in the next level, jumps the window to a very large
		// size and zooms back to normal size around (4, 2.4). The second move end (LOADING_NEXT)
		// starts play straight away, with no touch needed.
		if (object == window) {
			if (state == GAME_OVER) {
				loadNextLevel();
				window.setXY(-104f, -102.4f);
				window.setSize(204f, 202.4f);
				state = LOADING_NEXT;
				window.move(4f - Game.WIDTH / 2f, 2.4f - Game.HEIGHT / 2f, Game.WIDTH, Game.HEIGHT, 1000, 1);
			} else if (state == LOADING_NEXT) {
				startGame();
			}
		}
	}
	
	/**
	 * A purely visual copy that fades over 300 ms while growing fourfold over 500 ms and carries
	 * the body's velocity; 57.29578 converts radians per second to degrees per second.
	 */
	private void flashStar(Block b) {
		final Block flash = new Block(b);
		flash.fade(1f, 0f, 300, 0);
		flash.scaleFromCentre(flash.getWidth() * 4f, flash.getHeight() * 4f, 500, 0);
		flash.setSpeed(b.body.getLinearVelocity().x, b.body.getLinearVelocity().y);
		flash.setAngularVelocity(b.body.getAngularVelocity() * 57.29578f);
		if (flash.faceSprite != null) {
			flash.faceSprite.scaleFromCentre(flash.faceSprite.getWidth() * 4f, flash.faceSprite.getHeight() * 4f, 500, 1);
			flash.faceSprite.setSpeed(b.body.getLinearVelocity().x, b.body.getLinearVelocity().y);
		}
		flash.setId(REMOVE_ME);
	}
	
	@Override
	public void onFadeEnd(DrawableObject object) {
		switch (object.getId()) {
		case REMOVE_ME:
			object.remove();
			break;
		}
	}
	
	private void playLoop() {
	
		if (destroyBlock != null) {
			destroyBlock.flagRemoved();
			destroyBlock = null;
		}
		
	}
	
	private void applyGravity() {
		int i;
		for (i = 0; i < MAX_BLOCKS; i++) {
			if (block[i] == null) continue;
			block[i].applyGravity();
		}
	}
	
	private void prepareLevel() {
		block = new Block[MAX_BLOCKS];
	}
	
	private void prepareWindow() {
		// The window is centred on the world point (4, 2.4); the INTERFACE layer ignores it and
		// stays fixed to the screen.
		window = new Window(0f,0f,Game.WIDTH, Game.HEIGHT);
		window.centre(4f, 2.4f);
		setWindow(window);
		
		getLayer(Layer.INTERFACE).ignoreWindow();
	}
	
	/**
	 * Turns off each block's physics, restores its start position and angle, and shows it again so
	 * removed blocks come back; physics then stays paused until startGame.
	 */
	private void resetBlocks() {
		int i;
		for (i = 0; i < MAX_BLOCKS; i++) {
			if (block[i] == null) continue;
			block[i].noPhysics();
			block[i].setXY(block[i].startX, block[i].startY);
			block[i].setRotation(block[i].startAngle);
			block[i].show();
		}
		pausePhysics();
	}
	
	private void restart() {
		resetBlocks();
		hideCentre();
		hideMenu();
		hideRobot();
		hideWin();
		// STARTING makes the next game-loop tick call startGame, so a retry does not wait for a
		// touch.
		state = STARTING;
		gameTime = 0;
		lastGameTime = -1;
		System.gc();
	}
	
	private void retryClick() {
		Debug.print("Retry pressed");
		restart();
	}
	
	private void showLose() {
		Debug.print("Show Lose");
		showRobot(Textures.ROBOT_SAD);
		Sounds.playGameOver();
	}
	
	private void showMenu() {
		Debug.print("Show Menu");
		showingMenu = true;
		// The fade runs only if the buttons are not already fully visible.
		if (retrySprite.getAlpha() < 1f) {
			retrySprite.fade(0f, 1f, 500, 1);
			retrySprite.show();
			exitSprite.fade(0f, 1f, 500, 1);
			exitSprite.show();
		}
	}
	
	private void showPlay() {
		Debug.print("Show Play");
		centreSprite.setTexture(Textures.play);
		centreSprite.fade(0f, 1f, 500, 1);
		centreSprite.show();
	}
	
	private void showWin() {
		Debug.print("Show Win");
		showRobot(Textures.ROBOT_HAPPY);
		Sounds.playWin();
		// Whole seconds, taken from gameTime in milliseconds.
		final int seconds = Math.round(gameTime / 1000);
		queueUI(new Runnable() {
		    @Override
			public void run() {
		    	if (Levels.playCampaign) {
		    		((PlayActivity)getActivity()).showWin("Level " + Levels.campaignLevelNumber, moves , seconds, true);
		    	} else {
		    	   	((PlayActivity)getActivity()).showWin(moves , seconds, true);
		    	}
		    }
		});
	}
	
	private void showRobot(int robotIndex) {
		robotSprite.setTexture(Textures.robotArray[robotIndex]);
		robotSprite.fade(0f, 1f, 500, 1);
		robotSprite.show();
		// The black backdrop stops at half opacity, dimming the level behind the robot.
		blackSprite.fade(0f, 0.5f, 500, 1);
	}
	
	private void hideRobot() {
		if (robotSprite.getAlpha() > 0f) {
			robotSprite.fade(1f, 0f, 500, 1);
		}
		if (blackSprite.getAlpha() > 0f) {
			blackSprite.fade(0.5f, 0f, 500, 1);
		}
	}
	
	/**
	 * Resets the timers and the move count and switches every loaded block to physics before play
	 * begins.
	 */
	private void startGame() {
		
		Debug.print("Starting game");
		
		gameTime = 0;
		lastGameTime = -1;
		resumePhysics();
		int i;
		for (i = 0; i < block.length; i++) {
			if (block[i] == null) continue;
			block[i].usePhysics();
		}
		state = PLAYING;
		moves = 0;
		hideCentre();
		hideMenu();
		hideRobot();
		resumePhysics();
	}
    
	/**
	 * The first quiet tick enters CONFIRMING and stamps the time. If later ticks stay quiet for
	 * more than 1000 ticks, the level is won; any movement or red block sends checkOver back
	 * through notWonYet.
	 */
	private void winGame() {
		if (state == PLAYING) {
			Debug.print("I think you've won, let's wait a second..");
			state = CONFIRMING;
			confirmOverStart = Time.getLoopTicks();
		} else if (state == CONFIRMING) {
			if (Time.getDrawTicks() > (confirmOverStart + 1000)) {
				Debug.print("Nothings gone wrong, you must have won!");
				gameOver(WIN);
			}
		}
	}
	
	private void checkNewBackground(int oldLevel, int newLevel) {
		// Levels are converted to zero-based numbers. Going from 5 to 6 gives 4 and 5, which fall
		// in sections 0 and 1, so the background changes to index 1.
		oldLevel--;
		newLevel--;
		// Each section of 5 levels shares a background
		int oldType = (oldLevel - (oldLevel % 5)) / 5;
		int newType = (newLevel - (newLevel % 5)) / 5;
		
		Debug.print("old=" + oldType + " new=" + newType);
		if (oldType != newType) {
			// %9 on the newtype to make sure it loops over
			newType = newType % Game.BACKGROUND_COUNT;
			Textures.atlas.replaceTexture(Textures.background_game, Textures.background_game_array[newType]);
			Textures.background_game = Textures.background_game_array[newType];
			bg.setTexture(Textures.background_game);
		}
	}
	
	private void showAchievement(final String text) {
		// Queued because PlayActivity's view must be updated on the UI thread.
		queueUI(new Runnable() {
		    @Override
			public void run() {
		    	((PlayActivity)getActivity()).showAchievement(text);
		    } 
		});
	}
	
}
