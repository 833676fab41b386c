package com.telrora.drop_block_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrora.rokon.RokonActivity;

import java.time.Duration;

/**
 * Drives the app as a user does: the main looper's clock, touches in game units, texts on screen.
 */
class Driver {

	/**
	 * Advances the main looper's clock and runs everything due within that span. idle(0) runs only
	 * what is already due.
	 */
	static void idle(long milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	static void touch(RokonActivity activity, int action, float x, float y) {
		View root = (View) activity.getInterface().getParent();
		long now = SystemClock.uptimeMillis();
		// Game units are scaled by the root's size over GAME_WIDTH and GAME_HEIGHT, so x =
		// GAME_WIDTH / 2 lands at the root's horizontal middle.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * root.getWidth() / Game.GAME_WIDTH, y * root.getHeight() / Game.GAME_HEIGHT, 0);
		// Dispatched at the root so that the view under the point receives it, as with a real
		// touch.
		root.dispatchTouchEvent(event);
		// The event is returned to its pool and is not used after dispatch.
		event.recycle();
	}

	/** A tap at (x, y) in game units */
	static void tap(RokonActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		// Lets the handlers posted by the touch run before the next step.
		idle(40);
	}

	/** Holds a finger on a list row for a second, then lifts it */
	static void longPress(ListView list, int position) {
		// Gives the list time to lay out its rows. getChildAt holds only visible rows, hence the
		// offset by the first visible position.
		idle(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second is longer than the platform's long-press timeout, so the long click fires
		// before the finger lifts.
		idle(1000);
		// The up event keeps the down time, so both events belong to one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
