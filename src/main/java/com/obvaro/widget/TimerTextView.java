/*
 * A countdown label. setTimes loads days, hours, minutes and seconds, beginRun starts a Runnable
 * that reposts itself once a second, and stopRun ends it. Each tick subtracts one second with
 * borrowing and writes the remaining time in Chinese or English, chosen by SettingUtil.isChinese.
 */
package com.obvaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvaro.util.SettingUtil;

public class TimerTextView extends TextView implements Runnable {

	private long mday;
	
	private long mhour;
	private long mmin;
	private long msecond;// 天，小时，分钟，秒

	private boolean run = false; // 是否启动了

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置倒计时的天、小时、分钟、秒
	 */
	
	public void setTimes(long[] times) {
		// times must hold at least four entries, in the order day, hour, minute, second.
		mday = times[0];
		mhour = times[1];
		mmin = times[2];
		msecond = times[3];
	}

	/**
	 * 倒计时计算
	 */
	private void ComputeTime() {
		msecond--;
		// Borrows down through the units: 1 day 00:00:00 becomes 0 days 23:59:59.
		if (msecond < 0) {
			mmin--;
			msecond = 59;
			if (mmin < 0) {
				mmin = 59;
				mhour--;
				if (mhour < 0) {
					mhour = 23;
					mday --;
				}
			}
		}
	}

	public boolean isRun() {
		return run;
	}

	public void beginRun() {
		run = true;
		// The first tick runs at once, so the label first shows one second less than the time that
		// was set.
		run();
	}

	public void stopRun() {
		run = false;
		removeCallbacks(this);
	}

	@Override
	public void run() {
		if (run) {
			ComputeTime();
			String strTime = "";
			if(SettingUtil.isChinese()){
				strTime = "剩余  "+mday+"天 "+twoDigits(mhour) + ":" + twoDigits(mmin) + ":" + twoDigits(msecond);
			}else{
				strTime = "Remaining  "+mday+"Day "+twoDigits(mhour) + ":" + twoDigits(mmin) + ":" + twoDigits(msecond);
			}
			
			TimerTextView.this.setText(strTime);
			// Reposts itself every 1000 ms. stopRun removes the pending callback.
			postDelayed(this, 1000);
		} else {
			removeCallbacks(this);
		}
	}

	private String twoDigits(long time) {
		// Pads single digits, e.g. 7 becomes "07" while 12 stays "12".
		return time < 10 ? ("0" + time) : String.valueOf(time);
	}
}
