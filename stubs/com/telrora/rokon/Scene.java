package com.telrora.rokon;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.badlogic.gdx.physics.box2d.World;
import com.telrora.rokon.background.FixedBackground;

import java.util.ArrayList;

/**
 * Stand-in for the Rokon engine: a scene's layers of sprites, its Box2D world and window, the
 * runnables queued for the game loop and the UI, and the callbacks the game overrides.
 */
public class Scene {

	private static final int VELOCITY_ITERATIONS = 6;
	private static final int POSITION_ITERATIONS = 2;

	protected RokonActivity activity;
	private final Layer[] layers;
	private final ArrayList<Runnable> gameQueue = new ArrayList<Runnable>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private World world;
	private boolean physicsPaused;
	private Window window;
	private FixedBackground background;

	public Scene(int layerCount, int[] layerSizes) {
		layers = new Layer[layerCount];
		for (int i = 0; i < layerCount; i++) {
			layers[i] = new Layer();
		}
	}

	public void add(int layer, DrawableObject object) {
		object.remove();
		object.layer = layers[layer];
		layers[layer].objects.add(object);
	}

	public void add(DrawableObject object) {
		add(0, object);
	}

	public Layer getLayer(int layer) {
		return layers[layer];
	}

	public RokonActivity getActivity() {
		return activity;
	}

	public void setWorld(World world) {
		this.world = world;
		Physics.world = world;
	}

	public void setWindow(Window window) {
		this.window = window;
	}

	public void setBackground(FixedBackground background) {
		this.background = background;
	}

	/** Nothing is drawn: the clear colour is not used */
	public void setClearColour(float red, float green, float blue, float alpha) {
	}

	/** Nothing is drawn: the line width is not used */
	public void setDefaultLineWidth(float width) {
	}

	public void pausePhysics() {
		physicsPaused = true;
	}

	public void resumePhysics() {
		physicsPaused = false;
	}

	public boolean isPhysicsPaused() {
		return physicsPaused;
	}

	/** Runs on the game loop's next step */
	public void queueGame(Runnable runnable) {
		synchronized (gameQueue) {
			gameQueue.add(runnable);
		}
	}

	/** Runs on the UI thread, after what it is doing now */
	public void queueUI(Runnable runnable) {
		uiHandler.post(runnable);
	}

	public void toastShort(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public void toastLong(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	private void toast(final String text, final int length) {
		queueUI(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, length).show();
			}
		});
	}

	/** Every visible, touchable sprite under the point, top layer first */
	ArrayList<DrawableObject> touchableAt(float x, float y) {
		ArrayList<DrawableObject> found = new ArrayList<DrawableObject>();
		for (int i = layers.length - 1; i >= 0; i--) {
			for (DrawableObject object : layers[i].objects) {
				if (object.isVisible() && object.isTouchable() && MathHelper.pointInShape(x, y, object)) {
					found.add(object);
				}
			}
		}
		return found;
	}

	/** One step of the game loop, milliseconds after the last */
	void step(long milliseconds) {
		ArrayList<Runnable> queued;
		synchronized (gameQueue) {
			queued = new ArrayList<Runnable>(gameQueue);
			gameQueue.clear();
		}
		for (Runnable runnable : queued) {
			runnable.run();
		}
		onGameLoop();
		if (world != null && !physicsPaused) {
			world.step(milliseconds / 1000f, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
		}
		if (window != null) {
			window.update(milliseconds);
		}
		for (Layer layer : layers) {
			for (DrawableObject object : new ArrayList<DrawableObject>(layer.objects)) {
				if (object.layer != null) {
					object.update(milliseconds);
				}
			}
		}
	}

	public void onReady() {
	}

	public void onGameLoop() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onTrackballEvent(float x, float y, int action) {
		return false;
	}

	public void onTouchDown(float x, float y, int action, int pointerCount, int pointerId) {
	}

	public void onTouchMove(float x, float y, int action, int pointerCount, int pointerId) {
	}

	public void onTouchUp(float x, float y, int action, int pointerCount, int pointerId) {
	}

	public void onTouchDown(Drawable object, float x, float y, int action, int pointerCount, int pointerId) {
	}

	public void onMoveEnd(DimensionalObject object) {
	}

	public void onFadeEnd(DrawableObject object) {
	}

}
