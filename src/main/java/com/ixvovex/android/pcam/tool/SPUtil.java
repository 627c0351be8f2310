/*
 * Static getters and setters over two private SharedPreferences files, one for the user's details
 * and one for app configuration. Every call opens the file by name, so the class holds no state;
 * setters write one key and save with commit, which writes synchronously and whose result is
 * ignored. Getters return a fixed default when the key is absent: an empty string, 0 for the user
 * id, false for the cover ad flag.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

	// SP的数据主要分两类，一类是存储用户信息，一类是存储配置信息
	protected static final String SP_VALUE_USER = "user_info";// 用户信息
	/**
	 * These names pick the preferences file; other code that opens the same name, such as
	 * WebAddress reading its session value from user_info, shares the data written here.
	 */
	protected static final String SP_VALUE_CONFIG = "config_info";// 配置信息
	protected static final String SP_VALUE_APP = "application_info";// APP相关信息

	// SP用户信息的键
	private static final String SP_KEY_USER_NAME = "nickname";
	/**
	 * Keys within the user file; storing a different type under a key that already holds another
	 * type makes the typed getter throw.
	 */
	private static final String SP_KEY_USER_ID = "id";
	private static final String SP_KEY_USER_ICON = "icon";
	private static final String SP_KEY_USER_LOCATION = "localGPS";// 保存用户的经纬度信息
	private static final String SP_KEY_USER_ADDRESS = "localAddress";// 保存用户定位的当前地点信息

	// SP配置信息的键
	private static final String SP_KEY_XML_VERSION = "xml_version";
	private static final String SP_KEY_SERVER_URL = "server_url";
	private static final String SP_KEY_COVER_AD = "cover_ad";
	private static final String SP_KEY_SHOW_COVER_AD = "show_cover_ad";
	// SP存储用户信息

	public static void setUserName(Context context, String userName) {
		// MODE_PRIVATE keeps the file private to this app; every accessor in this class uses the
		// same mode.
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_KEY_USER_NAME, userName);
		// Every setter follows this pattern: a fresh editor per call, so each setter saves only
		// its own key.
		edit.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		return sp.getString(SP_KEY_USER_NAME, "");
	}

	public static void setUserId(Context context, int userId) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_KEY_USER_ID, userId);
		edit.commit();
	}

	public static int getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		// Returns 0 when no id has been stored, so callers cannot tell an unset id from a stored
		// 0.
		return sp.getInt(SP_KEY_USER_ID, 0);
	}

	public static void setUserIcon(Context context, String icon) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_KEY_USER_ICON, icon);
		edit.commit();
	}

	public static String getUserIcon(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		return sp.getString(SP_KEY_USER_ICON, "");
	}

	public static void setUserLocation(Context context, String location) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// The location is kept as one string; this class neither splits nor checks it.
		edit.putString(SP_KEY_USER_LOCATION, location);
		edit.commit();
	}

	public static String getUserLocation(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		return sp.getString(SP_KEY_USER_LOCATION, "");
	}

	public static void setUserAddress(Context context, String address) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_KEY_USER_ADDRESS, address);
		edit.commit();
	}

	public static String getUserAddress(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_USER,
				Context.MODE_PRIVATE);
		return sp.getString(SP_KEY_USER_ADDRESS, "");
	}

	// SP存储配置信息

	public static void setXmlVersion(Context context, String xmlVersion) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_KEY_XML_VERSION, xmlVersion);
		edit.commit();
	}

	public static String getXmlVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		// An empty string means no version has been stored yet.
		return sp.getString(SP_KEY_XML_VERSION, "");

	}

	public static void setServerUrl(Context context, String serverUrl) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_KEY_SERVER_URL, serverUrl);
		edit.commit();
	}

	public static String getServerUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		// An empty result means no server address has been stored; callers need their own
		// fallback.
		return sp.getString(SP_KEY_SERVER_URL, "");
	}

	public static void setCoverAD(Context context, String coverAd) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_KEY_COVER_AD, coverAd);
		edit.commit();
	}

	public static String getCoverAD(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		return sp.getString(SP_KEY_COVER_AD, "");
	}

	public static void setIsShowCoverAD(Context context, boolean isShow) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_KEY_SHOW_COVER_AD, isShow);
		edit.commit();
	}

	public static boolean isShowCoverAD(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_VALUE_CONFIG,
				Context.MODE_PRIVATE);
		// Defaults to false, so the cover ad stays hidden until setIsShowCoverAD(true) has been
		// called.
		return sp.getBoolean(SP_KEY_SHOW_COVER_AD, false);
	}
}
