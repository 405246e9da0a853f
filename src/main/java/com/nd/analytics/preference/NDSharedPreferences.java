/*
 * Wraps one private SharedPreferences file, "nd_analytics_shared", in a process-wide singleton.
 * Typed put methods write with a synchronous commit. Typed get methods return a fixed or
 * caller-given default when the key is absent. If the singleton was built with a null context,
 * every put does nothing and every get returns its default.
 */
package com.nd.analytics.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences本地保存
 */
public class NDSharedPreferences {
    /**
     * volatile so double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NDSharedPreferences mInstance;

    private final static String SHARED_NAME = "nd_analytics_shared";
    /**
     * Public key names that callers pass to the typed accessors.
     */
    public final static String KEY_FIRST_OPEN = "first_open";
    public final static String KEY_LAST_TIME = "last_time";

    private SharedPreferences mShared = null;

    private NDSharedPreferences(Context context) {
        if (context != null) {
            mShared = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Only the first call's context is used; later contexts are ignored, and a null first context
     * leaves the store unusable for the life of the process.
     */
    public static NDSharedPreferences getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NDSharedPreferences.class) {
                if (mInstance == null) {
                    mInstance = new NDSharedPreferences(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 字符窜型数据--写
     */
    public void putString(String key, String value) {
        if (mShared != null) {
            SharedPreferences.Editor editor = mShared.edit();
            editor.putString(key, value);
            // commit() writes to disk synchronously on the calling thread; its boolean result is
            // ignored.
            editor.commit();
        }
    }

    /**
     * 布尔类型数据--写
     */
    public void putBoolean(String key, boolean value) {
        if (mShared != null) {
            SharedPreferences.Editor editor = mShared.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 浮点类型数据--写
     */
    public void putFloat(String key, float value) {
        if (mShared != null) {
            SharedPreferences.Editor editor = mShared.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * 整形数据--写
     */
    public void putInt(String key, int value) {
        if (mShared != null) {
            SharedPreferences.Editor editor = mShared.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * 长整形数据--写
     */
    public void putLong(String key, long value) {
        if (mShared != null) {
            SharedPreferences.Editor editor = mShared.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Set<String>--写
     */
    @TargetApi(11)
    public void putStringSet(String key, Set<String> set) {
        if (mShared != null) {
            SharedPreferences.Editor editor = mShared.edit();
            editor.putStringSet(key, set);
            editor.commit();
        }
    }

    /**
     * 字符窜型数据--读
     */
    public String getString(String key) {
        if (mShared != null) {
            // Returns null both when the key is absent and when the store is unavailable.
            return mShared.getString(key, null);
        } else {
            return null;
        }
    }

    /**
     * 字符窜型数据--读
     */
    public String getString(String key, String defaultValue) {
        if (mShared != null) {
            return mShared.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 整型数据-读
     */
    public int getInt(String key) {
        if (mShared != null) {
            // A stored 0 cannot be told apart from a missing key; use the overload with a default
            // to distinguish them.
            return mShared.getInt(key, 0);
        } else {
            return 0;
        }
    }
    /**
     * 整型数据-读
     */
    public int getInt(String key, int defaultValue) {
        if (mShared != null) {
            return mShared.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 布尔类型数据--读
     */
    public boolean getBoolean(String key) {
        if (mShared != null) {
            // Defaults to false, so an absent first_open flag reads as false.
            return mShared.getBoolean(key, false);
        } else {
            return false;
        }
    }

    /**
     * 布尔类型数据--读
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (mShared != null) {
            return mShared.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 长整型数据-读
     */
    public long getLong(String key, long defaultValue) {
        // Only the overload with a caller-given default exists for longs.
        if (mShared != null) {
            return mShared.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

}
