/*
 * Shows short toasts from any code through Configure.application, which must be set before either
 * overload is called.
 */
package com.obvaro.util;

import android.widget.Toast;

public class ToastTool {
	
	public static final void showToast(String info){
		Toast.makeText(Configure.application, info, Toast.LENGTH_SHORT).show();
	}
	
	public static final void showToast(int infoRes){
		Toast.makeText(Configure.application, infoRes, Toast.LENGTH_SHORT).show();
	}

}
