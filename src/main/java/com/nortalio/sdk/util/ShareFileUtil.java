/*
 * Keeps the SDK's login and binding data as strings in one private SharedPreferences file. Writes
 * go through setSharePerence, which puts every map entry and commits once. Reads return "" for
 * keys that are not stored. cleanValue blanks a fixed set of login keys by writing "" rather than
 * removing them.
 */
package com.nortalio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ShareFileUtil {
	/**
	 * The file used by every overload that takes no file name.
	 */
	public final static String		SHARE_FILE_NAME			= "game_boss_share_file";

	/** 账号 */
	public final static String		USERNAME_KEY			= "user_name";
	/** 密码 */
	public final static String		PWD_KEY					= "pwd";
	/** 账号绑定 */
	public final static String		IS_BIND_KEY				= "bind";

	/** facebook的username **/
	public final static String		FACEBOOK_USERNAME_KEY	= "facebook_user_name";

	/** 标识账号是否登录成功 */
	public final static String		IS_LOGIN_KEY			= "is_login";
	/** 标识是否为游客登录 */
	public final static String		IS_TOURIST_LOGIN		= "is_tourist_login";

	/** 标识是否是游客第一次绑定账号 */
	public final static String		ACCOUNT_BIND_GAME		= "accBindgame";

	/** 标识游客是否第一次账号绑定游戏绑定账号 */
	public final static String		TOURIST_BIND_GAME_FIRST	= "tourist_first_bind_game";

	public final static String		GOOGLE_PURCHASE_KEY	= " purchase";
	public final static String		GOOGLE_DATASIGN_KEY	= "datasign";

	/**
	 * 清空sharefile里的value
	 */
	public static void cleanValue(Activity context) {
		SharedPreferences preferences = context.getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		// Only keys already present are blanked, so absent keys stay absent. After this call,
		// contains still returns true for the cleared keys, whose value is now "". The bind-game
		// and purchase keys are left untouched.
		if (preferences.contains(USERNAME_KEY))
			map.put(USERNAME_KEY, "");

		if (preferences.contains(PWD_KEY))
			map.put(PWD_KEY, "");
		if (preferences.contains(IS_BIND_KEY))
			map.put(IS_BIND_KEY, "");

		if (preferences.contains(FACEBOOK_USERNAME_KEY))
			map.put(FACEBOOK_USERNAME_KEY, "");

		if (preferences.contains(IS_LOGIN_KEY))
			map.put(IS_LOGIN_KEY, "");

		if (preferences.contains(IS_TOURIST_LOGIN))
			map.put(IS_TOURIST_LOGIN, "");
		setSharePerence(context, map);

	}

	/**
	 * 保存值，默认使用 ShareFileUtil.SHARE_FILE_NAME 作为文件名
	 */
	public static void setSharePerence(Activity context, Map<String, String> map) {
		setSharePerence(context, SHARE_FILE_NAME, map);

	}

	/**
	 * 读取值，默认使用 ShareFileUtil.SHARE_FILE_NAME 作为文件名
	 */
	public static HashMap<String, String> getSharePerence(Activity context, String... key) {
		return getSharePerence(context, SHARE_FILE_NAME, key);
	}

	/**
	 * A null key returns "" without opening the file; otherwise the stored value is returned, or
	 * "" if unset.
	 */
	public static String getSingerSting(Activity context, String key) {

		String singerStr = "";
		if (key != null && key != "") {
			SharedPreferences preferences = context.getSharedPreferences(SHARE_FILE_NAME,
					Context.MODE_PRIVATE);
			singerStr = preferences.getString(key, "");
		}
		return singerStr;
	}

	/**
	 * 保存值
	 */
	public static void setSharePerence(Activity context, String fileName, Map<String, String> map) {
		// An empty map still opens an editor and commits, which changes nothing.
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			edit.putString(entry.getKey(), entry.getValue());
		}
		// commit writes to storage synchronously on the calling thread; its boolean result is not
		// checked.
		edit.commit();
	}

	/**
	 * 读取值
	 */
	private static HashMap<String, String> getSharePerence(Activity context, String fileName,
			String... key) {
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Each requested key gets an entry, "" if unset. Duplicate keys collapse into one entry,
		// and no keys gives an empty map.
		for (int i = 0; i < key.length; i++) {
			String tmpkey = key[i];
			String value = preferences.getString(tmpkey, "");
			map.put(tmpkey, value);
		}
		return map;
	}

}
