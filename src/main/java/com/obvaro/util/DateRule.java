package com.obvaro.util;

import android.content.Context;
import android.widget.Toast;

import com.obvaro.activity.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRule {

	public static final int START_DATE = 2449;
	public static final int END_DATE = 2450;
	public static final int SEND_DATE = 2451;

	// TRUE:符合规则
	public static boolean checkDate(Context context, String[] currdate) {
		boolean flag = false;
		Calendar cld = Calendar.getInstance();
		Date date = new Date();
		cld.setTime(date);
		if (currdate.length == 3) {
			DateFormat sdfs = new SimpleDateFormat("yyyyMMdd");
			String starttime = currdate[0];
			String endtime = currdate[1];
			String yujitime = currdate[2];
			try {
				// 开始时间 <= 结束时间 <= 预计送达时间
				Date startdate = sdfs.parse(starttime);
				Date enddate = sdfs.parse(endtime);
				Date yujidate = sdfs.parse(yujitime);
				// currdate[0]>currdate[2]
				if (startdate.getTime() > yujidate.getTime()) {
					Toast.makeText(context, context.getString(R.string.moreThanEstimateTime), Toast.LENGTH_LONG).show();
					return flag;
				}
				if (enddate.getTime() < startdate.getTime()) {
					// currdate[0]>currdate[1]
					Toast.makeText(context, context.getString(R.string.moreThenEndTime), Toast.LENGTH_LONG).show();
					return flag;
				}
				// 送达时间不能早于结束时间
				if (yujidate.getTime() < enddate.getTime()) {
					// currdate[1]>currdate[2]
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
