/*
 * Holds the app id, key and hook choice that NdAnalytics.initialize copies; setAppKey rejects a
 * null or empty key, and a key that was never set stays null.
 */
package nd.analytics;

import android.text.TextUtils;

public class NdAnalyticsSettings {

	private int mAppId = 0;

	private String mAppKey;

	private boolean hookSys;
	
	public int getAppId() {
		return mAppId;
	}

	public void setAppId(int appId) {
		mAppId = appId;
	}

	public void setAppKey(String appKey) {
		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException("91Analytics : Invalid app key.");
		}

		mAppKey = appKey;
	}
	
	public String getAppKey() {
		return mAppKey;
	}

	public boolean isHookSys() {
		return hookSys;
	}

	public void setHookSys(boolean hookSys) {
		this.hookSys = hookSys;
	}
	
	
}
