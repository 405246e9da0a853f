/*
 * Stand-in for the iFlytek speech SDK (outside code that no registry serves): only the members the game calls.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    /** params is "appid=<id>"; the stand-in only keeps one instance. */
    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }
}
