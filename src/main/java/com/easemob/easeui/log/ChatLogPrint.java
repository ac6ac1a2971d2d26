/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.easemob.easeui.log;

import android.util.Log;

public final class ChatLogPrint {
	private static final String TAG = "gifted";
	public static void e(String info)
	{
		Log.e(TAG, info);
	}
}
