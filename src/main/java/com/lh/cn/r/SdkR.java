package com.lh.cn.r;

import android.content.Context;

/**
 * The SDK's own resources, looked up by name in the app that packages the SDK.
 */
public class SdkR {

    private static Context s_context = null;

    public static void init(Context context) {
        s_context = context.getApplicationContext();
    }

    /** The id of the resource name of the given type ("layout", "id", "string"), 0 when none. */
    public static int id(String type, String name) {
        return s_context.getResources().getIdentifier(name, type, s_context.getPackageName());
    }
}
