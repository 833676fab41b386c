/*
 * Holds user settings as static fields and persists them in the private "options" preferences.
 * load uses each field's current value as its default, so fields keep their initial values until a
 * saved value exists. antiAliasing and gridSize are neither loaded nor saved.
 */
package com.telrora.drop_block_demo.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class Options {
	public static boolean showHelp = true;
	public static boolean snapGrid = true;
	public static boolean antiAliasing = false;
	public static float gridSize = 0.1f;
	public static boolean music = true;
	public static boolean effects = true;
	public static boolean vibrate = true;
	public static boolean smooth = false;
	public static int sensitivity = 15;
	public static boolean firstLoad = true;
	
	public static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("options", Context.MODE_PRIVATE);
		showHelp = prefs.getBoolean("showHelp", showHelp);
		snapGrid = prefs.getBoolean("snapGrid", snapGrid);
		music = prefs.getBoolean("music", music);
		effects = prefs.getBoolean("effects", effects);
		vibrate = prefs.getBoolean("vibrate", vibrate);
		smooth = prefs.getBoolean("smooth", smooth);
		sensitivity = prefs.getInt("sensitivity", sensitivity);
		// The stored key is "firstLoads"; load and save must keep the same spelling or the saved
		// value is not read back.
		firstLoad = prefs.getBoolean("firstLoads", firstLoad);
	}
	
	public static void save(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("options", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("showHelp", showHelp);
		edit.putBoolean("snapGrid", snapGrid);
		edit.putBoolean("music", music);
		edit.putBoolean("effects", effects);
		edit.putBoolean("vibrate", vibrate);
		edit.putBoolean("smooth", smooth);
		edit.putInt("sensitivity", sensitivity);
		edit.putBoolean("firstLoads", firstLoad);
		// commit() writes synchronously before returning.
		edit.commit();
	}

}
