/*
 * Stores device identifiers as strings in the private SharedPreferences file device_id.xml,
 * through a static context that the constructor sets. Until a DeviceData has been built, putString
 * returns false and getString returns "", so callers see every key as unset.
 */
package com.tq.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

//设备相关信息，存储在SharedPreferences的device_id.xml中

public class DeviceData {

    /**
     * Shared by both static methods, so the most recently constructed instance decides which app
     * context backs the file.
     */
    protected static Context mContext;

    public DeviceData(Context context) {
        mContext = context;
    }

    public static boolean putString(String key, String value)
    {
        if (mContext == null)
        {
            return false;
        }
        try {
            SharedPreferences.Editor editor = mContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit();		//获取编辑器
            editor.putString(key, value);
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so a getString right after this sees it.
            editor.apply();
            MyLog.LogMyMsg(key + " = " + value);
            return true;
        }
        catch (Exception e) {
        }
        catch (Throwable e) {
            if (e != null)
                e.printStackTrace();
        }
        return false;
    }

    public static String getString(String key)
    {
        if (mContext == null)
        {
            return "";
        }
        try
        {
            SharedPreferences pref = mContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
            // A missing key reads as "". DeviceInfo uses that value everywhere as its "not cached
            // yet" marker.
            String ret = pref.getString(key, "");
            Log.d("DeviceData", "Key: " + key + "      Value: " + ret);
            return ret;
        }
        catch (Exception e)
        {
        }
        catch (Throwable t)
        {
            if (t != null)
                t.printStackTrace();
        }
        return "";
    }

}
