package com.telrora.rokon;

import android.util.Log;

/**
 * Stand-in for the Rokon engine: debug output, written to Android's log.
 */
public class Debug {

	private static final String TAG = "Rokon";

	public static void print(String message) {
		Log.d(TAG, message);
	}

	public static void warning(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

}
