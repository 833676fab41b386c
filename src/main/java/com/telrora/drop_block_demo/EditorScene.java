/*
 * Implements the level editor scene: it keeps up to 128 blocks in a static slot array, turns
 * touch, trackball, key and button events into edits on one selected block, and can run the level
 * with physics as a test. A single mode field drives everything; setMode records it and posts
 * show/hide messages to the activity's handler so that exactly the panels for that mode are
 * visible, while each input handler only acts in the modes it checks. Test runs switch every block
 * to physics, and endTest restores each block's stored start position and angle. A share test is a
 * test run that must be won: checkOver watches block state each loop and, after a second
 * confirmation, offers the serialised level for sharing.
 */
package com.telrora.drop_block_demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.telrora.drop_block_demo.block.Block;
import com.telrora.drop_block_demo.classes.Layer;
import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Options;
import com.telrora.rokon.Debug;
import com.telrora.rokon.Drawable;
import com.telrora.rokon.MathHelper;
import com.telrora.rokon.Rokon;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;
import com.telrora.rokon.Window;
import com.telrora.rokon.device.Vibrator;

public class EditorScene extends Scene {

	/**
	 * Size of the block slot array; addBlock and copyBlock silently do nothing once every slot is
	 * taken.
	 */
	private static final int MAX_BLOCKS = 128;
	private static final float ROTATION_STEP = 15f;
	public static final String DEGREES = "\u00B0";
	/**
	 * Size limits shared by button scaling and pinch scaling; sizes are clamped into these ranges
	 * before being applied.
	 */
	private static final float MAX_BLOCK_HEIGHT = 4.8f;
	private static final float MAX_BLOCK_WIDTH = 8f;
	private static final float MIN_BLOCK_HEIGHT = 0.2f;
	private static final float MIN_BLOCK_WIDTH = 0.2f;
	private static final float FINE_STEP = 0.01f;
	private static final float SIZE_STEP = 0.1f;
	/**
	 * Horizontal bounds for a block's centre, computed in prepareLevel as a 7.2-unit strip centred
	 * in Game.WIDTH; static so other classes can read them.
	 */
	public static float MIN_X;
	public static float MAX_X;
	/**
	 * Angles are kept in the range [0, 180) by taking the remainder and adding 180 when it is
	 * negative.
	 */
	private static final int ANGLE_MOD = 180;
	/**
	 * Touch x positions past these edges move the edit panel to the other side; see
	 * checkEditorPosition.
	 */
	private static float leftCutoff;
	private static float rightCutoff;
	
	//NONE
	private static final int NONE = -1;
	
	//EDITOR SIDE
	private static final int EDITOR_LEFT = 0;
	private static final int EDITOR_RIGHT = 1;
	
	//MODES
	private static final int MODE_NONE = -1;
	private static final int MODE_SELECTED = 0;
	private static final int MODE_TEST = 1;
	private static final int MODE_NEW = 4;
	private static final int MODE_ROTATE = 3;
	private static final int MODE_COLOUR = 6;
	private static final int MODE_GRAVITY = 7;
	private static final int MODE_MULTI_SCALE = 8;
	private static final int MODE_SCALE = 9;
	private static final int MODE_COPY = 10;
	private static final int MODE_INFO = 11;
	
	//GRAVITY
	private static final int UP = 0;
	private static final int RIGHT = 1;
	private static final int DOWN = 2;
	private static final int LEFT = 3;
	
	/**
	 * Slot array of all editor blocks; empty slots are null, and every loop in this class skips
	 * them rather than assuming the blocks are packed.
	 */
	public static Block[] block;
	
	//SCENE VARS
	private int editorPosition = EDITOR_LEFT;
	/**
	 * Starts at NONE, which has the same value as MODE_NONE; onReady then calls setMode(MODE_NONE)
	 * so the panels match.
	 */
	private int mode = NONE;
	/**
	 * The block that edits apply to; shown at 0.4 alpha while selected and reset to full alpha
	 * when deselected.
	 */
	public static Block activeBlock;
	private Window window;
	private boolean draggingBlockPosition;
	private boolean draggingBlockAngle;
	/**
	 * Rotation and touch position captured when a drag starts, so each move is applied relative to
	 * the start rather than adding up per-move deltas.
	 */
	private float startDragAngle;
	private float startDragTouchX;
	private float startDragTouchY;
	/**
	 * Block origin when a drag starts; during pinch scaling these hold the block's centre instead.
	 */
	private float startDragX;
	private float startDragY;
	/**
	 * Size, diameter and gravity remembered from the last edit and used for the next new block;
	 * being static they last as long as the class stays loaded.
	 */
	private static float newBlockWidth = Block.DEFAULT_WIDTH;
	private static float newBlockHeight = Block.DEFAULT_HEIGHT;
	private static float newBlockDiameter = Block.DEFAULT_WIDTH;
	private static int newBlockGravityDirection = DOWN;
	/**
	 * Set by touch handlers during a test and removed on the next game loop, so the removal runs
	 * on the game loop rather than inside the touch callback.
	 */
	private Block destroyBlock;
	private static final float MIN_DESELECT_DISTANCE = 1.3f;
	/**
	 * Largest distance from a touch to a destructable block that still destroys it in a test;
	 * replaced in the constructor by Options.sensitivity / 100, so a sensitivity of 17 gives 0.17.
	 */
	public static float MIN_DISTANCE = 0.17f;
	private boolean endTestNextLoop;
	private boolean startTestNextLoop;
	private static World world;
	private float multiDragStartX1;
	private float multiDragStartY1;
	private float multiDragStartX2;
	private float multiDragStartY2;
	private float multiDragEndX1;
	private float multiDragEndY1;
	private float multiDragEndX2;
	private float multiDragEndY2;
	private boolean multiDragScale;
	/**
	 * Pointer ids of the two fingers in a pinch; -1 means the slot is free, and onTouchUp puts
	 * both back to -1.
	 */
	private float multiDragPointer1 = -1;
	private float multiDragPointer2 = -1;
	private float multiDragStartWidth;
	private float multiDragStartHeight;
	/**
	 * Tick count at which a possible win was first seen; winGame compares against it.
	 */
	private long confirmOverStart;
	private boolean topBarShowing;
	/**
	 * isShareTest marks a test that must be beaten before sharing; thinkWeveWon is true while the
	 * win conditions have held since confirmOverStart.
	 */
	private boolean isShareTest = false;
	private boolean passedShareTest = false;
	private boolean thinkWeveWon = false;
	/**
	 * Free text description of the level; null when empty, and cleared by clearLevel.
	 */
	public static String levelInfo = null;
	boolean didHitBlock = false;
	
	public EditorScene() {
		super(5, new int[] { MAX_BLOCKS, MAX_BLOCKS, MAX_BLOCKS, 16, 16 });
		createStaticScene();
		// Touch tolerance is read from options each time the scene is built.
		MIN_DISTANCE = Options.sensitivity / 100f;
	}
	
