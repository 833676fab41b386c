/*
 * Runs the level editor screen on the Rokon engine. onCreate builds the handler, the EditorScene,
 * the engine, the base layout and the slide animations, and onLoadComplete loads textures and
 * activates the scene. Panels change only through handler messages: a SHOW code inflates its
 * layout into a container when it is absent and slides it in, and most HIDE codes start an out
 * animation whose end, seen in onAnimationEnd, removes the panel. Buttons registered through
 * listenForClick report to onClick, which passes the view id to the EditorScene in Game.scene.
 * Menu items route clearing, loading, saving and sharing through that scene.
 */
package com.telrora.drop_block_demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrora.drop_block_demo.block.Block;
import com.telrora.drop_block_demo.block.BlockDef;
import com.telrora.drop_block_demo.classes.LevelFiles;
import com.telrora.drop_block_demo.classes.Textures;
import com.telrora.rokon.Debug;
import com.telrora.rokon.RokonActivity;

public class EditorActivity extends RokonActivity implements Animation.AnimationListener, View.OnClickListener {

	/**
	 * Message codes read from msg.what by the handler; they must stay distinct because each is a
	 * switch case. Left and right edit have no HIDE code of their own, since HIDE_EDIT removes
	 * both panels together.
	 */
	public static final int SHOW_TOP_BAR = 1;
	public static final int HIDE_TOP_BAR = 2;
	public static final int SHOW_BLOCK_SELECT = 3;
	public static final int HIDE_BLOCK_SELECT = 4;
	public static final int SHOW_TESTING = 5;
	public static final int HIDE_TESTING = 6;
	public static final int SHOW_LEFT_EDIT = 7;
	public static final int SHOW_RIGHT_EDIT = 9;
	public static final int SHOW_EDIT = 11;
	public static final int HIDE_EDIT = 12;
	public static final int SHOW_GRAVITY = 13;
	public static final int HIDE_GRAVITY = 14;
	public static final int SHOW_ROTATE = 15;
	public static final int HIDE_ROTATE = 16;
	public static final int SHOW_SCALE = 17;
	public static final int HIDE_SCALE = 18;
	public static final int SHOW_COPY = 19;
	public static final int HIDE_COPY = 20;
	public static final int SHOW_INFO = 21;
	public static final int HIDE_INFO = 22;
	
	/**
	 * Built once in createAnimations and then reused. Only the Out animations get this activity as
	 * listener, so only their ends reach onAnimationEnd. rightIn is shared by the testing and copy
	 * panels, and bottomIn by the gravity, rotate and scale panels.
	 */
	private Animation topBarIn;
	private Animation topBarOut;
	private Animation blockSelectIn;
	private Animation blockSelectOut;
	private Animation rightIn;
	private Animation testingOut;
	private Animation bottomIn;
	private Animation gravityOut;
	private Animation rotateOut;
	private Animation scaleOut;
	private Animation copyOut;

