/*
 * Keeps a vibrate-on-message flag in memory, backed by a private SharedPreferences file. Until
 * init runs, the flag reads true and changes are held only in memory.
 */
package com.easemob.easeui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageSetting {
	private final static String MESSAGE_VIBERATE_FILE = "message_viberate_file";
	private final static String OPEN_VIBERATE = "open_viberate";
	private static SharedPreferences sharedPreferences;
	private static boolean isOpenViberate = true;
	
	public static final void init(Context context)
	{
		sharedPreferences = context.getSharedPreferences(MESSAGE_VIBERATE_FILE, Context.MODE_PRIVATE);
		// Defaults to true when nothing has been saved yet.
		isOpenViberate = sharedPreferences.getBoolean(OPEN_VIBERATE, true);
	}

	public static boolean isOpenViberate() {
		return isOpenViberate;
	}

	public static void setOpenViberate(boolean isOpenViberate) {
		MessageSetting.isOpenViberate =  isOpenViberate;
		// Before init, sharedPreferences is null, so the new value is not written; commit writes
		// synchronously on the calling thread.
		if(sharedPreferences != null)
			sharedPreferences.edit().putBoolean(OPEN_VIBERATE, isOpenViberate).commit();
	}
	
	
}
