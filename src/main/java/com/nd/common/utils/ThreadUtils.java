package com.nd.common.utils;

import android.os.Handler;
import android.os.Looper;

import nd.analytics.internal.ThreadPoolUtil;

public class ThreadUtils {

    /**
     * Runs the task on a pooled worker thread.
     */
    public static void runOnSubThread(Runnable task) {
        ThreadPoolUtil.execute(task);
    }

    /**
     * Posts the task to the main looper.
     */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
