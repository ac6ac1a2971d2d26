/*
 * Static app-wide settings filled in once by initConfigure: the application reference, search
 * option arrays, version info, an internal cache directory, screen size, and label and date-format
 * strings from resources. Other classes read these fields directly, so initConfigure must run
 * before them; until it does, they hold null or 0. getDeviceId derives a device identifier through
 * a chain of fallbacks and stores any generated one in shared preferences.
 */
package com.obvaro.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obvaro.activity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class Configure {
    public static Application application;
    /**
     * 常用目录
     */
    private static final String APPNAME = "gifted";
    /**
     * Computed when the class loads, from the external storage root; unlike cachePath, it does not
     * depend on initConfigure.
     */
    public static final File CACHE_ROOT_DIR = new File(Environment.getExternalStorageDirectory(), APPNAME);
    private static String cachePath = null;

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";

    /**
     * 日期格式
     **/
    public static SimpleDateFormat timeDateFormat = null;

    /**
     * qq第三方appId
     **/
    public static final String QQ_PARTNER = "YOUR_QQ_APP_ID";
    public static final String QQ_SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," +
            "upload_photo,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info," +
            "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

    /**
     * qq第三方目录参数
     */
    public static final int QQ_TYPE = 30;

    /**
     * 整屏的宽带高度
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /** 天数 **/
    public static String DAY;

    /** 剩余时间名称 **/
    public static String SHENGYUTIME;

    /** 全局版本号 **/
    private static int APP_VERSION;
    private static String APP_VERSION_NAME;


    /** 天 **/
    public static final String CN_DAY = "天";

    /** 搜索条件list **/
    public static String[] QDCOUNT;
    public static String[] PRICES;
    public static String[] YJTIME;
    public static String[] ORDERBY;


    /**
     * 初始化
     */
    public static void initConfigure(Application app) {
        application = app;
        initSearchOption(app);
        setAppInfo(app);
        // The path ends with a separator so callers can append file names directly, e.g.
        // "<filesDir>/cache/name".
        cachePath = app.getFilesDir().getPath() + File.separator + "cache" + File.separator;
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        DAY = app.getString(R.string.day);
        SHENGYUTIME = app.getString(R.string.shengyushijian);
        // The pattern comes from resources, so it follows the locale active when initConfigure
        // runs.
        timeDateFormat = new SimpleDateFormat(app.getString(R.string.surplus_date_format));
    }



    /** 设置天数 **/
    public static void setDAY(String day, String surplusTime) {
        // Overwrites both labels that initConfigure loaded from resources.
        DAY = day;
        SHENGYUTIME = surplusTime;
    }





	public static String getDeviceId(Context context) {
		// The telephony device id comes first; if it is null or empty, the SIM serial is tried,
		// then a UUID kept in preferences.
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getSimSerialNumber();
		}
		if (TextUtils.isEmpty(deviceId)) {
			// A UUID saved by an earlier call is reused, so the fallback id stays stable between
			// calls.
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			final String id = prefs.getString(PREFS_DEVICE_ID, null);
			UUID uuid = null;
			try {
				if (!TextUtils.isEmpty(id))
					uuid = UUID.fromString(id);
				else {
					// A name-based UUID from the ANDROID_ID bytes always gives the same UUID for
					// the same ANDROID_ID; a value equal to the fixed constant falls through to
					// the telephony id, or to a random UUID when that is null.
					final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (!"9774d56d682e549c".equals(androidId)) {
						// 使用ANDROID_ID生成设备ID，并对字符做UTF8处理
						uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
					} else {
						// 如果没有设备id号，或者无法编码，就生产一个随机的字符串
						final String deviceId2 = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						uuid = deviceId2 != null ? UUID.nameUUIDFromBytes(deviceId2.getBytes("utf8")) : UUID.randomUUID();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (uuid != null) {
				// commit writes synchronously, so the next call reads this value back.
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
				deviceId = uuid.toString();
			}
		}
		return deviceId;
	}

	/**
	 * If the package lookup fails, the version name stays null and the version code stays 0.
	 */
	private static void setAppInfo(Context context) {
		PackageManager manager;
		PackageInfo info;
		try {
			manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), 0);
			APP_VERSION_NAME = info.versionName;
			APP_VERSION = info.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getCachePath() {
		return cachePath;
	}

	/** 初始化搜索条件 **/
	public static void initSearchOption(Context cxt) {
		// Reads the four filter arrays through the application context's resources.
		cxt = cxt.getApplicationContext();
		Resources res = cxt.getResources();
		QDCOUNT = res.getStringArray(R.array.qdcound);
		PRICES = res.getStringArray(R.array.prices);
		YJTIME = res.getStringArray(R.array.yjtime);
		ORDERBY = res.getStringArray(R.array.orderby);
	}

	public static int getAppVersion() {
		return APP_VERSION;
	}

	public static String getAppVersionName() {
		return APP_VERSION_NAME;
	}
}
