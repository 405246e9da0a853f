/*
 * Stand-in for the channel game SDK's activity analytics (see BDGameSDK): it records nothing.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {

    public ActivityAnalytics(Activity activity) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