    /**
     * Public so other code can post the SHOW and HIDE codes; it is null until createHandler runs
     * in onCreate. As a no-argument Handler it delivers messages one at a time, in posting order,
     * on the looper of the thread that created it.
     */
    public Handler handler;
    /**
     * Internal Handlers
     */
    private void createHandler(){
		handler = new Handler(){
			
			/**
			 * Handles messages
			 * All requests for state changes to the interface should go through here 
			 */
			public void handleMessage(Message msg) {
			    // Codes not listed here match no case and are ignored.
			    switch (msg.what) {
			    
			    /** Show the top bar and begin the animation */
			    case SHOW_TOP_BAR: { 
			    	// The presence check makes a repeated SHOW a no-op. It also means a SHOW sent
			    	// during the 250 ms hide animation is ignored, because the bar is removed only
			    	// when that animation ends.
			    	View tb = findViewById(R.id.layoutTopBar);
			    	if (tb == null){
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		// Inflating with a non-null root attaches the layout to that container and
			    		// returns the container itself, so the slide-in below runs on the
			    		// container view.
			    		View view = inflater.inflate(R.layout.editor_top_bar, (LinearLayout)findViewById(R.id.layoutTopBarContainer));
			    		view.startAnimation(topBarIn);
			    		// The buttons exist only after inflation, so listeners are registered
			    		// here, and again each time the bar is re-inflated after removal.
			    		listenForClick(R.id.btnRotate);
			    		listenForClick(R.id.btnScale);
			    		listenForClick(R.id.btnNew);
			    		listenForClick(R.id.btnTest);
			    		listenForClick(R.id.btnCopy);
			    	}
			        break;
			        
			    /** Hide the top bar and begin the animation - bar will remove itself following animation */
			    } case HIDE_TOP_BAR: { 
			    	// The bar stays attached until topBarOut ends; onAnimationEnd then removes it
			    	// from its container.
			    	View tb = findViewById(R.id.layoutTopBar);
			    	if (tb != null)
			    		tb.startAnimation(topBarOut);
			        break;
			        
			    /** Show block select interface */
			    } case SHOW_BLOCK_SELECT: {
			    	// Same pattern as the top bar: it inflates only when absent, slides in from
			    	// the left and wires the eight block buttons.
			    	View tb = findViewById(R.id.layoutBlockSelect);
			    	if (tb == null){		    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		View view = inflater.inflate(R.layout.editor_block_select, (LinearLayout)findViewById(R.id.layoutBlockSelectContainer));
			    		view.startAnimation(blockSelectIn);
			    		listenForClick(R.id.btnLightRed);
			    		listenForClick(R.id.btnRed);
			    		listenForClick(R.id.btnBlue);
			    		listenForClick(R.id.btnGreen);
			    		listenForClick(R.id.btnLightRedCircle);
			    		listenForClick(R.id.btnRedCircle);
			    		listenForClick(R.id.btnBlueCircle);
			    		listenForClick(R.id.btnGreenCircle);
			    	}
			        break;
			        
			    /** Hide block select interface */
			    } case HIDE_BLOCK_SELECT: {
			    	View tb = findViewById(R.id.layoutBlockSelect);
			    	if (tb != null)
			    		tb.startAnimation(blockSelectOut);
			        break;
			        
			    /** Show testing interface */
			    } case SHOW_TESTING: {
			    	View tb = findViewById(R.id.layoutTesting);
			    	if (tb == null){		    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		View view = inflater.inflate(R.layout.editor_testing, (LinearLayout)findViewById(R.id.layoutTestingContainer));
			    		// The testing panel reuses rightIn and registers no buttons here.
			    		view.startAnimation(rightIn);
			    	}
			    	break;
			    	
			    /** Hide testing interface */
			    } case HIDE_TESTING: {
			    	View tb = findViewById(R.id.layoutTesting);
			    	if (tb != null)
			    		tb.startAnimation(testingOut);
			        break;
			    
			    /** Show editing for left block */
			    } case SHOW_LEFT_EDIT: {
			    	// When the edit panels are missing, two messages are queued. SHOW_EDIT
			    	// inflates both panels first, then this code runs again, finds the left panel
			    	// and takes the else branch. For example, a first SHOW_LEFT_EDIT with nothing
			    	// shown leads to SHOW_EDIT adding left and right, and then SHOW_LEFT_EDIT
			    	// makes left VISIBLE and right INVISIBLE.
			    	View left = findViewById(R.id.layoutEditLeft);
			    	if (left == null){
			    		handler.sendEmptyMessage(SHOW_EDIT);
			    		handler.sendEmptyMessage(SHOW_LEFT_EDIT);
			    	} else {
			    		// Both panels stay attached and only their visibility is toggled.
			    		// INVISIBLE rather than GONE keeps the hidden panel's layout space.
			    		left.setVisibility(View.VISIBLE);
				    	
				    	View right = findViewById(R.id.layoutEditRight);
				    	if (right != null){
						    right.setVisibility(View.INVISIBLE);
				    	}
		    		}
			        break;
			        
			    /** Show editing for right block */
			    } case SHOW_RIGHT_EDIT: { 
			    	// Mirror of SHOW_LEFT_EDIT with the sides swapped.
			    	View right = findViewById(R.id.layoutEditRight);
			    	if (right == null){
			    		handler.sendEmptyMessage(SHOW_EDIT);
			    		handler.sendEmptyMessage(SHOW_RIGHT_EDIT);
			    	} else {
			    		right.setVisibility(View.VISIBLE);
				    	
				    	View left = findViewById(R.id.layoutEditLeft);
				    	if (left != null){
						    left.setVisibility(View.INVISIBLE);
				    	}
		    		}
			        break;
			        
			    /** Show editing interface */
			    } case SHOW_EDIT: { 
			    	// Inflates whichever edit panel is absent, without animation, and wires its
			    	// colour, gravity, delete and X/Y step buttons.
			    	View left = findViewById(R.id.layoutEditLeft);
			    	if (left == null){	    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		inflater.inflate(R.layout.editor_left_edit, (LinearLayout)findViewById(R.id.layoutEditLeftContainer));
			    		listenForClick(R.id.btnColourLeft);
			    		listenForClick(R.id.btnGravityLeft);
			    		listenForClick(R.id.btnDeleteLeft);
			    		listenForClick(R.id.btnXIncLeft);
			    		listenForClick(R.id.btnXDecLeft);
			    		listenForClick(R.id.btnYIncLeft);
			    		listenForClick(R.id.btnYDecLeft);
			    	}
			    	
			    	View right = findViewById(R.id.layoutEditRight);
			    	if (right == null){	    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		inflater.inflate(R.layout.editor_right_edit, (LinearLayout)findViewById(R.id.layoutEditRightContainer));
			    		listenForClick(R.id.btnColourRight);
			    		listenForClick(R.id.btnGravityRight);
			    		listenForClick(R.id.btnDeleteRight);
			    		listenForClick(R.id.btnXIncRight);
			    		listenForClick(R.id.btnXDecRight);
			    		listenForClick(R.id.btnYIncRight);
			    		listenForClick(R.id.btnYDecRight);
			    	}
			    	
			    	// Both position readouts are refreshed each time SHOW_EDIT runs, but only
			    	// while a block is selected.
			    	if (EditorScene.activeBlock != null){
			    		// Shows the block centre in hundredths, with x measured from
			    		// EditorScene.MIN_X and both values rounded. For example, getX 1.0 with
			    		// width 0.5 and a MIN_X of 0.5 gives (1.0 + 0.25 - 0.5) * 100 = 75, shown
			    		// as "75". On the other axis, getY 2.0 with height 0.4 gives (2.0 + 0.2) *
			    		// 100 = 220.
			    		String x = String.valueOf(Math.round((EditorScene.activeBlock.getX() + EditorScene.activeBlock.getWidth() / 2f - EditorScene.MIN_X) * 100f));
			    		String y = String.valueOf(Math.round((EditorScene.activeBlock.getY() + EditorScene.activeBlock.getHeight() / 2f) * 100f));
			    		TextView txtXLeft = (TextView)findViewById(R.id.txtXLeft);
			    		if (txtXLeft != null)
			    			txtXLeft.setText(x);
			    		TextView txtXRight = (TextView)findViewById(R.id.txtXRight);
			    		if (txtXRight != null)
			    			txtXRight.setText(x);
			    		TextView txtYLeft = (TextView)findViewById(R.id.txtYLeft);
			    		if (txtYLeft != null)
			    			txtYLeft.setText(y);
			    		TextView txtYRight = (TextView)findViewById(R.id.txtYRight);
			    		if (txtYRight != null)
			    			txtYRight.setText(y);
			    	}
			    	
			        break;
			        
			    /** Hide editing interface */
			    } case HIDE_EDIT: { 
			    	// The edit panels are removed at once with no out animation, unlike the
			    	// animated panels.
			    	View left = findViewById(R.id.layoutEditLeft);
			    	if (left != null){
			    		LinearLayout layoutLeft = (LinearLayout)findViewById(R.id.layoutEditLeftContainer);
			    		layoutLeft.removeView(left);
			    	}
			    	View right = findViewById(R.id.layoutEditRight);
			    	if (right != null){
			    		LinearLayout layoutRight = (LinearLayout)findViewById(R.id.layoutEditRightContainer);
			    		layoutRight.removeView(right);
			    	}
			        break;
			       
			    /** Show gravity interace */
			    } case SHOW_GRAVITY: { 
			    	View tb = findViewById(R.id.layoutGravity);
			    	if (tb == null){		    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		View view = inflater.inflate(R.layout.editor_gravity, (LinearLayout)findViewById(R.id.layoutGravityContainer));
			    		view.startAnimation(bottomIn);
			    		listenForClick(R.id.btnGravityF);
			    		listenForClick(R.id.btnGravityD);
			    		listenForClick(R.id.btnGravityU);
			    		listenForClick(R.id.btnGravityL);
			    		listenForClick(R.id.btnGravityR);
			    		// For a RED block, the fixed-gravity button shows its disabled image.
			    		// activeBlock is read here without a null check, so a block must be
			    		// selected before SHOW_GRAVITY is sent.
			    		if (EditorScene.activeBlock.type == Block.RED){
			    			ImageView f = (ImageView)findViewById(R.id.btnGravityF);
			    			f.setImageDrawable(getResources().getDrawable(R.drawable.editor_grav_fixed_disabled));
			    		}
			    	}
			    	break;
			    	
			    /** Hide gravity interace */
			    } case HIDE_GRAVITY: { 
			    	View tb = findViewById(R.id.layoutGravity);
			    	if (tb != null)
			    		tb.startAnimation(gravityOut);
			    	break;
			    
			    /** Show rotate interace */
			    } case SHOW_ROTATE: { 
			    	View tb = findViewById(R.id.layoutRotate);
			    	if (tb == null){	    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		View view = inflater.inflate(R.layout.editor_rotate, (LinearLayout)findViewById(R.id.layoutRotateContainer));
			    		view.startAnimation(bottomIn);
			    		listenForClick(R.id.btnRotateUp);
			    		listenForClick(R.id.btnRotateDown);
			    		if (EditorScene.activeBlock != null){
			    			TextView txtAngle = (TextView)findViewById(R.id.txtAngle);
			    			// The rotation is rounded to a whole number and a degree sign is
			    			// appended, so 44.6 becomes "45°".
			    			txtAngle.setText(Math.round(EditorScene.activeBlock.getRotation()) + "°");
			    		}
			    	}
			    	break;
			    
			    /** Hide rotate interace */
			    } case HIDE_ROTATE: { 
			    	View tb = findViewById(R.id.layoutRotate);
			    	if (tb != null)
			    		tb.startAnimation(rotateOut);
			    	break;
			    
			    /** Show scale interace */
			    } case SHOW_SCALE: { 
			    	View tb = findViewById(R.id.layoutScale);
			    	if (tb == null){	    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		View view = inflater.inflate(R.layout.editor_scale, (LinearLayout)findViewById(R.id.layoutScaleContainer));
			    		view.startAnimation(bottomIn);
			    		listenForClick(R.id.btnShrinkWidth);
			    		listenForClick(R.id.btnShrinkHeight);
			    		listenForClick(R.id.btnGrowWidth);
			    		listenForClick(R.id.btnGrowHeight);
			    	}
			    	break;
			    
			    /** Hide scale interace */
			    } case HIDE_SCALE: { 
			    	View tb = findViewById(R.id.layoutScale);
			    	if (tb != null)
			    		tb.startAnimation(scaleOut);
			    	break;
			    
			    /** Show copy interace */
			    } case SHOW_COPY: { 
			    	View tb = findViewById(R.id.layoutCopy);
			    	if (tb == null){	    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		View view = inflater.inflate(R.layout.editor_copy, (LinearLayout)findViewById(R.id.layoutCopyContainer));
			    		// The copy panel slides in from the right, and no click listeners are
			    		// registered for it here.
			    		view.startAnimation(rightIn);
			    	}
			    	break;
			    
			    /** Hide copy interace */
			    } case HIDE_COPY: { 
			    	View tb = findViewById(R.id.layoutCopy);
			    	if (tb != null)
			    		tb.startAnimation(copyOut);
			    	break;
			    
			    /** Show info interace */
			    } case SHOW_INFO: { 
			    	View tb = findViewById(R.id.layoutInfo);
			    	if (tb == null){	    	
			    		LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		// After inflating, the scene's fillInfo fills the panel's content; the
			    		// info panel appears and disappears without animation.
			    		inflater.inflate(R.layout.editor_info, (LinearLayout)findViewById(R.id.layoutInfoContainer));
			    		((EditorScene)getScene()).fillInfo();
			    	}
			    	break;
			    
			    /** Hide info interace */
			    } case HIDE_INFO: {
			    	View tb = findViewById(R.id.layoutInfo);
			    	if (tb != null){	    	
			    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutInfoContainer);
			    		layout.removeView(findViewById(R.id.layoutInfo));
			    	}
			    	break;
			    }
		    }
			}
		    
		};
    }
    
    /**
     * Makes this activity the click listener of the view with that id, if it is currently in the
     * layout; ids that are not found are skipped.
     */
    private void listenForClick(int id){
    	View v = findViewById(id);
    	if (v != null)
    		v.setOnClickListener(this);
    }

    /**
     * Animation listeners - we don't care about start or repeat
     * 
     * @param animation The animation that has ended
     */
    public void onAnimationEnd (Animation animation){
    	// Animations are matched by identity, so each Out instance maps to exactly one panel. The
    	// In animations have no listener and never arrive here.
    	if (animation == topBarOut){
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutTopBarContainer);
    		layout.removeView(findViewById(R.id.layoutTopBar));
    	}
    	if (animation == blockSelectOut){
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutBlockSelectContainer);
    		layout.removeView(findViewById(R.id.layoutBlockSelect));
    	}
    	if (animation == testingOut){
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutTestingContainer);
    		layout.removeView(findViewById(R.id.layoutTesting));
    	}
    	if (animation == gravityOut){
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutGravityContainer);
    		layout.removeView(findViewById(R.id.layoutGravity));
    	}
    	if (animation == rotateOut){
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutRotateContainer);
    		layout.removeView(findViewById(R.id.layoutRotate));
    	}
    	if (animation == scaleOut){
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutScaleContainer);
    		layout.removeView(findViewById(R.id.layoutScale));
    	}
    	if (animation == copyOut){
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutCopyContainer);
    		layout.removeView(findViewById(R.id.layoutCopy));
    	}
    }

	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}

    
    /**
     * Create the layout and initial views
     */
    private void createInterface(){
    	LayoutInflater inflater = (LayoutInflater)EditorActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Adds the base editor layout to the engine's interface view group returned by
    	// getInterface.
    	inflater.inflate(R.layout.editor_base, getInterface());
    }
    
    private void createAnimations(){
    	// Each TranslateAnimation takes from-X, to-X, from-Y and to-Y as fractions of the view's
    	// own size, and every one lasts 250 ms. topBarIn starts one height above (-1) and ends in
    	// place, and topBarOut does the reverse.
    	topBarIn = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
    	topBarIn.setDuration(250);
    	topBarOut = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
    	topBarOut.setDuration(250);
    	topBarOut.setAnimationListener(this);
    	// Block select enters from one width to the left and leaves toward one width to the right.
    	blockSelectIn = new TranslateAnimation (Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
    	blockSelectIn.setDuration(250);
    	blockSelectOut = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
    	blockSelectOut.setDuration(250);
    	blockSelectOut.setAnimationListener(this);
    	// rightIn and testingOut move between one width to the right and the resting position.
    	rightIn = new TranslateAnimation (Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
    	rightIn.setDuration(250);
    	testingOut = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
    	testingOut.setDuration(250);
    	testingOut.setAnimationListener(this);
    	// bottomIn starts one height below, and gravityOut, rotateOut and scaleOut return the
    	// panel there.
    	bottomIn = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
    	bottomIn.setDuration(250);
    	gravityOut = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
    	gravityOut.setDuration(250);
    	gravityOut.setAnimationListener(this);
    	rotateOut = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
    	rotateOut.setDuration(250);
    	rotateOut.setAnimationListener(this);
    	scaleOut = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
    	scaleOut.setDuration(250);
    	scaleOut.setAnimationListener(this);
    	// copyOut leaves upward by one height, although the copy panel enters from the right
    	// through rightIn.
    	copyOut = new TranslateAnimation (Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
    	copyOut.setDuration(250);
    	copyOut.setAnimationListener(this);
    }
    
    /**
     * Override RokonActivity stuff
     */
    public void onCreate(){
    	// The handler is created first. Game.scene is the object that onLoadComplete later
    	// activates and that onClick casts to EditorScene. The animation fields used by the
    	// handler stay null until createAnimations runs near the end.
    	debugMode();
    	this.createHandler();
    	Game.scene = new EditorScene();
    		
    	forceLandscape();
		forceFullscreen();
					
    	setGameSize(Game.GAME_WIDTH,Game.GAME_HEIGHT);
		// Read back after setGameSize, so the shared values hold what the engine reports rather
		// than the requested constants.
		Game.WIDTH = getGameWidth();
		Game.HEIGHT = getGameHeight();
	
		setDrawPriority(0);
		setGraphicsPath("textures/");
		createEngine(true);
				
    	createInterface();
    	createAnimations();
    	disableBack();
    }
    
    public void onResume(){
    	super.onResume();
    }
    
    public void onLoadComplete(){
    	// Textures are loaded before the scene is activated.
    	Textures.loadEditor();
    	setScene(Game.scene);
    }
    
    /**
     * Every registered panel button ends here. The cast requires Game.scene to be an EditorScene,
     * which onCreate sets.
     */
    public void onClick(View v) {
    	((EditorScene)Game.scene).onClick(v.getId());
	}
    
    /**
     * Activity Results
     * @param requestCode the request code that was sent to the activity
     * @param resultCode the result the activity set
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data){
    	// Only a resultCode equal to Game.RESULT_OK (1) loads a level; any other value is logged
    	// as cancelled.
    	if (requestCode == Game.ACTIVITY_LOAD){
    		//This catches a result for loading a saved level
    		if (resultCode == Game.RESULT_OK){
    			//A level has been selected, load it
    			String filename = data.getStringExtra("load_file");
    			// The returned array is used only to detect a missing or corrupt file. The scene's
    			// loadLevel takes no arguments and is called only when the array is non-null.
    			BlockDef[] newBlock = LevelFiles.loadLevel(filename);
    			if (newBlock == null){
    				//A file has been selected but cannot be loaded
    				Debug.print("Editor - Load - CORRUPT/MISSING");
    			} else {
    				
    				Debug.print("Editor - Loading ... " + filename);
    				((EditorScene)getScene()).loadLevel();
    				
    			}
    		} else {
    			Debug.print("Editor - Load cancelled");
    			//The user decided not to load a level, or there was an error, do nothing
    		}	
    	}
    }
    
    
    /**
     * Menu 
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.editor_menu, menu);
        // Returning true lets the inflated editor menu be shown.
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
            // The dialog is built inside queueUI, and the confirmed clearLevel is handed to
            // queueGame, so the dialog and the level change each pass through one of the scene's
            // queues.
            case R.id.mnuNew:
            	((EditorScene)getScene()).queueUI(new Runnable() {
                    @Override
                    public void run() {
                    	AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                		// Not cancelable, so neither back nor an outside touch dismisses the
                		// dialog, and the user must pick Yes or No.
                		builder.setMessage("Are you sure you want to clear this level?\n\nAny unsaved changes will be lost")
                		       .setCancelable(false)
                		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                		           public void onClick(DialogInterface dialog, int id) {
                		        	   ((EditorScene)getScene()).queueGame(new Runnable(){
                		        		  public void run(){
                		        			  ((EditorScene)getScene()).clearLevel();
                		        		  }
                		        	   });
                		           }
                		       })
                		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
                		           public void onClick(DialogInterface dialog, int id) {
                		                dialog.cancel();
                		           }
                		       });
                		AlertDialog alert = builder.create();
                		alert.show();
                	
                    }
                });
            	return true;
    		case R.id.mnuLoad:
            	((EditorScene)getScene()).checkLoadLevel();
            	return true;   
    		case R.id.mnuSave:
    			// SaveActivity is started without requesting a result, so saving never reaches
    			// onActivityResult.
    			Intent saveIntent = new Intent(this, SaveActivity.class);
    			startActivity(saveIntent);
            	return true;
    		case R.id.mnuShare:
    			share();
    			return true;
            default:
                // Unhandled items go to the base class.
                return super.onOptionsItemSelected(item);
        } 
    }
    
    /**
     * Sharing is handled entirely by the scene's startShare.
     */
    private void share(){
    	((EditorScene)getScene()).startShare();
    }
	

}
