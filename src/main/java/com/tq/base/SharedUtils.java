/*
 * Stores string and boolean settings in a single private SharedPreferences file named after the
 * package with "_setting" appended. Every put commits synchronously. getString without a default
 * returns "" and getBoolean returns false for a missing key.
 */
package com.tq.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
	
	private static SharedPreferences shared;
	
	/**
	 * The first Context that reaches this code decides which preferences are cached; later calls
	 * reuse them, whatever Context they pass.
	 */
	private static SharedPreferences getShared(Context c){
		if(shared == null){
			synchronized (SharedUtils.class) {
				shared = c.getSharedPreferences(c.getPackageName()+"_setting", Context.MODE_PRIVATE);
				
			}
		}
		
		
		return shared;
	}
	
	
	public static void putString(Context c,String key,String value){
		getShared(c).edit().putString(key, value).commit();
		
		
	}
	public static String getString(Context c,String key){
		return getShared( c).getString(key, "");
	}
	
	public static String getString(Context c,String key,String value){
		return getShared(c).getString(key, value);
	}
	
	public static void putBoolean(Context c,String key, boolean value) {
		getShared(c).edit().putBoolean(key, value).commit();
		
	}

	public static boolean getBoolean(Context c,String key) {
		return getShared(c).getBoolean(key, false);
	}

	
}
