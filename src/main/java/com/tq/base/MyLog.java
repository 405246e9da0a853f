package com.tq.base;

import android.util.Log;

/**
 * The game's log: everything goes to logcat under the tag "sjmy" unless a tag is given.
 */
public class MyLog {

	public static void Logout(String strTag, String strMsg) {
		Log.d(strTag, strMsg);
	}

	public static void LogMyMsg(String strMsg) {
		Log.d("sjmy", strMsg);
	}

	public static void LogMyException(Exception e) {
		Log.e("sjmy", e.toString(), e);
	}
}
