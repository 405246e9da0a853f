/*
 * Keeps upload and reporting settings in static fields that mirror a private SharedPreferences
 * config file, plus a second file that holds one relay session. verifyConfig fills the fields and
 * must run before the getters, because the getters read only the static values. Each setter
 * updates its field, commits it to disk and returns the commit result. The config is tagged with
 * the app version only by setRevision; while the stored tag differs from the current version,
 * verifyConfig ignores stored values and uses fixed defaults.
 */
package nd.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

import nd.analytics.internal.entity.Session;

public class NdPreferenceFile {

	private static final String FILE_CONFIG = "91Analytics_Config";
	private static final String FILE_SESSION = "91Analytics_Relay_Session";
	private static final int MODE = Context.MODE_PRIVATE;
	private static final String UPLOAD_STARTUP = "Startup";
	private static boolean Upload_Startup_Val = true;

	private static final String UPLOAD_INTERVAL = "Interval";
	/**
	 * Upload interval in milliseconds; it stays 0 until verifyConfig or setUploadInterval sets it.
	 */
	private static long Upload_Interval_Val;
	private static final long MINIUTE_MILLIS = 60 * 1000;
	private static final long DAY_MILLIS = 24 * 60 * MINIUTE_MILLIS;

	private static final String UPLOAD_LAST_TICK = "LastTick";
	private static long Upload_Last_Tick_Val;

	private static final String Report_Switch = "Switch";
	/**
	 * Bit mask read by the switch methods below; verifyConfig overwrites this initial value.
	 */
	private static int Report_Switch_Val = 0xFFFF; // 默认上报

	private static final String Report_Wifi = "Wifi";
	private static boolean Report_Wifi_Val = false;

	private static final String Phone_Root = "Root";
	/**
	 * Cached root state: -1 not yet known, 0 not rooted, 1 rooted.
	 */
	private static int Phone_Root_Val = -1;

	private static final String Session_Start = "begin";
	private static final String Session_Stop = "end";
	private static final String Session_Uid = "uid";

	private static final String Revision = "Revision";
	private static int Revision_Val = 0;

	public static void verifyConfig() {
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		// A missing tag also takes this branch, because equals(null) is false. Note that the reset
		// sets the report switch to 0, so every switch method returns false until setReportSwitch
		// is called, while the stored-value branch falls back to 0xFFFF.
		if (!PhoneProperty.getAppVersion().equals(
				shared.getString("config_ver", null))) {
			Revision_Val = 0;
			Upload_Startup_Val = true;
			Upload_Interval_Val = DAY_MILLIS;
			Upload_Last_Tick_Val = 0;
			Report_Switch_Val = 0;
			Report_Wifi_Val = false;
		} else {
			Revision_Val = shared.getInt(Revision, 0);
			Upload_Startup_Val = shared.getBoolean(UPLOAD_STARTUP, true);
			Upload_Interval_Val = shared.getLong(UPLOAD_INTERVAL, DAY_MILLIS);
			Upload_Last_Tick_Val = shared.getLong(UPLOAD_LAST_TICK, 0);
			Report_Switch_Val = shared.getInt(Report_Switch, 0xFFFF);
			Report_Wifi_Val = shared.getBoolean(Report_Wifi, false);
		}
	}

	public static int getRevision() {
		return Revision_Val;
	}

