/*
 * Writes error messages to Android's log under one fixed tag.
 */
package com.obvaro.log;

import android.util.Log;

/**
 * 日志打印工具类，该类用于封装一些日志信息的内容.
 */
public final class LogPrint {
	/**
	 * 默认TAG.
	 */
	private static final String TAG = "gifted";
	
	/**
     * Error 类型，超过1000个字符时分两段打印.
     * 
     * @param log
     *            打印的log
     */
    public static void e(String log) {
    	// A message over 1000 characters is sent as two entries: the first 1000 characters, then
    	// the entire remainder.
    	if(log.length()>1000){
    		Log.e(TAG, log.substring(0, 1000));
    		Log.e(TAG, log.substring(1000, log.length()));
    	}else{
    		Log.e(TAG, log);
    	}
    }
}
