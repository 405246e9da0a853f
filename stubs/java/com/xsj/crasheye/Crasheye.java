/*
 * Stand-in for the Crasheye crash-reporting SDK (outside code): only the member the game calls.
 * It reports nothing; it logs that it was set up.
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {

    public static void initWithNativeHandle(Context context, String appKey) {
        Log.d("Crasheye", "initWithNativeHandle " + appKey);
    }
}
