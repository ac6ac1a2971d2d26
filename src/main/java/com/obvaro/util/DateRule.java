/*
 * Checks three yyyyMMdd date strings, given as start, end and expected delivery, and requires
 * start <= end <= delivery. When a rule fails, it shows a long toast naming the first broken rule
 * and returns false. It returns true only when all three dates parse and are in order.
 */
package com.obvaro.util;

import android.content.Context;
import android.widget.Toast;

import com.obvaro.activity.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRule {

	public static final int START_DATE = 2449;
	public static final int END_DATE = 2450;
	public static final int SEND_DATE = 2451;

	// TRUE:符合规则
	public static boolean checkDate(Context context, String[] dates) {
		boolean flag = false;
		// An array of any other length returns false with no message.
		if (dates.length == 3) {
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
			// into the next year instead of failing.
			DateFormat sdfs = new SimpleDateFormat("yyyyMMdd");
			String starttime = dates[0];
			String endtime = dates[1];
			String yujitime = dates[2];
			try {
				// 开始时间 <= 结束时间 <= 预计送达时间
				Date startdate = sdfs.parse(starttime);
				Date enddate = sdfs.parse(endtime);
				Date yujidate = sdfs.parse(yujitime);
				// dates[0]>dates[2]
				if (startdate.getTime() > yujidate.getTime()) {
					Toast.makeText(context, context.getString(R.string.moreThanEstimateTime), Toast.LENGTH_LONG).show();
					return flag;
				}
				if (enddate.getTime() < startdate.getTime()) {
					// dates[0]>dates[1]
					Toast.makeText(context, context.getString(R.string.moreThenEndTime), Toast.LENGTH_LONG).show();
					return flag;
				}
				// 送达时间不能早于结束时间
				if (yujidate.getTime() < enddate.getTime()) {
					// dates[1]>dates[2]
					Toast.makeText(context, context.getString(R.string.estimateTimeMax), Toast.LENGTH_LONG).show();
					return flag;
				}
				flag = true;
			} catch (ParseException e) {
				flag = false;
				e.printStackTrace();
			}
		}
		return flag;
	}
}
