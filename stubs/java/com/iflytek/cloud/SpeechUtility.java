/*
 * Stand-in for the iFlytek speech SDK (outside code that no registry serves): only the members the game calls.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /** params is "appid=<id>"; the stand-in has nothing to set up. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