	public static boolean setRevision(int revision){
		Revision_Val = revision;
		SharedPreferences.Editor editor = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE).edit();
		// Writing the version tag here is what lets later verifyConfig calls trust the stored
		// values under the same app version.
		editor.putString("config_ver", PhoneProperty.getAppVersion());
		editor.putInt(Revision, Revision_Val);
		return editor.commit();
	}
	public static boolean setUploadStartup(boolean startup) {
		Upload_Startup_Val = startup;
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		return shared.edit().putBoolean(UPLOAD_STARTUP, Upload_Startup_Val)
				.commit();
	}

	// 是否启动时上传
	public static boolean isUploadStartup() {
		return Upload_Startup_Val;
	}

	public static boolean setUploadInterval(int minutes) {
		// Converts minutes to milliseconds; for example 30 gives 1,800,000. The int is promoted to
		// long before multiplying, so large minute counts do not wrap.
		Upload_Interval_Val = minutes * MINIUTE_MILLIS;
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		return shared.edit().putLong(UPLOAD_INTERVAL, Upload_Interval_Val)
				.commit();
	}

	public static boolean setLastUploadTick() {
		Upload_Last_Tick_Val = System.currentTimeMillis();
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		return shared.edit().putLong(UPLOAD_LAST_TICK, Upload_Last_Tick_Val)
				.commit();
	}

	// 上次更新是否已经超时
	public static boolean offLastUploadTimeout() {
		// The comparison is strict. With the default one-day interval (86,400,000 ms) and a last
		// tick of 0, the first check is true, because the current epoch time is far larger.
		return (System.currentTimeMillis() - Upload_Last_Tick_Val) > Upload_Interval_Val;
	}

	// 设置i统计开关
	public static boolean setReportSwitch(int reportSwitch) {
		Report_Switch_Val = reportSwitch;
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		return shared.edit().putInt(Report_Switch, Report_Switch_Val).commit();
	}

	/**
	 * Bit layout used by these methods: 1 event, 2 session, 4 exception, 8 out, 16 account, 32
	 * role, 64 recharge, 128 no-recharge, 256 virtual consume, 512 task, 1024 task reward. For
	 * example, 0xFFFF enables all of them, and 3 enables only event and session.
	 */
	public static boolean switchEvent() {
		return (Report_Switch_Val & 1) != 0;
	}
	
	public static boolean switchOutinfor(){
		return (Report_Switch_Val & 8) != 0;
	}
	
	public static boolean switchAccountInfor(){
        return (Report_Switch_Val&16) != 0;
	}

	public static boolean switchRoleInfor(){
		return (Report_Switch_Val & 32) != 0;
	}
	
	public static boolean switchRechargeInfor(){
		return (Report_Switch_Val & 64) != 0;
	}
	public static boolean switchVirtualConsume(){
		return (Report_Switch_Val&256) != 0;
	}
	public static boolean switchTaskInfor(){
		return (Report_Switch_Val&512) != 0;
	}
	public static boolean switchTaskReawardTInfor(){
		return (Report_Switch_Val&1024) != 0;
	}
    public static boolean switchNoRechargeInfor(){
            return (Report_Switch_Val&128) != 0 ;
    }

	public static boolean switchSession() {
		return (Report_Switch_Val & 2) != 0;
	}

	public static boolean swtichException() {
		return (Report_Switch_Val & 4) != 0;
	}

	// 是否仅wifi上报
	public static boolean setReportOnlyWifi(boolean onlyWifi) {
		Report_Wifi_Val = onlyWifi;
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		return shared.edit().putBoolean(Report_Wifi, Report_Wifi_Val).commit();
	}

	// 是否仅wifi上报
	public static boolean reportOnlyWifi() {
		return Report_Wifi_Val;
	}

	// 接力Session缓存本地
	public static boolean recordTmpSession(long begin, long end, long uid) {
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_SESSION, MODE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putLong(Session_Start, begin);
		editor.putLong(Session_Stop, end);
		// When uid is 0 the key is left untouched, so a uid stored earlier survives alongside the
		// new begin and end.
		if (uid != 0) {
			editor.putLong(Session_Uid, uid);
		}
		return editor.commit();
	}

	// 删除已经堵盖过的接力Session.
	public static boolean deleteTmpSession(long begin, long end) {
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_SESSION, MODE);
		SharedPreferences.Editor editor = shared.edit();
		// Clears all three keys, so getTmpSession returns null until the next recordTmpSession.
		editor.remove(Session_Start);
		editor.remove(Session_Stop);
		editor.remove(Session_Uid);
		return editor.commit();
	}

	public static Session getTmpSession() {
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_SESSION, MODE);
		long start = shared.getLong(Session_Start, 0);
		// A begin or end of 0 counts as no stored session; a missing uid reads back as 0.
		if (start == 0) {
			return null;
		}
		long stop = shared.getLong(Session_Stop, 0);
		if (stop == 0) {
			return null;
		}
		Session session = new Session();
		session.start = start;
		session.stop = stop;
		session.uid = shared.getLong(Session_Uid, 0);
		return session;
	}

	// 手机是否root
	public static boolean isRoot() {
		// Checks the memory cache first, then the stored value, and only then probes the device
		// and persists the result, so the probe runs at most once per install unless the
		// preferences are cleared.
		if (Phone_Root_Val != -1) {
			return Phone_Root_Val != 0;
		}
		SharedPreferences shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		Phone_Root_Val = shared.getInt(Phone_Root, -1);
		if (Phone_Root_Val != -1) {
			return Phone_Root_Val != 0;
		}

		Phone_Root_Val = PhoneProperty.hasRootPermission() ? 1 : 0;
		shared = Constant.appContext.getSharedPreferences(
				FILE_CONFIG, MODE);
		shared.edit().putInt(Phone_Root, Phone_Root_Val)
				.commit();
		return Phone_Root_Val != 0;
	}

}
