package com.telrora.rokon.device;

import android.content.Context;

import com.telrora.rokon.Rokon;

/**
 * Stand-in for the Rokon engine: hands on to Android's vibrator.
 */
public class Vibrator {

	public static void vibrate(long milliseconds) {
		((android.os.Vibrator) Rokon.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
	}

}
