/*
 * Reads app, device and network properties through the shared Constant.appContext. The telephony
 * getters catch exceptions and return null. getIMEI falls back to the Wi-Fi MAC without colons,
 * which is cached in a static field once a non-empty value is read. The network helpers map the
 * active connection to numeric codes or booleans. hasRootPermission checks for su binaries and is
 * called by NdPreferenceFile.isRoot, which caches its answer.
 */
package nd.analytics.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneProperty {
	/**
	 * Cached MAC without colons; it is read again on each call while it is null or empty.
	 */
	private static String NO_COLON_MAC; 
	/**
	 * Returns "0.0" if the package is not found or declares no version name. Longer names are cut
	 * to 50 characters.
	 */
	public static String getAppVersion() {
		Context context = Constant.appContext;
		String version = "0.0";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (info.versionName != null)
				version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (version.length() > 50)
			return version.substring(0, 50);
		return version;
	}

	public static String getIMEI(){
		Context context = Constant.appContext;
		String imei = null;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without a telephony service the identifier is the colon-free MAC, which may be "".
			if(manager == null){
				return  getNoColonMac();
			}
			imei = manager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null or empty device id, including after a caught exception, also falls back to the
		// MAC.
		return TextUtils.isEmpty(imei) ? getNoColonMac() :imei;
	}
	
	public static String getICCID() {
		Context context = Constant.appContext;
		String iccid = null;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null manager throws inside the try, so the method returns null instead of failing.
			iccid = manager.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iccid;
	}

	public static String getIMSI() {
		Context context = Constant.appContext;
		String imsi = null;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = manager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imsi;
	}

	public static String getNoColonMac() {
		if(!TextUtils.isEmpty(NO_COLON_MAC)){
			return NO_COLON_MAC;
		}
		WifiManager wm = (WifiManager) Constant.appContext.getSystemService(Context.WIFI_SERVICE);
		if(wm != null){
			WifiInfo winfo = wm.getConnectionInfo();
			if(winfo != null){
				NO_COLON_MAC = winfo.getMacAddress();
				if(!TextUtils.isEmpty(NO_COLON_MAC)){
					// Strips every colon from the colon-separated form before it is cached.
					NO_COLON_MAC = NO_COLON_MAC.replaceAll(":", "");
				}
			}
		}
		// Never returns null; an unavailable MAC yields "".
		return NO_COLON_MAC==null?"":NO_COLON_MAC;
	}
	
	public static String getOsVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getRomVersion() {
		String version = Build.VERSION.RELEASE;
		if (version.length() > 50)
			return version.substring(0, 50);
		return version;
	}

	public static long getTimeZone() {
		long offset = TimeZone.getDefault().getRawOffset();
		// Converts the raw offset from milliseconds to minutes; for example UTC+8 gives 28,800,000
		// / 60,000 = 480. getRawOffset leaves out daylight saving.
		return offset / (1000 * 60);
	}

	public static String getLanguage() {
		// Produces a value such as "en-US"; an empty country gives "en-".
		return Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();
	}

	@SuppressWarnings("deprecation")
	public static int getNetMode() {
		Context context = Constant.appContext;
		// Codes: 0 for no context or a connection that is neither Wi-Fi nor mobile, 1 for no
		// active or unconnected network, 10 for Wi-Fi, 30 for mobile.
		if (context == null) {
			return 0;
		}

		ConnectivityManager manager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		if (netInfo == null) {
			return 1;
		}

		if (!netInfo.isConnected())
			return 1;

		if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return 10;
		} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 30;
		} else {
			return 0;
		}
	}

	public static boolean isNetConnected() {
		ConnectivityManager manager = ((ConnectivityManager) Constant.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (manager == null) {
			return false;
		}

		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}
		return netInfo.isConnected();
	}

	public static boolean isWifiConnected() {
		ConnectivityManager manager = ((ConnectivityManager) Constant.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (manager == null) {
			return false;
		}

		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}

		// True only when the active network is both connected and of Wi-Fi type.
		if (netInfo.isConnected()
				&& netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	public static boolean hasRootPermission() {
		boolean rooted = false;
		try {
			// Any exception from the file checks leaves the result false.
			if (new File("/system/bin/su").exists()
					|| new File("/system/xbin/su").exists()) {
				rooted = true;
			}
		} catch (Exception e) {

		}
		return rooted;
	}	
}
