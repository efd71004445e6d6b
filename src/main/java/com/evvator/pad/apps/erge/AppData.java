/*
 * Holds process-wide static settings shared by the app's classes. The final fields fix the config
 * endpoint, data directory, database name and feature flags. The mutable fields start at their
 * shown values, or null and zero, until a caller assigns them.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;

public class AppData {

	public static final String CONFIG_URL = "http://app.kidsvideo.example/config/erge_360";
	public static final String DEFAULT_SHOW = "typeList";

	public final static String LOCAL_BASE_DIR = "";

	/**
	 * AppUtils.getDirectory uses this as the whole storage path, prefixed by the external storage
	 * root when LOCAL_BASE_DIR is empty.
	 */
	public final static String DATA_DIR = "/systemdata/erge/";

	public static final String INIT_DIR = "initData";

	public static final String DB_NAME = "erge.db";

	public static final Boolean USE_LOCAL_DB = true;
	public static final Boolean EXPORT_DB = false;
	public static final Boolean COPY_FILES = true;

	public static int DEFAULT_WIDTH = 1024;
	public static int DEFAULT_HEIGHT = 768;
	public static int TOP_NAV_HEIGHT = 80;

	/**
	 * Several ids are kept in one comma-separated string.
	 */
	public static String packageId = "14,15,17,19";

	public static String channel = "360";

	/**
	 * Static and null until something assigns it.
	 */
	public static Context MainContext;

	public static int pixelWidth;
	public static int pixelHeight;

	public static int defaultVideoType = 13;
	public static Boolean showProgress = true;

	public static int yellowTop = 13;
	public static int orangeTop = 15;
	public static int purpleTop = 17;

	public static String packageUrl = null;
	public static String playListUrl = null;
	public static String itemDataUrl = null;
	
	public static String versionServer = null;
	public static int versionCodeServer = 0;
	public static String apkUrl = null;
}
