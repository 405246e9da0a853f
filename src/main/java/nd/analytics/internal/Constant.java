/*
 * Holds process-wide static state for the analytics code: report endpoint URLs, the application
 * context, and the current user, player, server, currency and app identity values. Nothing here is
 * synchronized or validated, and a field read before it is assigned yields the default shown, such
 * as zero, null or an empty channel.
 */
package nd.analytics.internal;

import android.content.Context;

public class Constant {	
	
	
	
	public static final String Startup_Url="http://stats.analytics.example/api2.ashx";
	public static final String ReportBufferData_Url="http://stats.analytics.example/api2.ashx";
	public static final String appuser_Url="http://users.analytics.example/api2.ashx";
	
	
	public static Context appContext;
	public static int level=0;
	public static long uid = 0l;
	public static long playId=0l;
	public static long serviceID = 0l;
	public static String serviceName;
	public static String accountName;
	
	public static String iccid;
	public static String imsi;
	public static Double VirtualCurrencyAmount = 0.0;//虚拟币数
	public static String Reason = null;
	public static String VirtualCurrencyType=null;
	public static long GetTime = 0l;
	public static long continueSessionMills = 30 * 1000;
	public static int appId;
	public static String appKey;
	public static boolean isOut;
	public static String channel="";
	public static String model;
	
	public static boolean reportStartupOnlyOnceADay = false;
	
}
