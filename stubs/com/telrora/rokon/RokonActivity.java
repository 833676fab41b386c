package com.telrora.rokon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for the Rokon engine: the activity that holds a game. Its content view is a game view,
 * which takes the touches no interface view takes, under the interface layer; its game loop runs
 * on the main looper every LOOP_MILLISECONDS: queued runnables, the scene's onGameLoop, a Box2D
 * step, then every sprite's update. Nothing is drawn.
 */
public class RokonActivity extends Activity {

	private static final long LOOP_MILLISECONDS = 20;

	private static Scene scene;
	private float gameWidth, gameHeight;
	private boolean backDisabled;
	private View gameView;
	private FrameLayout interfaceLayout;
	private final Handler handler = new Handler();
	private long lastLoop;

	private final Runnable loop = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			Time.ticks = now;
			if (scene != null && scene.activity == RokonActivity.this) {
				scene.step(now - lastLoop);
			}
			lastLoop = now;
			handler.postDelayed(this, LOOP_MILLISECONDS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Rokon.activity = this;
		onCreate();
	}

	/** The game's own start */
	public void onCreate() {
	}

	/** Called once the engine is up, after onCreate */
	public void onLoadComplete() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		Rokon.activity = this;
		if (scene != null && scene.activity == this) {
			scene.onResume();
		}
		lastLoop = SystemClock.uptimeMillis();
		handler.postDelayed(loop, LOOP_MILLISECONDS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(loop);
		if (scene != null && scene.activity == this) {
			scene.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	public void forceLandscape() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void forceFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setGameSize(float width, float height) {
		gameWidth = width;
		gameHeight = height;
	}

	public float getGameWidth() {
		return gameWidth;
	}

	public float getGameHeight() {
		return gameHeight;
	}

	/** Nothing is drawn: the draw priority is not used */
	public void setDrawPriority(int priority) {
	}

	/** No texture files are read: the path is not used */
	public void setGraphicsPath(String path) {
	}

	public void debugMode() {
		Debug.print("Debug mode");
	}

	/** BACK goes to the scene only and does not close the activity */
	public void disableBack() {
		backDisabled = true;
	}

	public void createEngine(boolean landscape) {
		FrameLayout root = new FrameLayout(this);
		gameView = new GameView(this);
		root.addView(gameView);
		interfaceLayout = new FrameLayout(this);
		root.addView(interfaceLayout);
		setContentView(root);
		handler.post(new Runnable() {
			public void run() {
				onLoadComplete();
			}
		});
	}

	public ViewGroup getInterface() {
		return interfaceLayout;
	}

	public void setScene(Scene newScene) {
		scene = newScene;
		scene.activity = this;
		scene.onReady();
	}

	public static Scene getScene() {
		return scene;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (scene != null && scene.activity == this && scene.onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && backDisabled) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (scene != null && scene.activity == this) {
			return scene.onTrackballEvent(event.getX(), event.getY(), event.getAction());
		}
		return false;
	}

	/** Hands the touches to the scene, in game units */
	private class GameView extends View {

		GameView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (scene == null || scene.activity != RokonActivity.this) {
				return true;
			}
			int index = event.getActionIndex();
			float x = event.getX(index) * gameWidth / getWidth();
			float y = event.getY(index) * gameHeight / getHeight();
			int action = event.getAction();
			int pointerCount = event.getPointerCount();
			int pointerId = event.getPointerId(index);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				scene.onTouchDown(x, y, action, pointerCount, pointerId);
				for (DrawableObject object : scene.touchableAt(x, y)) {
					scene.onTouchDown(object, x, y, action, pointerCount, pointerId);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pointerCount; i++) {
					scene.onTouchMove(event.getX(i) * gameWidth / getWidth(), event.getY(i) * gameHeight / getHeight(), action, pointerCount, event.getPointerId(i));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				scene.onTouchUp(x, y, action, pointerCount, pointerId);
				break;
			}
			return true;
		}

	}

}
