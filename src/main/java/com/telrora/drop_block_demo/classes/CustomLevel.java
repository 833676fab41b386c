/*
 * Records a NONE, DOWNLOADED or OWNER state for each level code in the private "custom_levels"
 * preferences, and holds one shared level's details as plain fields.
 */
package com.telrora.drop_block_demo.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomLevel {
	public static final int NONE = 0;
	public static final int DOWNLOADED = 1;
	public static final int OWNER = 2;
	
	public int id;
	public String username;
	public String title;
	public String description;
	public String data;
	public String code;
	public float rating;
	public int ratingCount;
	public int downloads;
	public boolean exists;
	public boolean highlight;
	public boolean downloaded;
	public boolean owner;
	
	/**
	 * Returns the stored state for the code, or NONE when nothing was ever recorded for that code.
	 */
	public static int getCustomLevelState(Context context, String code) {
		SharedPreferences prefs = context.getSharedPreferences("custom_levels", Context.MODE_PRIVATE);
		return prefs.getInt(code, NONE);
	}
	
	/**
	 * commit() writes synchronously, so the state is stored before this returns; calling again
	 * with the same code overwrites the earlier state.
	 */
	public static void setCustomLevelState(Context context, String code, int state) {
		SharedPreferences prefs = context.getSharedPreferences("custom_levels", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(code, state);
		edit.commit();
	}
}
