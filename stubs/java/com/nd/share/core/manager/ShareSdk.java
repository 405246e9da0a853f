/*
 * Stand-in for the share SDK's lifecycle calls, which com.lh.cn.NdlhUi forwards; it shares nothing.
 */
package com.nd.share.core.manager;

import android.app.Activity;
import android.content.Intent;

public class ShareSdk {

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