	/**
	 * Fills the first empty slot with a block of the colour and shape chosen by the button id,
	 * centred on the screen at the remembered size, and selects it. If no slot is free, nothing is
	 * added.
	 */
	private void addBlock(int btn) {
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] != null) continue;
			float x = (Game.WIDTH / 2f) - (newBlockWidth / 2);
			float y = (Game.HEIGHT / 2f) - (newBlockHeight / 2);
			switch(btn) {
			case R.id.btnRed:
				// A red block never gets free gravity (NONE); if the remembered direction is NONE
				// it is switched to DOWN, and that also changes the default for later blocks.
				if(newBlockGravityDirection == NONE) newBlockGravityDirection = DOWN;
				block[i] = new Block(x, y, 0, newBlockWidth, newBlockHeight, newBlockGravityDirection, Block.RED, false);
				selectBlock(block[i]);
				break;
			case R.id.btnLightRed:
				block[i] = new Block(x, y, 0, newBlockWidth, newBlockHeight, newBlockGravityDirection, Block.LIGHT_RED, false);
				selectBlock(block[i]);
				break;
			case R.id.btnGreen:
				block[i] = new Block(x, y, 0, newBlockWidth, newBlockHeight, newBlockGravityDirection, Block.GREEN, false);
				selectBlock(block[i]);
				break;
			case R.id.btnBlue:
				block[i] = new Block(x, y, 0, newBlockWidth, newBlockHeight, newBlockGravityDirection, Block.BLUE, false);
				selectBlock(block[i]);
				break;
			case R.id.btnRedCircle:
				if(newBlockGravityDirection == NONE) newBlockGravityDirection = DOWN;
				block[i] = new Block(x, y, 0, newBlockDiameter, newBlockDiameter, newBlockGravityDirection, Block.RED, true);
				selectBlock(block[i]);
				break;
			case R.id.btnLightRedCircle:
				block[i] = new Block(x, y, 0, newBlockDiameter, newBlockDiameter, newBlockGravityDirection, Block.LIGHT_RED, true);
				selectBlock(block[i]);
				break;
			case R.id.btnGreenCircle:
				block[i] = new Block(x, y, 0, newBlockDiameter, newBlockDiameter, newBlockGravityDirection, Block.GREEN, true);
				selectBlock(block[i]);
				break;
			case R.id.btnBlueCircle:
				block[i] = new Block(x, y, 0, newBlockDiameter, newBlockDiameter, newBlockGravityDirection, Block.BLUE, true);
				selectBlock(block[i]);
				break;
			}
			// Leaves the loop after filling one slot, so a single press adds a single block.
			break;
		}
	}
	
	/**
	 * Adds the given deltas to the selected block's size, keeping its centre fixed and clamping to
	 * the size limits. When the block is rotated between 45 and 135 degrees it lies closer to
	 * vertical, so the deltas are swapped; at 90 degrees, Grow Width adds 0.1 to the block's
	 * height.
	 */
	private void changeScale(float width, float height) {
		if(activeBlock == null) return;
		boolean flipSides = false;
		if(activeBlock.getRotation() >= 45 && activeBlock.getRotation() <= 135) {
			flipSides = true;
		}
		// Centre captured before resizing, because setSize changes the size while keeping the
		// origin, so centre() must put it back.
		float oldX = activeBlock.getX() + (activeBlock.getWidth() / 2);
		float oldY = activeBlock.getY() + (activeBlock.getHeight() / 2);
		float newW = 0;
		float newH = 0;
		if(flipSides) {
			newW = activeBlock.getWidth() + height;
			newH = activeBlock.getHeight() + width;
		} else {
			newW = activeBlock.getWidth() + width;
			newH = activeBlock.getHeight() + height;
		}
		if(newW < MIN_BLOCK_WIDTH) newW = MIN_BLOCK_WIDTH;
		if(newW > MAX_BLOCK_WIDTH) newW = MAX_BLOCK_WIDTH;
		if(newH < MIN_BLOCK_HEIGHT) newH = MIN_BLOCK_HEIGHT;
		if(newH > MAX_BLOCK_HEIGHT) newH = MAX_BLOCK_HEIGHT;
		// A circle must stay round, so the axis that was actually changed is copied to the other.
		// Width change with no swap is true != false, so height takes the width; width change with
		// a swap changed the height, so width takes the height.
		if(activeBlock.circular) {
			if((width != 0) != flipSides) {
				newH = newW;
			} else {
				newW = newH;
			}
		}
		activeBlock.setSize(newW, newH);
		activeBlock.updateSprite();
		activeBlock.centre(oldX, oldY);
		// The new size becomes the default for the next block of the same shape.
		if(!activeBlock.circular) {
			newBlockWidth = newW;
			newBlockHeight = newH;
		} else {
			newBlockDiameter = newW;
		}

	}
	
	/**
	 * Sends the message for the right-hand edit panel when a touch x falls left of leftCutoff
	 * while the panel is on the left, and the reverse past rightCutoff. Between the two cutoffs
	 * nothing changes, so small movements near one edge do not keep switching sides.
	 */
	private void checkEditorPosition(float x) {
		if(x < leftCutoff && editorPosition == EDITOR_LEFT) {
			editorPosition = EDITOR_RIGHT;
			showRightEdit();
		}
		if(x > rightCutoff && editorPosition == EDITOR_RIGHT) {
			editorPosition = EDITOR_LEFT;
			showLeftEdit();
		}
	}
	
	/**
	 * Asks for confirmation before opening the load screen, but only when the level has at least
	 * one block.
	 */
	public void checkLoadLevel() {
		if(getBlockCount() == 0) {
			goLoadLevel();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setMessage("Are you sure you want to load a level?\n\nAny unsaved changes will be lost").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			goLoadLevel();
	    		}
	    	}).setNegativeButton("No", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    		}
	    	});
	    	AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Destroys each block's physics body in the world before removing its sprite, then empties the
	 * slot, clears the level text and goes back to the idle mode.
	 */
	public void clearLevel() {
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] != null) {
				world.destroyBody(block[i].body);
				block[i].body = null;
				block[i].remove();
				block[i] = null;
			}
		}
		levelInfo = null;
		setMode(MODE_NONE);
	}
	
	private void confirmDelete() {
		if(activeBlock == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setMessage("Are you sure you want to delete this block?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			deleteActive();
    		}
    	}).setNegativeButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Duplicates the selected block (position, rotation, size, gravity, colour and shape) into the
	 * first free slot and selects the copy, which lands exactly on top of the original. Needs
	 * activeBlock to be set; the copy-mode touch handler sets it just before calling.
	 */
	private void copyBlock() {
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] != null) continue;
			block[i] = new Block(activeBlock.x, activeBlock.y, activeBlock.getRotation(), activeBlock.getWidth(), activeBlock.getHeight(), activeBlock.gravityDirection, activeBlock.type, activeBlock.circular);
			selectBlock(block[i]);
			break;
		}
	}
	
	/**
	 * Sky-blue clear colour and a 1-unit default line width for the scene.
	 */
	private void createBackground() {
		setClearColour(0.76f, 0.88f, 0.99f, 1f);
		setDefaultLineWidth(1f);
	}
	
	private void createPhysics() {
		// The world has zero global gravity; blocks get their own gravity each loop through
		// applyGravity while a test runs.
		world = new World(new Vector2(0, 0), false);
		world.setAutoClearForces(true);
		setWorld(world);
	}
	
	private void createStaticScene() {
		
	}
	
	/**
	 * Removes the selected block from the scene and from every slot that holds it, then deselects
	 * it and returns to the idle mode.
	 */
	private void deleteActive() {
		activeBlock.flagRemoved();
		activeBlock.remove();
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] == activeBlock) {
				block[i] = null;
				
			}
		}
		unselectBlock();
		setMode(MODE_NONE);
	}
	
	/**
	 * Resizes the selected block from a two-finger pinch: the change in horizontal finger spread
	 * is added to the width and the change in vertical spread to the height, both measured from
	 * when the second finger went down. Rotated blocks (45 to 135 degrees) swap the axes, as in
	 * changeScale.
	 */
	private void doMultiTouchScale() {
		boolean flipSides = false;
		if(activeBlock.getRotation() >= 45 && activeBlock.getRotation() <= 135) {
			flipSides = true;
		}
		float diffDiffX;
		float diffDiffY;
		if(flipSides == false) {
			float startDiffX = Math.abs(multiDragStartX2 - multiDragStartX1);
			float nowDiffX = Math.abs(multiDragEndX2 - multiDragEndX1);
			diffDiffX = nowDiffX - startDiffX;
			float startDiffY = Math.abs(multiDragStartY2 - multiDragStartY1);
			float nowDiffY = Math.abs(multiDragEndY2 - multiDragEndY1);
			diffDiffY = nowDiffY - startDiffY;
		} else {
			float startDiffX = Math.abs(multiDragStartY2 - multiDragStartY1);
			float nowDiffX = Math.abs(multiDragEndY2 - multiDragEndY1);
			diffDiffX = nowDiffX - startDiffX;
			float startDiffY = Math.abs(multiDragStartX2 - multiDragStartX1);
			float nowDiffY = Math.abs(multiDragEndX2 - multiDragEndX1);
			diffDiffY = nowDiffY - startDiffY;
		}
		// Example: start width 1.0, fingers 2.0 apart horizontally at the start and 2.55 now, so
		// 1.0 + 0.55 = 1.55, which the remainder step cuts down to about 1.5 before clamping.
		float newWidth = multiDragStartWidth + diffDiffX;
		newWidth -= newWidth % SIZE_STEP;
		if(newWidth < MIN_BLOCK_WIDTH) newWidth = MIN_BLOCK_WIDTH;
		if(newWidth > MAX_BLOCK_WIDTH) newWidth = MAX_BLOCK_WIDTH;
		float newHeight = multiDragStartHeight + diffDiffY;
		newHeight -= newHeight % SIZE_STEP;
		if(newHeight < MIN_BLOCK_HEIGHT) newHeight = MIN_BLOCK_HEIGHT;
		if(newHeight > MAX_BLOCK_HEIGHT) newHeight = MAX_BLOCK_HEIGHT;
		// Circles follow the width only, so a vertical pinch alone does not resize them.
		if(activeBlock.circular) {
			newHeight = newWidth;
		}
		activeBlock.setSize(newWidth, newHeight);
		// startDragX/Y hold the centre recorded when the pinch began, so the block grows and
		// shrinks around that point.
		activeBlock.centre(startDragX, startDragY);
		activeBlock.updateSprite();
		if(!activeBlock.circular) {
			newBlockWidth = newWidth;
			newBlockHeight = newHeight;
		} else {
			newBlockDiameter = newWidth;
		}
	}
	
	/**
	 * Moves the selected block so it keeps the offset it had from the finger when the drag began.
	 * Example: block at x 3.0 touched at 3.4 keeps an offset of 0.4, so a finger at 5.0 puts the
	 * block at 4.6.
	 */
	private void dragBlock(float x, float y) {
		float newX = x - (startDragTouchX - startDragX);
		float newY = y - (startDragTouchY - startDragY);
		// Grid snapping cuts the position down to a multiple of the grid size for positive
		// positions; it happens before clamping, so a clamped edge position may fall off the grid.
		if(Options.snapGrid) {
			newX -= newX % Options.gridSize;
			newY -= newY % Options.gridSize;
		}
		float newXC = newX + activeBlock.getWidth() / 2;
		float newYC = newY + activeBlock.getHeight() / 2;
		// The block's centre, not its edge, is kept inside MIN_X..MAX_X and 0..Game.HEIGHT, so up
		// to half a block may hang past the bounds.
		if(newXC < MIN_X) newX = MIN_X - activeBlock.getWidth() / 2;
		if(newXC > MAX_X) newX = MAX_X - activeBlock.getWidth() / 2;
		if(newYC < 0) newY = -activeBlock.getHeight() / 2;
		if(newYC > Game.HEIGHT) newY = Game.HEIGHT - activeBlock.getHeight() / 2;
		activeBlock.setXY(newX, newY);
		updateXYText();
	}
	
	/**
	 * Ends a test by turning physics off for each block and putting it back at the start position
	 * and angle it had, showing it again in case it was hidden during the test.
	 */
	private void endTest() {
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] != null) {
				block[i].noPhysics();
				block[i].setXY(block[i].startX, block[i].startY);
				block[i].setRotation(block[i].startAngle);
				block[i].show();
			}
		}
	}
	
	/**
	 * Copies levelInfo into the info text box on the UI thread, or empties the box when there is
	 * no text.
	 */
	public void fillInfo() {
		if(levelInfo != null) {
			queueUI(new Runnable() {
				public void run() {
					((EditText)activity.findViewById(R.id.txtInfo)).setText(levelInfo);
				}
			});
		} else {
			queueUI(new Runnable() {
				public void run() {
					((EditText)activity.findViewById(R.id.txtInfo)).setText("");
				}
			});
		}
	}
	
	private int getBlockCount() {
		int c = 0;
		for(int i = 0; i < MAX_BLOCKS; i++) if(block[i] != null) c++;
		return c;
	}
	
	/**
	 * Opens the load screen for a result; loading itself happens in loadLevel, which reads from
	 * LevelFiles.
	 */
	private void goLoadLevel() {
		Intent intent = new Intent(activity, LoadActivity.class);
		activity.startActivityForResult(intent, Game.ACTIVITY_LOAD);
	}
	
	/**
	 * Each show and hide method below posts a message to the activity's handler instead of
	 * changing views directly from the scene.
	 */
	private void hideBlockSelect() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_BLOCK_SELECT);
	}
	
	private void hideCopy() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_COPY);
	}
	
	private void hideEditor() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_EDIT);
	}
	
	private void hideGravity() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_GRAVITY);
	}
	
	private void hideInfo() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_INFO);
	}
	
	private void hideRotate() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_ROTATE);
	}
	
	private void hideScale() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_SCALE);
	}
	
	private void hideTesting() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_TESTING);
	}
	
	private void hideTopBar() {
		topBarShowing = false;
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.HIDE_TOP_BAR);
	}
	
	/**
	 * Marks the selection by drawing it at 0.4 alpha and refreshes the position readout.
	 */
	private void highlightActive() {
		if(activeBlock == null) return;
		activeBlock.setAlpha(0.4f);
		updateXYText();
	}
	
	/**
	 * Replaces the level on the game loop queue: clears every slot, then fills slots from index 0
	 * with blocks built from LevelFiles.loadBlocks. levelInfo is set last because clearLevel sets
	 * it to null.
	 */
	public void loadLevel() {
		queueGame(new Runnable() {
			public void run() {
				Debug.print("LOADING.. CLEAR");
				clearLevel();
				Debug.print("CLEARED");
				for(int i = 0; i < LevelFiles.loadBlocks.length; i++) {
					block[i] = new Block(LevelFiles.loadBlocks[i]);
				}
				Debug.print("LOADED OVER");
				System.gc();
				toastShort("Loaded");
				levelInfo = LevelFiles.levelInfo;
			}
		});
	}
	
	/**
	 * Moves the selected block by a fixed offset (used by the fine step buttons and the
	 * trackball), keeping its centre inside the same bounds as dragBlock.
	 */
	private void moveBlock(float x, float y) {
		float newX = activeBlock.getX() + x;
		float newY = activeBlock.getY() + y;
		float newXC = newX + activeBlock.getWidth() / 2;
		float newYC = newY + activeBlock.getHeight() / 2;
		if(newXC < MIN_X) newX = MIN_X - activeBlock.getWidth() / 2;
		if(newXC > MAX_X) newX = MAX_X - activeBlock.getWidth() / 2;
		if(newYC < 0) newY = -activeBlock.getHeight() / 2;
		if(newYC > Game.HEIGHT) newY = Game.HEIGHT - activeBlock.getHeight() / 2;
		activeBlock.setXY(newX, newY);
		updateXYText();
	}
	
	/**
	 * Handles every editor button, with a short vibration for each press. Colour buttons add a
	 * block in new-block mode or recolour the selection in colour mode; gravity buttons only act
	 * in gravity mode and then go back to the selection; fine moves only work while a block is
	 * selected.
	 */
	public void onClick(int id) {
		Vibrator.vibrate(100);
		switch(id) {
		case R.id.btnRed:
		case R.id.btnLightRed:
		case R.id.btnGreen:
		case R.id.btnBlue:
		case R.id.btnRedCircle:
		case R.id.btnLightRedCircle:
		case R.id.btnGreenCircle:
		case R.id.btnBlueCircle:
			if(mode == MODE_NEW) {
				addBlock(id);
			} else if(mode == MODE_COLOUR) {
				setColor(id);
			}
			break;
		case R.id.btnGravityF:
			// Free gravity is refused for red blocks, in line with addBlock and setColor.
			if(mode == MODE_GRAVITY && activeBlock.type != Block.RED) {
				setGravity(NONE);
				setMode(MODE_SELECTED);
			}
			break;
		case R.id.btnGravityL:
			if(mode == MODE_GRAVITY) {
				setGravity(LEFT);
				setMode(MODE_SELECTED);
			}
			break;
		case R.id.btnGravityU:
			if(mode == MODE_GRAVITY) {
				setGravity(UP);
				setMode(MODE_SELECTED);
			}
			break;
		case R.id.btnGravityR:
			if(mode == MODE_GRAVITY) {
				setGravity(RIGHT);
				setMode(MODE_SELECTED);
			}
			break;
		case R.id.btnGravityD:
			if(mode == MODE_GRAVITY) {
				setGravity(DOWN);
				setMode(MODE_SELECTED);
			}
			break;
		case R.id.btnXDecLeft:
		case R.id.btnXDecRight:
			if(mode == MODE_SELECTED) {
				moveBlock(-FINE_STEP, 0);
			}
			break;
		case R.id.btnXIncLeft:
		case R.id.btnXIncRight:
			if(mode == MODE_SELECTED) {
				moveBlock(FINE_STEP, 0);
			}
			break;
		case R.id.btnYDecLeft:
		case R.id.btnYDecRight:
			if(mode == MODE_SELECTED) {
				moveBlock(0, -FINE_STEP);
			}
			break;
		case R.id.btnYIncLeft:
		case R.id.btnYIncRight:
			if(mode == MODE_SELECTED) {
				moveBlock(0, FINE_STEP);
			}
			break;
		case R.id.btnColourLeft:
		case R.id.btnColourRight:
			setMode(MODE_COLOUR);
			break;
		case R.id.btnGravityLeft:
		case R.id.btnGravityRight:
			setMode(MODE_GRAVITY);
			break;
		case R.id.btnDeleteLeft:
		case R.id.btnDeleteRight:
			confirmDelete();
			break;
		// Steps rotation by 15 degrees and wraps it into [0, 180): rotating down from 0 gives -15,
		// and -15 % 180 is -15 in Java, so adding 180 gives 165.
		case R.id.btnRotateDown:
			if(mode == MODE_ROTATE && activeBlock != null) {
				activeBlock.rotate(-ROTATION_STEP);
				float newAngle = activeBlock.getRotation() % ANGLE_MOD;
				if(newAngle < 0) newAngle += ANGLE_MOD;
				activeBlock.setRotation(newAngle);
				updateAngle();
			}
			break;
		case R.id.btnRotateUp:
			if(mode == MODE_ROTATE && activeBlock != null) {
				activeBlock.rotate(ROTATION_STEP);
				float newAngle = activeBlock.getRotation() % ANGLE_MOD;
				if(newAngle < 0) newAngle += ANGLE_MOD;
				activeBlock.setRotation(newAngle);
				updateAngle();
			}
			break;
		case R.id.btnShrinkWidth:
			changeScale(-SIZE_STEP, 0);
			break;
		case R.id.btnShrinkHeight:
			changeScale(0, -SIZE_STEP);
			break;
		case R.id.btnGrowWidth:
			changeScale(SIZE_STEP, 0);
			break;
		case R.id.btnGrowHeight:
			changeScale(0, SIZE_STEP);
			break;
		// Goes through MODE_NONE first so that any selection is cleared and the idle panels are
		// reset before the block picker opens.
		case R.id.btnNew:
			setMode(MODE_NONE);
			setMode(MODE_NEW);
			break;
		case R.id.btnScale:
			if(mode != MODE_NONE) {
				setMode(MODE_SCALE);
			}
			break;
		case R.id.btnRotate:
			if(mode != MODE_NONE) {
				setRotate();
			}
			break;
		case R.id.btnCopy:
			setMode(MODE_COPY);
			break;
		case R.id.btnTest:
			// The test is started on the game loop queue, so turning physics on does not happen on
			// the thread that handled the click.
			queueGame(new Runnable() {
				public void run() {
					startTest();
				}
			});
			break;
		}
	}
	
	/**
	 * Runs every frame. During a test it removes the block queued for destruction, checks
	 * share-test win or loss, then applies each block's own gravity; outside a test it only
	 * handles a test start that has been flagged for this loop.
	 */
	public void onGameLoop() {
		if(mode == MODE_TEST) {
			if(endTestNextLoop) {
				endTestNextLoop = false;
				endTest();
				// Returns straight away after ending a test so that blocks that have just been
				// reset get no gravity in the same loop.
				return;
			}
			if(destroyBlock != null) {
				destroyBlock.flagRemoved();
				destroyBlock = null;
			}
			checkOver();
			for(int i = 0; i < MAX_BLOCKS; i++) {
				if(block[i] != null) {
					block[i].applyGravity();
				}
			}
		} else {
			if(startTestNextLoop) {
				startTestNextLoop = false;
				startTest();
				return;
			}
		}
	}
	
	/**
	 * Back steps out of the current mode: sub-panels return to the selection, selection and
	 * new-block mode return to idle, a test is ended on the game queue, info mode saves the text
	 * first, and from idle it asks whether to quit. The centre key or search key toggles the top
	 * bar, but only when idle.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {    
		if(keycode == KeyEvent.KEYCODE_BACK) {
			if(mode == MODE_NEW) {
				setMode(MODE_NONE);
				return true;
			} else if(mode == MODE_TEST) {
				queueGame(new Runnable() {
					public void run() {
						endTest();
						setMode(MODE_NONE);
					}
				});
				return true;
			} else if(mode == MODE_SELECTED) {
				setMode(MODE_NONE);
				return true;
			} else if(mode == MODE_COLOUR) {
				setMode(MODE_SELECTED);
				return true;
			} else if(mode == MODE_GRAVITY) {
				setMode(MODE_SELECTED);
				return true;
			} else if(mode == MODE_ROTATE) {
				setMode(MODE_SELECTED);
				return true;
			} else if(mode == MODE_SCALE || mode == MODE_MULTI_SCALE) {
				setMode(MODE_SELECTED);
				return true;
			} else if(mode == MODE_COPY) {
				setMode(MODE_NONE);
				return true;
			} else if(mode == MODE_INFO) {
				saveInfo();
				setMode(MODE_NONE);
				return true;
			} else {
				quit();
				return true;
			}
		}
		if(keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_SEARCH) {
			if(mode == MODE_NONE) {
				if(topBarShowing == false) {
					showTopBar();
				} else {
					hideTopBar();
				}
			}
		}
		return false;
	}
	
	public void onPause() {
		
	}
	
	/**
	 * Builds the scene once it is ready: physics world, clear colour, block array and bounds, idle
	 * panels, then the view window. The two translucent black sprites shade areas on the left and
	 * right of the view.
	 */
	public void onReady() {
		createPhysics();
		createBackground();
		prepareLevel();
		setMode(MODE_NONE);
		prepareWindow();
		Sprite tmpSprite = new Sprite(-5, 0, 5.8f, 5);
		tmpSprite.setRGBA(0, 0, 0, 0.3f);
		add(tmpSprite);
		tmpSprite = new Sprite(7.2f, 0, 5, 5);
		tmpSprite.setRGBA(0, 0, 0, 0.3f);
		add(tmpSprite);
	}
	
	/**
	 * The window is one game screen in size, centred at (4, 2.4); the interface layer ignores it
	 * so its sprites are not moved with the view.
	 */
	private void prepareWindow() {
		window = new Window(0, 0, Game.WIDTH, Game.HEIGHT);
		window.centre(4f, 2.4f);
		setWindow(window);
		getLayer(Layer.INTERFACE).ignoreWindow();
	}
	
	public void onResume() {
		
	}
	
	/**
	 * Touch on a drawn shape. When idle, touching a block selects it, may move the edit panel, and
	 * starts a position drag. When selected, a one-finger touch on the same block starts a drag;
	 * in rotate mode it starts an angle drag; in a test it queues a destructable block for
	 * removal; in copy mode it copies the block that was touched.
	 */
	public void onTouchDown(Drawable shape, float x, float y, int source, int pointers, int pointer) {
		Debug.print("Touched");
		if(mode == MODE_NONE && shape instanceof Block) {
			checkEditorPosition(x);
			selectBlock((Block)shape);
			draggingBlockPosition = true;
			startDragX = activeBlock.getX();
			startDragY = activeBlock.getY();
			startDragTouchX = x; 
			startDragTouchY = y;
		} else {
			if(mode == MODE_SELECTED && shape == activeBlock && pointers == 1) {
				draggingBlockPosition = true;
				startDragX = activeBlock.getX();
				startDragY = activeBlock.getY();
				startDragTouchX = x;
				startDragTouchY = y;
			}
			if(mode == MODE_ROTATE && shape == activeBlock) {
				draggingBlockAngle = true;
				startDragAngle = activeBlock.getRotation();
				startDragTouchX = x;
			}
			if(mode == MODE_TEST && shape instanceof Block) {
				Block block = (Block)shape;
				if(block.isDestructable()) {
					destroyBlock = block;
					return;
				}
			}
			if(mode == MODE_COPY && shape instanceof Block) {
				activeBlock = (Block)shape;
				copyBlock();
			}
		}
	}
	
	/**
	 * Touch on the scene itself, not on a shape. While selected, a second finger starts a pinch
	 * scale and a single finger records pointer 1; a touch further than 1.3 units from the block
	 * deselects it, and a nearer one starts a drag. In rotate mode a near touch starts an angle
	 * drag and a far one goes back to the selection.
	 */
	public void onTouchDown(float x, float y, int source, int pointers, int pointer) {
		if(mode == MODE_SELECTED) {
			if(pointers == 2) {
				Debug.print("pointercount = 2, started multi drag");
				draggingBlockPosition = false;
				multiDragScale = true;
				// The first finger is stored as pointer 1 by the single-touch branch, so here
				// pointer 1 is normally taken and the new finger becomes pointer 2; if it was
				// cleared, this finger becomes pointer 1.
				if(multiDragPointer1 == -1) {
					Debug.print("#### 1");
					multiDragPointer1 = pointer;
				} else {
					Debug.print("#### 2");
					multiDragPointer2 = pointer;
				}
				if(multiDragPointer1 == pointer) {
					multiDragStartX1 = x;
					multiDragStartY1 = y;
					multiDragEndX1 = x;
					multiDragEndY1 = y;
				}
				if(multiDragPointer2 == pointer) {
					multiDragStartX2 = x;
					multiDragStartY2 = y;
					multiDragEndX2 = x;
					multiDragEndY2 = y;
				}
				// Size and centre at the start of the pinch, which doMultiTouchScale measures all
				// changes from.
				multiDragStartWidth = activeBlock.getWidth();
				multiDragStartHeight = activeBlock.getHeight();
				startDragX = activeBlock.getX() + (activeBlock.getWidth() / 2);
				startDragY = activeBlock.getY() + (activeBlock.getHeight() / 2);
				setMode(MODE_MULTI_SCALE);
				return;
			} else {
				multiDragPointer1 = pointer;
				multiDragStartX1 = x;
				multiDragStartY1 = y;
				multiDragEndX1 = x;
				multiDragEndY1 = y;
			}
			if(activeBlock == null) return;
			if(!MathHelper.pointInShape(x, y, activeBlock)) {
				if(MathHelper.distanceToShape(x, y, activeBlock) > MIN_DESELECT_DISTANCE) {
					setMode(MODE_NONE);
				} else {
					draggingBlockPosition = true;
					startDragX = activeBlock.getX();
					startDragY = activeBlock.getY();
					startDragTouchX = x;
					startDragTouchY = y;
				}
			}
		}
		if(mode == MODE_ROTATE) {
			if(activeBlock == null) return;
			if(MathHelper.distanceToShape(x, y, activeBlock) < MIN_DESELECT_DISTANCE) {
				draggingBlockAngle = true;
				startDragAngle = activeBlock.getRotation();
				startDragTouchX = x;
			} else {
				setMode(MODE_SELECTED);
			}
		}
		// In a test a touch destroys the first visible destructable block that contains it, or
		// else the nearest one if it lies within MIN_DISTANCE. Example: with MIN_DISTANCE 0.17, a
		// block 0.1 away is destroyed and one 0.3 away is not.
		if(mode == MODE_TEST) {
			float closest = 9999f;
			int closestBlock = NONE;
			for(int i = 0; i < block.length; i++) {
				if(block[i] == null) continue;
				if(!block[i].isVisible()) continue;
				if(!block[i].isDestructable()) continue;
				if(MathHelper.pointInShape(x, y, block[i])) {
					closest = 0;
					closestBlock = i;
					break;
				}
				float distance = MathHelper.distanceToShape(x, y, block[i]);
				if(distance < closest) {
					closest = distance;
					closestBlock = i;
				}
			}
			Debug.print("You are " + closest + " from " + closestBlock);
			if(closestBlock != NONE) {
				if(closest <= MIN_DISTANCE) {
					destroyBlock = block[closestBlock];
				}
			}
		}
	}
	
	/**
	 * Touch movement. A pinch updates the end point of whichever finger moved and rescales; a
	 * one-finger drag moves the block and may move the edit panel; an angle drag rotates.
	 */
	public void onTouchMove(float x, float y, int source, int pointers, int pointer) {
		if(mode == MODE_MULTI_SCALE && multiDragScale && pointers == 2) {
			if(pointer == multiDragPointer1) {
				multiDragEndX1 = x;
				multiDragEndY1 = y;
			}
			if(pointer == multiDragPointer2) {
				multiDragEndX2 = x;
				multiDragEndY2 = y;
			}
			doMultiTouchScale();
			return;
		}
		if(mode == MODE_SELECTED) {
			// Pointer 1's position is tracked during single-finger movement so it is current if a
			// second finger starts a pinch.
			multiDragStartX1 = x;
			multiDragStartY1 = y;
			multiDragEndX1 = x;
			multiDragEndY1 = y;
			if(draggingBlockPosition) {
				dragBlock(x, y);
				checkEditorPosition(x);
			}
		}
		if(mode == MODE_ROTATE) {
			if(draggingBlockAngle) {
				rotateBlock(x);
			}
		}
	}
	
	/**
	 * Lifting any finger ends every drag and frees both pinch pointer slots; a pinch drops back to
	 * the plain selection mode.
	 */
	public void onTouchUp(float x, float y, int source, int pointers, int pointer) {
		if(mode == MODE_SELECTED || mode == MODE_MULTI_SCALE) {
			draggingBlockPosition = false;
			multiDragScale = false;
			multiDragPointer1 = -1;
			multiDragPointer2 = -1;
			if(mode == MODE_MULTI_SCALE) setMode(MODE_SELECTED);
		}
		if(mode == MODE_ROTATE) {
			draggingBlockAngle = false;
		}
	}
	
	/**
	 * Trackball input. When idle every block moves one fine step in the ball's direction, panning
	 * the whole layout; when a block is selected only it moves, and the edit panel side is checked
	 * against its centre; in rotate mode the angle changes by 1 degree, wrapped into [0, 180).
	 */
	public boolean onTrackballEvent(float x, float y, int source) {
		if(mode == MODE_NONE) {
			for(int i = 0; i < MAX_BLOCKS; i++) {
				if(block[i] == null) continue;
				if(x > 0) block[i].move(FINE_STEP, 0);
				if(x < 0) block[i].move(-FINE_STEP, 0);
				if(y > 0) block[i].move(0, FINE_STEP);
				if(y < 0) block[i].move(0, -FINE_STEP);	
			}
		}
		if(mode == MODE_SELECTED && activeBlock != null) {
			float addx = 0;
			float addy = 0;
			if(x < 0) addx = -FINE_STEP;
			else if(x > 0) addx = FINE_STEP;
			if(y < 0) addy = -FINE_STEP;
			else if(y > 0) addy = FINE_STEP;
			if(addx != 0 || addy != 0) {
				moveBlock(addx, addy);
				checkEditorPosition(activeBlock.getX() + activeBlock.getWidth() / 2);
			}
		}
		if(mode == MODE_ROTATE && activeBlock != null) {
			if(x > 0 || y > 0) {
				float newAngle = activeBlock.getRotation() - 1;
				newAngle = newAngle % ANGLE_MOD;
				if(newAngle < 0) newAngle += ANGLE_MOD;
				activeBlock.setRotation(newAngle);
				updateAngle();
			} else if (x < 0 || y < 0) {
				float newAngle = activeBlock.getRotation() + 1;
				newAngle = newAngle % ANGLE_MOD;
				if(newAngle < 0) newAngle += ANGLE_MOD;
				activeBlock.setRotation(newAngle);
				updateAngle();
			}
		}
		return false;
	}
	
	/**
	 * Makes a fresh empty block array and derives the centre bounds and cutoffs. Example: if
	 * Game.WIDTH were 8, MIN_X = 0.4, MAX_X = 7.6, leftCutoff = 2.9 and rightCutoff = 5.1.
	 */
	private void prepareLevel() {
		block = new Block[MAX_BLOCKS];
		MIN_X = (Game.WIDTH - 7.2f) / 2;
		MAX_X = MIN_X + 7.2f;
		leftCutoff = MIN_X + 2.5f;
		rightCutoff = MAX_X - 2.5f;
	}
	
	/**
	 * The quit confirmation is built on the UI thread because onKeyDown may not run there.
	 */
	private void quit() {
		queueUI(new Runnable() {
			public void run() {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setMessage("Are you sure you want to quit?\n\nAny unsaved changes will be lost").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			Rokon.getActivity().finish();
		    		}
		    	}).setNegativeButton("No", new DialogInterface.OnClickListener() {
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
	 * Sets the angle from the horizontal distance the finger has moved since the drag began, at
	 * 100 degrees per unit, rounded to a whole degree: moving 0.3 units right from a start of 170
	 * gives 200, which wraps to 20.
	 */
	private void rotateBlock(float x) {
		float difference = Math.round((x - startDragTouchX)*100);
		float newAngle = startDragAngle+difference;
		newAngle = newAngle % ANGLE_MOD;
		if(newAngle < 0) newAngle += ANGLE_MOD;
		activeBlock.setRotation(newAngle % ANGLE_MOD);
		updateAngle();
	}
	
	/**
	 * Reads the info box and stores trimmed text, or null when nothing but whitespace was entered.
	 */
	private void saveInfo() {
		String str = ((EditText)activity.findViewById(R.id.txtInfo)).getText().toString().trim();
		if(str.length() < 1) {
			levelInfo = null;
		} else {
			levelInfo = str;
		}
	}
	
	/**
	 * Switches to selection mode first, then moves the highlight from the old block to the new one
	 * and vibrates briefly. setMode(MODE_SELECTED) does not clear activeBlock, so the old block's
	 * alpha can still be restored here.
	 */
	public void selectBlock(Block block) {
		setMode(MODE_SELECTED);
		if(activeBlock != null) {
			activeBlock.setAlpha(1);
		}
		activeBlock = block;
		highlightActive();
		Vibrator.vibrate(50);
	}
	
	/**
	 * Changes the selected block's colour and shape in place and goes back to the selection.
	 * Choosing a red shape also gives it a direction if its gravity is free, because red blocks do
	 * not keep free gravity.
	 */
	private void setColor(int id) {
		if(activeBlock == null) return;
		switch(id) {
		case R.id.btnRed:
			activeBlock.type = Block.RED;
			activeBlock.circular = false;
			if(newBlockGravityDirection == NONE) newBlockGravityDirection = DOWN;
			if(activeBlock.gravityDirection == NONE) activeBlock.gravityDirection = newBlockGravityDirection;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		case R.id.btnLightRed:
			activeBlock.type = Block.LIGHT_RED;
			activeBlock.circular = false;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		case R.id.btnGreen:
			activeBlock.type = Block.GREEN;
			activeBlock.circular = false;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		case R.id.btnBlue:
			activeBlock.type = Block.BLUE;
			activeBlock.circular = false;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		case R.id.btnRedCircle:
			activeBlock.type = Block.RED;
			activeBlock.circular = true;
			if(newBlockGravityDirection == NONE) newBlockGravityDirection = DOWN;
			if(activeBlock.gravityDirection == NONE) activeBlock.gravityDirection = newBlockGravityDirection;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		case R.id.btnLightRedCircle:
			activeBlock.circular = true;
			activeBlock.type = Block.LIGHT_RED;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		case R.id.btnGreenCircle:
			activeBlock.type = Block.GREEN;
			activeBlock.circular = true;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		case R.id.btnBlueCircle:
			activeBlock.type = Block.BLUE;
			activeBlock.circular = true;
			activeBlock.updateSprite();
			setMode(MODE_SELECTED);
			break;
		}
	}
	
	/**
	 * Sets gravity on the selected block and remembers it as the default for new blocks; with no
	 * selection nothing changes, not even the default.
	 */
	private void setGravity(int direction) {
		if(activeBlock != null) {
			activeBlock.gravityDirection = direction;
			newBlockGravityDirection = direction;
			activeBlock.updateSprite();
		}
	}
	
	/**
	 * Stores the mode, then posts show and hide messages so that only the panels for that mode
	 * stay visible. Idle, new block, test, copy and info also clear the selection; selection,
	 * rotate, colour, gravity and scale keep it, since those modes edit it.
	 */
	private void setMode(int mode) {
		this.mode = mode;
		switch(mode) {
		case MODE_NONE:
			showTopBar();
			hideBlockSelect();
			hideTesting();
			hideEditor();
			unselectBlock();
			hideGravity();
			hideRotate();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_SELECTED:
			showTopBar();
			hideBlockSelect();
			hideTesting();
			showEditor();
			hideGravity();
			hideRotate();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_ROTATE:
			showTopBar();
			hideBlockSelect();
			hideTesting();
			hideEditor();
			showRotate();
			hideGravity();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_NEW:
			hideTopBar();
			showBlockSelect();
			hideTesting();
			hideEditor();
			unselectBlock();
			hideGravity();
			hideRotate();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_COLOUR:
			hideTopBar();
			showBlockSelect();
			hideTesting();
			hideEditor();
			hideGravity();
			hideRotate();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_TEST:
			hideTopBar();
			hideBlockSelect();
			showTesting();
			hideEditor();
			unselectBlock();
			hideGravity();
			hideRotate();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_GRAVITY:
			hideTopBar();
			hideBlockSelect();
			hideTesting();
			hideEditor();
			showGravity();
			hideRotate();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_MULTI_SCALE:
			hideTopBar();
			hideBlockSelect();
			hideTesting();
			hideEditor();
			hideRotate();
			hideGravity();
			hideScale();
			hideCopy();
			hideInfo();
			break;
		case MODE_SCALE:
			hideTopBar();
			hideBlockSelect();
			hideTesting();
			hideEditor();
			showScale();
			hideRotate();
			hideCopy();
			hideInfo();
			break;
		case MODE_COPY:
			unselectBlock();
			hideTopBar();
			hideBlockSelect();
			hideTesting();
			hideEditor();
			hideScale();
			hideRotate();
			showCopy();
			hideInfo();
			break;  
		case MODE_INFO:
			unselectBlock();
			hideTopBar();
			hideBlockSelect();
			hideTesting();
			hideEditor();
			hideScale();
			hideRotate();
			hideCopy();
			showInfo();
			break;
		}
	}
	
	private void setRotate() {
		setMode(MODE_ROTATE);
	}
	
	private void showBlockSelect() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_BLOCK_SELECT);
	}
	
	private void showCopy() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_COPY);
	}
	
	/**
	 * Shows whichever side of the edit panel checkEditorPosition chose last.
	 */
	private void showEditor() {
		if(editorPosition == EDITOR_LEFT) showLeftEdit();
		else showRightEdit();
	}
	
	private void showGravity() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_GRAVITY);
	}
	
	private void showInfo() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_INFO);
	}
	
	private void showLeftEdit() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_LEFT_EDIT);
	}
	
	private void showRightEdit() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_RIGHT_EDIT);
	}
	
	private void showRotate() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_ROTATE);
	}
	
	private void showScale() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_SCALE);
	}
	
	private void showTesting() {
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_TESTING);
	}
	
	private void showTopBar() {
		topBarShowing = true;
		((EditorActivity)activity).handler.sendEmptyMessage(EditorActivity.SHOW_TOP_BAR);
	}
	
	/**
	 * Switches each block to physics and enters test mode as a plain test, so checkOver does
	 * nothing for it.
	 */
	private void startTest() {
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] == null) continue;
			block[i].usePhysics();
		}
		isShareTest = false;
		setMode(MODE_TEST);
	}
	
	/**
	 * Starts a share test on the game queue, but not while a test is already running and only if
	 * the level has at least one green or red block. The win flags are reset so an old result
	 * cannot count.
	 */
	public void startShare() {
		if(mode == MODE_TEST) return;
		int greenAndRedBlocks = 0;
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] == null) continue;
			if(block[i].type == Block.GREEN || block[i].type == Block.RED) {
				greenAndRedBlocks++;
			}
		}
		if(greenAndRedBlocks == 0) {
			toastShort("You must have atleast 1 green or red block");
		} else {
			toastShort("Before sharing your level, you must prove it is beatable");
			queueGame(new Runnable() {
				public void run() {
					for(int i = 0; i < MAX_BLOCKS; i++) {
						if(block[i] == null) continue;
						block[i].usePhysics();
					}
					passedShareTest = false;
					isShareTest = true;
					thinkWeveWon = false;
					setMode(MODE_TEST);
				}
			});
		}
	}
	
	/**
	 * Restores full alpha and drops the reference; does nothing when no block is selected.
	 */
	private void unselectBlock() {
		if(activeBlock != null) {
			activeBlock.setAlpha(1f);
			activeBlock = null;
		}
	}
	
	private void updateAngle() {
		if(activeBlock == null) return;
		queueUI(new Runnable() {
			public void run() {
				TextView tv = (TextView)activity.findViewById(R.id.txtAngle);
				tv.setText(String.valueOf(Math.round(activeBlock.getRotation())) + DEGREES);
			}
		});
	}
	
	/**
	 * Shows the selected block's centre in hundredths: x is measured from MIN_X, so a centre 1.25
	 * units to its right reads 125. The strings are built before queuing, so they hold the
	 * position at the time of the call; each view is checked for null before it is set.
	 */
	private void updateXYText() {
		final String x = String.valueOf(Math.round((activeBlock.getX() + activeBlock.getWidth() / 2 - MIN_X) * 100));
		final String y = String.valueOf(Math.round((activeBlock.getY() + activeBlock.getHeight() / 2) * 100));
		queueUI(new Runnable() {
			public void run() {
				TextView tv = (TextView)activity.findViewById(R.id.txtXLeft);
				if(tv != null) {
					tv.setText(x);
				}
				tv = (TextView)activity.findViewById(R.id.txtXRight);
				if(tv != null) {
					tv.setText(x);
				}
				tv = (TextView)activity.findViewById(R.id.txtYLeft);
				if(tv != null) {
					tv.setText(y);
				}
				tv = (TextView)activity.findViewById(R.id.txtYRight);
				if(tv != null) {
					tv.setText(y);
				}
			}
		});
	}
	
	/**
	 * Share tests only. A green block leaving the game loses at once. Winning needs every red and
	 * light red block off the screen and every green and other block that is still in play at
	 * rest; any failure resets the pending win. The conditions must then hold for long enough to
	 * pass winGame's confirmation.
	 */
	private void  checkOver() {
		if(!isShareTest) return;
		boolean activityOnScreen = false;
		boolean redOnScreen = false;
		for(int i = 0; i < MAX_BLOCKS; i++) {
			if(block[i] == null) continue;
			if(!block[i].active) continue;
			if(block[i].type == Block.GREEN) {
				if(!block[i].blockInGame()) {
					loseGame();
					return;
				}
				if(!block[i].isResting()) {
					activityOnScreen = true;
					notWonYet();
				}
			} else if(block[i].type == Block.RED || block[i].type == Block.LIGHT_RED) {
				if(block[i].blockInGame()) {
					redOnScreen = true;
					notWonYet();
				}
			} else {
				if(block[i].isResting() || !block[i].blockInGame()) {
				} else {
					activityOnScreen = true;
					notWonYet();
				}
			}
		}
		if(!redOnScreen && !activityOnScreen) {
			winGame();
		}
	}
	
	private void loseGame() {
		endTest();
		setMode(MODE_NONE);
		toastShort("You lost the level, you must beat it before sharing");
	}
	
	/**
	 * The first call only records the tick count; later calls confirm the win once the tick count
	 * is more than 1000 past that. notWonYet resets the wait whenever a condition fails in
	 * between.
	 */
	private void winGame() {
		if(thinkWeveWon == false) {
			Debug.print("I think you've won, let's wait a second..");
			thinkWeveWon = true;
			confirmOverStart = Time.getLoopTicks();
		} else {
			if(thinkWeveWon) {
				if(Time.getDrawTicks() > confirmOverStart + 1000) {
					Debug.print("Nothings gone wrong, you must have won!");
					wonGame();
				}
			}
		}
	}
	
	private void notWonYet() {
		thinkWeveWon = false;
	}
	
	/**
	 * Ends the test, then asks on the UI thread whether to share. Yes serialises the current block
	 * array through LevelFiles and starts the share activity with it under the "data" extra; No
	 * only shows a toast saying the level must be beaten again.
	 */
	private void wonGame() {
		endTest();
		setMode(MODE_NONE);
		queueUI(new Runnable() {
			public void run() {
				AlertDialog alert = new AlertDialog.Builder(activity).create();
				alert.setTitle("Share your level");
				alert.setMessage("You beat your level, would you like to share it with the rest of the world?");
				alert.setButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(activity, "You must beat the level again if you want to share it", Toast.LENGTH_SHORT).show();
					}
				});
				alert.setButton2("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String data = LevelFiles.getLevelData(block);
						Intent intent = new Intent(activity, LevelShareActivity.class);
						intent.putExtra("data", data);
						activity.startActivity(intent);
					}
				});
				alert.show();
			}
		});
	}
}
