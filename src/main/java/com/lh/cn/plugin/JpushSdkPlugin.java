package com.lh.cn.plugin;

import android.content.Context;
import android.util.Log;

import com.lh.cn.ReflectUtils;

/**
 * Starts the push SDK when the app packages it; without it there is nothing to start.
 */
public class JpushSdkPlugin {

    private static final String TAG = "JpushSdkPlugin";
    private static final String JPUSH_INTERFACE = "cn.jpush.android.api.JPushInterface";

    public void initPlugin(Context context) {
        try {
            Class.forName(JPUSH_INTERFACE);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "push SDK not packaged");
            return;
        }
        ReflectUtils.callStaticReflectMethod(JPUSH_INTERFACE, "init", new Class<?>[]{Context.class}, context);
    }
}
