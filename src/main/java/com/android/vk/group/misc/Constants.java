/*
 * Holds app-wide settings as mutable static fields. Some are fixed defaults, and setConstants
 * overwrites the ad, analytics, tracking, push-notification and messaging fields from Settings.
 * Until setConstants runs, those fields keep their initial empty or false values.
 */
package com.android.vk.group.misc;

import android.content.Context;

import com.android.vk.group.tools.Settings;

public class Constants {

	/**
	 * Keep real credentials out of source control, since these are plain static strings.
	 */
	public static String API_ID = "YOUR_API_ID";
	public static String APP_SECRET = "YOUR_APP_SECRET";

	public static String TEMP_USER_ID = "1";

	public static String ACTION_START = "fragment start";
	public static String ACTION_STOP = "fragment stop";

	/**
	 * Each alternative is matched as-is; dots are escaped so that "vk.com" does not match
	 * "vkxcom".
	 */
	public static String URL_REGEXP = "club|public|http|vk\\.com|\\.ru|\\.com|\\.org|\\.net";

	public static Boolean IS_ANALYTIC_ENABLED = true;

	public static Boolean SHOW_FIRST_TIME_SPLASH = true;

	/**
	 * A value of 0 is the default until real site and zone ids are set here.
	 */
	public static int MOCEAN_SITE_ID = 0;
	public static int MOCEAN_ZONE_ID = 0;

	public static int WAPSTART_KEY = 0;

	/** Chartboost settings */
	public static Boolean isChartboostEnterEnabled = false;
	public static Boolean isChartboostExitEnabled = false;
	public static String CHARTBOOST_APPID = "";
	public static String CHARTBOOST_SIGNATURE = "";

	/** Flurry settings */
	public static Boolean isFlurryEnabled = false;
	public static String FLURRY_APP_KEY = "";

	/** Mobile app tracking settings */
	public static Boolean isMATEnabled = false;
	public static String MAT_ID = "";
	public static String MAT_KEY = "";

	/** PW settings */
	public static Boolean isPWEnabled = false;
	public static String PW_APPCODE = "";

	/** GCM settings */
	public static String GCM_PROJECT_ID = "";

	/** set up parameters inside constants from Settings */
	public static void setConstants (Context context) {

		// chartboost
		CHARTBOOST_APPID = Settings.getChartboostAppID(context);
		// Each setting is read from the given Context on every call, so calling again picks up
		// changed Settings.
		CHARTBOOST_SIGNATURE = Settings.getChartboostSignature(context);
		isChartboostEnterEnabled = Settings.isChartboostEnterEnabled(context);
		isChartboostExitEnabled = Settings.isChartboostExitEnabled(context);

		// flurry
		isFlurryEnabled = Settings.isFlurryEnabled(context);
		FLURRY_APP_KEY = Settings.getFlurryKey(context);

		// mobile app tracking
		MAT_ID = Settings.getMATID(context);
		MAT_KEY = Settings.getMatKey(context);
		isMATEnabled = Settings.isMatEnabled(context);

		// pw
		isPWEnabled = Settings.isPWEnabled(context);
		PW_APPCODE = Settings.getPWAppCode(context);

		// gcm id
		GCM_PROJECT_ID = Settings.getGCMID(context);
	}

}
