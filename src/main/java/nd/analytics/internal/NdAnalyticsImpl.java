/*
 * Collects analytics for an Android app and funnels every report through one background
 * HandlerThread, so queued work runs one task at a time in posting order. Record builders copy the
 * shared Constant fields and device properties into entity objects, usually on the caller's
 * thread, and queued runnables then write those objects to NdBufferData. Other runnables send a
 * protocol action through NetChannel right away when the network is up, and startup-style sends
 * record a Login row in the buffer when they fail. Buffered rows leave the device in batches
 * through _postBufferData, which runs after a successful startup send or after an event is
 * buffered. The Session helpers each hold a reference back to this instance, and the static MAC
 * cache and the two startup-day markers are shared across calls.
 */
package nd.analytics.internal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nd.analytics.internal.entity.AccountInfor;
import nd.analytics.internal.entity.Consumeinfor;
import nd.analytics.internal.entity.Event;
import nd.analytics.internal.entity.EventAcc;
import nd.analytics.internal.entity.Login;
import nd.analytics.internal.entity.LoginExInfor;
import nd.analytics.internal.entity.LoginInfor;
import nd.analytics.internal.entity.NoRechargeInfor;
import nd.analytics.internal.entity.OutExInfor;
import nd.analytics.internal.entity.OutInfor;
import nd.analytics.internal.entity.PayInfor;
import nd.analytics.internal.entity.RoleInfor;
import nd.analytics.internal.entity.Session;
import nd.analytics.internal.entity.TaskInfor;
import nd.analytics.internal.entity.TaskRewardInfor;
import nd.analytics.internal.protocol.NdAccountAction;
import nd.analytics.internal.protocol.NdEnterAction;
import nd.analytics.internal.protocol.NdExitAction;
import nd.analytics.internal.protocol.NdLoginExAction;
import nd.analytics.internal.protocol.NdNorechargeAction;
import nd.analytics.internal.protocol.NdOutExAction;
import nd.analytics.internal.protocol.NdRechargeInforAction;
import nd.analytics.internal.protocol.NdRoleinforAction;
import nd.analytics.internal.protocol.NdStartupAction;
import nd.analytics.internal.protocol.NdTaskAction;
import nd.analytics.internal.protocol.NdTaskRewardAction;
import nd.analytics.internal.protocol.NdUploadBufferDataAction;
import nd.analytics.internal.protocol.NdVirtualAction;
import nd.analytics.internal.protocol.NetChannel;
import nd.analytics.printlog;

import org.json.JSONException;
import org.json.JSONObject;

public final class NdAnalyticsImpl {
	/**
	 * Handler on the analytics thread's looper. Every post method queues here, so a record built
	 * now is written only after all earlier tasks have finished.
	 */
	private Handler mHandler;

	/**
	 * Created lazily by init(), so calling init() again does not hook a second time;
	 * initWithNoHooker() leaves it null.
	 */
	private ExceptionHooker mHooker;
	/**
	 * Static MAC cache shared by every builder. It is set to "" when the wifi service or its
	 * connection info is missing. It stays null only if getMacAddress returned null, and in that
	 * case the next builder queries again.
	 */
	private static String MAC = null;

	private Context mContext;
	// The latest day, yyyy-mm-dd, on which startup report succeeded.
	private long latestStartupSuccessDay = -1;
	// The first day, yyyy-mm-dd, on which startup report failed.
	private long firstFailStartupDay = -1;

	/**
	 * Its getSessionId() is stamped into each Event by buildEvent, and startSession and
	 * stopSession go through it.
	 */
	private SessionRelayer mSessionRelayer;
	private SessionOut mSessionOut;
	private SessionEnter mSessionEnter;
	private SessionPay mSessionPay;
	private SessionAccountInformation mSessionAccoutInfomation;
	private SessionRoleInformation mSessionRoleInformation;
	private SessionNorecharge mSessionNORecharge;
	private SessionVirtualConsume mSessionVirtualConsume;
	private SessionTask mSessionTask;
	private SessionTaskReward mSessionTaskReward;
	/**
	 * Set-up order matters: config verification and buffer init run synchronously first, and
	 * VerifyAction is the first task posted, so the buffer check runs before any task queued
	 * later. The application context is kept rather than the caller's, so this long-lived object
	 * does not hold on to an Activity.
	 */
	public NdAnalyticsImpl(Context context) {
		LogUtil.logSwitch();
		HandlerThread analyticsThread = new HandlerThread(
				"91Analytics Thread");
		analyticsThread.start();

		mHandler = new Handler(analyticsThread.getLooper());
		NdPreferenceFile.verifyConfig();
		NdBufferData.init();
		mSessionRelayer = new SessionRelayer(this);
		mHandler.post(new VerifyAction());
		mSessionOut = new SessionOut(this);
		mSessionEnter = new SessionEnter(this);
		mSessionPay = new SessionPay(this);
		mSessionAccoutInfomation = new SessionAccountInformation(this);
		mSessionRoleInformation = new SessionRoleInformation(this);
		mSessionNORecharge = new SessionNorecharge(this);
		mSessionVirtualConsume = new SessionVirtualConsume(this);
		mSessionTask = new SessionTask(this);
		mSessionTaskReward = new SessionTaskReward(this);

		mContext = context.getApplicationContext();
	}

	/**
	 * Reads the channel again on each call without touching Constant.channel, and maps null to ""
	 * so callers get no null.
	 */
	public String getChannel() {
		String channel = NdChannelReader.readChannelExt(Constant.appContext);
		if (channel == null)
			return "";
		else
			return channel;
	}

	/**
	 * Constant.channel is filled only when it is empty, so a channel set earlier is kept.
	 */
	public void init() {
		if (mHooker == null) {
			mHooker = new ExceptionHooker();
			mHooker.hookSys();
		}
		if (TextUtils.isEmpty(Constant.channel)) {
			Constant.channel = NdChannelReader
					.readChannelExt(Constant.appContext);
		}
	}

	/**
	 * Same channel set-up as init(), but no exception hook is installed.
	 */
	public void initWithNoHooker() {
		if (TextUtils.isEmpty(Constant.channel)) {
			Constant.channel = NdChannelReader
					.readChannelExt(Constant.appContext);
		}
	}

	/**
	 * Truncates a timestamp to local midnight by formatting it as a date and parsing it back in
	 * the default zone. For example, 14:30 local time on some day yields the millis of 00:00 that
	 * same day. On any parse error the input is returned unchanged, so it then no longer matches a
	 * stored day value. A new formatter per call means no SimpleDateFormat is shared between
	 * threads.
	 */
	private static long dayMillisecond(long time) {
		try {
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone(TimeZone.getDefault());
			return sdf.parse(sdf.format(date)).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return time;
		}
	}

	/**
	 * Buffers a Login row so that a failed startup can be uploaded later. netType is the value
	 * read before the send was attempted.
	 */
	private void recordFailStartup(int netType) {
		Login login = new Login();
		login.time = System.currentTimeMillis();
		login.uid = Constant.uid;
		login.netType = netType;
		NdBufferData.writeLogin(login);
	}

	/**
	 * Uploads only when isUploadStartup() is false and offLastUploadTimeout() is true. The upload
	 * tick is updated only if at least one batch went out, so a fully failed attempt lets the next
	 * event try again.
	 */
	private void sendBufferData() {
		if (!NdPreferenceFile.isUploadStartup()
				&& NdPreferenceFile.offLastUploadTimeout()) {
			if (_postBufferData()) {
				NdPreferenceFile.setLastUploadTick();
			}
		}
	}

	/**
	 * Always attempts the startup send; unlike postIntervalActivity, there is no once-a-day check.
	 */
	public void postStartup() {
		mHandler.post(new LoginAction());
	}

	public void postLoginEx() {
		mHandler.post(new LoginExAction());
	}

	public void postOutEx() {
		mHandler.post(new OutExAction());
	}

	public void postOut() {
		mHandler.post(new OutAction());
	}

	public void postEnter() {
		mHandler.post(new EnterAction());
	}

	public void postAccountInformation() {
		// Delayed by 10000 ms (10 s), so tasks posted within that window run before it.
		mHandler.postDelayed(new AccountAction(), 10000);
	}

	public void postRoleInformation() {
		mHandler.post(new RoleAction());
	}

	public void postEnterInformation() {
		// The flag is cleared on the caller's thread before the task is queued, which postEnter
		// does not do.
		Constant.isOut = false;
		mHandler.post(new EnterAction());
	}

	public void postPayInformation() {
		mHandler.post(new PayAction());
	}

	public void postnorecharge() {
		mHandler.post(new Onnorechargeaction());
	}

	public void postVirtual() {
		mHandler.post(new VirtualConsume());
	}

	public void postTask() {
		mHandler.post(new onTask());
	}

	public void postTaskReward() {
		mHandler.post(new onTaskReward());
	}

	/**
	 * The Consumeinfor is built here on the caller's thread, so the Constant values are captured
	 * at call time; the worker thread only buffers it.
	 */
	public void postVirtualConsume(long virtualCurrencyType, int number,
			Double balance, int consumePoint, long time) {
		mHandler.post(new VirtualAction(ConsumeInformation(
				virtualCurrencyType, number, balance, consumePoint, time)));
	}

	public void postTaskInformation(long missionId, long process) {
		mHandler.post(new TaskAction(TaskActionInfor(missionId, process)));
	}

	public void postTaskRewardInformation(long missionId, long itemId,
			long count, Double price) {
		mHandler.post(new TaskRewardAction(onTaskRewardInfor(missionId, itemId,
				count, price)));
	}

	public void postSession(Session session) {
		mHandler.post(new SessionAction(session));
	}

	/**
	 * Returns false without sending when there is no network, or when the wifi-only setting is on
	 * and wifi is off. Each pass builds a fresh NdUploadBufferDataAction. The loop ends when a
	 * send fails or when the action reports completed(). The result is true if any send succeeded;
	 * for example, ok, ok, then a failure returns true with two batches sent.
	 */
	private boolean _postBufferData() {
		if (!PhoneProperty.isNetConnected()) {
			return false;
		}
		if (NdPreferenceFile.reportOnlyWifi() && !PhoneProperty.isWifiConnected()) {
			return false;
		}


		boolean result = false;
		while (true) {
			NdUploadBufferDataAction action = new NdUploadBufferDataAction(
					Constant.appContext);
			// A failed send ends the loop at once; it does not retry.
			if (NetChannel.send(action)) {
				result = true;
				// completed() is checked only after a successful send, so the loop goes on while
				// batches are still left.
				if (action.completed()) {
					break;
				}
			} else {
				break;
			}
		}

		return result;
	}

	public void startSession(Context context) {
		mSessionRelayer.start(context);
	}

	public void Out(Context context, boolean isOut) {
		mSessionOut.startOut(context, isOut);
	}

	public void Enter(Context context) {
		mSessionEnter.startEnterInformation(context);
	}

	public void Payinfor(Context context) {
		mSessionPay.startPayInformation(context);
	}

	public void NoRechargeInfor(Context context) {
		mSessionNORecharge.startNorecharge(context);
	}

	public void VirtualConsume(Context context) {
		mSessionVirtualConsume.startVirtualConsume(context);
	}

	public void Task(Context context) {
		mSessionTask.startTask(context);
	}

	public void TaskReward(Context context) {
		mSessionTaskReward.startTaskReward(context);
	}

	public void accountinfor(Context context) {
		mSessionAccoutInfomation.startAccontInformation(context);
	}

	public void roleinfor(Context context) {
		mSessionRoleInformation.startRoleInformation(context);
	}

	public void Enter(Context context, int type) {
		mSessionEnter.startEnterInformation(context);
	}

	public void stopSession(Context context) {
		mSessionRelayer.stop(context);
	}

	public void postEvent(Context context, int moduleId, int eventId,
			String label, Map<String, String> map, String params) {
		// The event is built now, so uid, net type, time and session id reflect the moment of this
		// call rather than when the task runs.
		mHandler.post(new EventAction(buildEvent(moduleId, eventId, label, map,
				params)));
	}

	/**
	 * 上传用户信息
	 */
	public void postAccountInfor(Context context, String AccountName,
			long PayUid, String Sex, int age, long UpdateTime) {
		// Only buffers the record. It is uploaded later by a buffer upload, such as after a
		// startup send or a buffered event.
		mHandler.post(new AccountInforAction(AccountInformation(AccountName,
				PayUid, Sex, age, UpdateTime)));
	}

	/**
	 * 上传角色信息
	 */
	public void postRoleInfor(int Level) {
		// RoleInformation reads account, server and player ids from Constant at call time, so
		// those should be set before this call.
		mHandler.post(new RoleInforAction(RoleInformation(Level)));
	}

	/**
	 * 
	 * 登出信息
	 */
	public void postOutInfor(Context context) {
		// OutInformation runs on the caller's thread, including the telephony, wifi and display
		// lookups.
		mHandler.post(new OutInforAction(OutInformation()));
	}

	/**
	 * 
	 * 登录信息
	 */
	public void postLoginInfor() {
		// LoginInformation runs on the caller's thread. The record is only buffered here, not
		// sent.
		mHandler.post(new LoginInforAction(LoginInformation()));
	}

	/**
	 * 
	 * 登录信息
	 */
	public void postLoginExInfor() {
		mHandler.post(new LoginExInforAction(LoginExInformation()));
	}

	/**
	 * 
	 * 登出信息
	 */
	public void postOutExInfor() {
		mHandler.post(new OutExInforAction(OutExInformation()));
	}

	/**
	 * 
	 * 上传充值信息
	 */
	public void postPayInfor(Context context, String OrderId, long PayUid,
			String GameUserid, String ServerName, long PayTime, String IapId,
			Double CurrencyAmount, String CurrencyType,
			Double VirtualCurrencyAmount, String PayMethod) {
		mHandler.post(new PayInforAction(PayInformation(context, OrderId,
				PayUid, GameUserid, ServerName, PayTime, IapId,
				CurrencyAmount, CurrencyType, VirtualCurrencyAmount, PayMethod)));
	}

	/*
	 * 非充值方式获取虚拟币
	 */
	public void postNoRechargeinfor(Double VirtualCurrencyAmount,
			String Reason, long VirtualCurrencyType, long GetTime) {
		mHandler.post(new NoRechargeAction(NoRechargeInformation(
				VirtualCurrencyAmount, Reason, VirtualCurrencyType, GetTime)));
	}

	/**
	 * 累积存放事件
	 */
	public void postAccumultedEvent(Context context, int moduleId, int eventId,
			String label) {
		// Accumulated events carry only module, event, label and time; no uid or session is
		// attached.
		mHandler.post(new AccumulatedEventAction(buildAccEvent(moduleId,
				eventId, label)));
	}

	/**
	 * 手动触发启动信息上报
	 */
	public void postIntervalActivity(Context context) {
		// Goes through LoginResultAction, which can skip the send when a startup already succeeded
		// today.
		mHandler.post(new LoginResultAction());
	}

	/**
	 * A null label becomes "" so the buffered row never holds null there.
	 */
	private EventAcc buildAccEvent(int moduleId, int eventId, String label) {
		EventAcc event = new EventAcc();
		event.moduleId = moduleId;
		event.eventId = eventId;
		event.label = label;
		if (event.label == null) {
			event.label = "";
		}
		event.time = System.currentTimeMillis();
		return event;
	}

	/**
	 * Fills an Event with caller values plus uid, net type, time and session id. extra is cut to
	 * 200 characters, and the map is trimmed in place to at most 10 entries.
	 */
	private Event buildEvent(int moduleId, int eventId, String label,
			Map<String, String> map, String params) {
		Event event = new Event();
		event.moduleId = moduleId;
		event.eventId = eventId;
		event.label = label;
		if (event.label == null) {
			event.label = "";
		}
		event.uid = Constant.uid;
		event.netType = PhoneProperty.getNetMode();
		event.time = System.currentTimeMillis();
		event.session = mSessionRelayer.getSessionId();
		event.extra = params;
		if (event.extra != null && event.extra.length() > 200) {
			event.extra = event.extra.substring(0, 200);
		}
		// Removes the first size-10 keys in iteration order. For 13 entries, count starts at 3 and
		// the first three keys yielded are dropped, leaving 10. Which keys go depends on the map's
		// own iteration order, and the caller's map itself is changed.
		if (map != null && map.size() > 10) {
			int count = map.size() - 10;
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				it.next();
				it.remove();
				count--;
				if (count <= 0) {
					break;
				}
			}
		}
		event.map = map;
		return event;
	}

	private AccountInfor AccountInformation(String AccountName, long PayUid,
			String Sex, int age, long UpdateTime) {
		// A plain copy of the arguments; PayUid is stored as Uin.
		AccountInfor account = new AccountInfor();
		account.AccountName = AccountName;
		account.Uin = PayUid;
		account.sex = Sex;
		account.age = age;
		account.UpdateTime = UpdateTime;

		return account;

	}

	/**
	 * Everything except Level comes from Constant. appid is stored as a string, and UpdateTime is
	 * the current time.
	 */
	private RoleInfor RoleInformation(int Level) {
		RoleInfor roleinfor = new RoleInfor();
		roleinfor.appid = String.valueOf(Constant.appId);
		roleinfor.AccountName = Constant.accountName;
		roleinfor.Level = Level;
		roleinfor.Uin = Constant.uid;
		roleinfor.ServerName = Constant.serviceName;
		roleinfor.ServerID = Constant.serviceID;
		roleinfor.UpdateTime = new Date().getTime();
		roleinfor.UserPlayerId = Constant.playId;
		return roleinfor;
	}

	/**
	 * Snapshots identity and device details for a login row. The MAC comes from the static cache,
	 * the screen size comes from the default display, and Jailbroken is 1 or 0 from isRoot().
	 */
	private LoginInfor LoginInformation() {
		LoginInfor loginInfor = new LoginInfor();
		loginInfor.Uid = Constant.uid;
		loginInfor.PlayerId = Constant.playId;
		loginInfor.UserLevel = Constant.level;
		loginInfor.ServerName = Constant.serviceName;
		loginInfor.IMEI = PhoneProperty.getIMEI();
		// Only the first builder to find MAC null asks WifiManager; later calls reuse the cached
		// value.
		if (MAC == null) {

			WifiManager wifiMan = (WifiManager) Constant.appContext
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan == null) {
				MAC = "";
			} else {
				WifiInfo wl = wifiMan.getConnectionInfo();
				if (wl == null) {
					MAC = "";
				} else {
					MAC = wl.getMacAddress();
				}
			}
		}
		loginInfor.MAC = MAC;
		loginInfor.AppVersion = PhoneProperty.getAppVersion();
		loginInfor.MobileModel = PhoneProperty.getModel();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(d);
		loginInfor.ScreenX = d.widthPixels;
		loginInfor.ScreenY = d.heightPixels;
		loginInfor.MobileOsVersion = PhoneProperty.getOsVersion();
		loginInfor.NetMode = PhoneProperty.getNetMode();
		loginInfor.ICCID = PhoneProperty.getICCID();
		loginInfor.IMSI = PhoneProperty.getIMSI();
		loginInfor.Jailbroken = NdPreferenceFile.isRoot() ? 1 : 0;
		loginInfor.Lan = PhoneProperty.getLanguage();
		loginInfor.Channel = Constant.channel;
		loginInfor.SendTime = System.currentTimeMillis();
		
		// Passes the server name and a path under the external storage root to printlog.writeLog.
		String path=Environment.getExternalStorageDirectory().getPath();
		printlog.writeLog(loginInfor.ServerName,path+"/analytics_user");

		return loginInfor;
	}

	private LoginExInfor LoginExInformation() {
		LoginExInfor loginInfor = new LoginExInfor();
		// Any exception from the telephony lookup, such as a missing permission or a null manager,
		// is swallowed, and ICCID and IMSI keep their defaults.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			loginInfor.ICCID = telephonyManager.getSimSerialNumber();
			loginInfor.IMSI = telephonyManager.getSubscriberId();
		} catch (Exception e) {

		}
		loginInfor.Uid = Constant.uid;
		loginInfor.AppId = Constant.appId;
		loginInfor.Ip = "0.0.0.0";
		loginInfor.Platform = Build.VERSION.SDK_INT;
		loginInfor.IMEI = PhoneProperty.getIMEI();
		if (MAC == null) {

			WifiManager wifiMan = (WifiManager) Constant.appContext
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan == null) {
				MAC = "";
			} else {
				WifiInfo wl = wifiMan.getConnectionInfo();
				if (wl == null) {
					MAC = "";
				} else {
					MAC = wl.getMacAddress();
				}
			}
		}
		loginInfor.MAC = MAC;
		loginInfor.AppVersion = PhoneProperty.getAppVersion();
		loginInfor.MobileModel = PhoneProperty.getModel();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(d);
		loginInfor.ScreenX = d.widthPixels;
		loginInfor.ScreenY = d.heightPixels;
		loginInfor.MobileOsVersion = PhoneProperty.getOsVersion();
		loginInfor.NetMode = PhoneProperty.getNetMode();
		loginInfor.Jailbroken = NdPreferenceFile.isRoot() ? 1 : 0;
		loginInfor.Lan = PhoneProperty.getLanguage();
		loginInfor.Channel = Constant.channel;
		loginInfor.SendTime = System.currentTimeMillis();

		return loginInfor;
	}

	/**
	 * The same fields as LoginExInformation, except that the timestamp goes to OutTime instead of
	 * SendTime.
	 */
	private OutExInfor OutExInformation() {
		OutExInfor loginInfor = new OutExInfor();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			loginInfor.ICCID = telephonyManager.getSimSerialNumber();
			loginInfor.IMSI = telephonyManager.getSubscriberId();
		} catch (Exception e) {

		}
		loginInfor.Uid = Constant.uid;
		loginInfor.AppId = Constant.appId;
		loginInfor.Ip = "0.0.0.0";
		loginInfor.Platform = Build.VERSION.SDK_INT;
		loginInfor.IMEI = PhoneProperty.getIMEI();
		if (MAC == null) {

			WifiManager wifiMan = (WifiManager) Constant.appContext
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan == null) {
				MAC = "";
			} else {
				WifiInfo wl = wifiMan.getConnectionInfo();
				if (wl == null) {
					MAC = "";
				} else {
					MAC = wl.getMacAddress();
				}
			}
		}
		loginInfor.MAC = MAC;
		loginInfor.AppVersion = PhoneProperty.getAppVersion();
		loginInfor.MobileModel = PhoneProperty.getModel();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(d);
		loginInfor.ScreenX = d.widthPixels;
		loginInfor.ScreenY = d.heightPixels;
		loginInfor.MobileOsVersion = PhoneProperty.getOsVersion();
		loginInfor.NetMode = PhoneProperty.getNetMode();
		loginInfor.Jailbroken = NdPreferenceFile.isRoot() ? 1 : 0;
		loginInfor.Lan = PhoneProperty.getLanguage();
		loginInfor.Channel = Constant.channel;
		loginInfor.OutTime = System.currentTimeMillis();

		return loginInfor;
	}

	/**
	 * A plain copy of the arguments. GameUserid is stored as Uid, and PayMethod is stored as
	 * PaymentType.
	 */
	private PayInfor PayInformation(Context context, String OrderId,
			long PayUid, String GameUserid, String ServerName, long PayTime,
			String IapId, Double CurrencyAmount, String CurrencyType,
			Double VirtualCurrencyAmount, String PayMethod) {
		PayInfor payinfor = new PayInfor();
		payinfor.OrderId = OrderId;
		payinfor.PayUid = PayUid;
		payinfor.Uid = GameUserid;
		payinfor.ServerName = ServerName;
		payinfor.PayTime = PayTime;
		payinfor.IapId = IapId;
		payinfor.CurrencyAmount = CurrencyAmount;
		payinfor.CurrencyType = CurrencyType;
		payinfor.VirtualCurrencyAmount = VirtualCurrencyAmount;
		payinfor.PaymentType = PayMethod;
		return payinfor;

	}

	/**
	 * Takes uid, server and player from Constant, and the currency details from the arguments.
	 */
	private NoRechargeInfor NoRechargeInformation(
			Double VirtualCurrencyAmount, String Reason,
			long VirtualCurrencyType, long GetTime) {
		NoRechargeInfor noRechargeInfor = new NoRechargeInfor();
		noRechargeInfor.Uid = Constant.uid;
		noRechargeInfor.ServerName = Constant.serviceName;
		noRechargeInfor.PlayerId = Constant.playId;
		noRechargeInfor.VirtualCurrencyAmount = VirtualCurrencyAmount;
		noRechargeInfor.Reason = Reason;
		noRechargeInfor.VirtualCurrencyType = VirtualCurrencyType;
		noRechargeInfor.GetTime = GetTime;
		return noRechargeInfor;
	}

	/**
	 * The arguments map to differently named fields: VirtualCurrencyType becomes ItemId, balance
	 * becomes Price, ConsumePoint becomes PriceType and time becomes PriceTime.
	 */
	private Consumeinfor ConsumeInformation(long VirtualCurrencyType,
			int number, Double balance, int ConsumePoint, long time) {
		Consumeinfor consumeinfor = new Consumeinfor();
		consumeinfor.Uid = Constant.uid;
		consumeinfor.ServerName = Constant.serviceName;
		consumeinfor.PlayerId = Constant.playId;
		consumeinfor.ItemId = VirtualCurrencyType;
		consumeinfor.Number = number;
		consumeinfor.Price = balance;
		consumeinfor.PriceType = ConsumePoint;
		consumeinfor.PriceTime = time;
		return consumeinfor;
	}

	/**
	 * Level and ids come from Constant, and StatDate is the build time.
	 */
	private TaskInfor TaskActionInfor(long missionId, long process) {
		TaskInfor taskinfor = new TaskInfor();
		taskinfor.Uid = Constant.uid;
		taskinfor.ServerName = Constant.serviceName;
		taskinfor.PlayerId = Constant.playId;
		taskinfor.Level = Constant.level;
		taskinfor.MissionId = missionId;
		taskinfor.Process = process;
		taskinfor.StatDate = System.currentTimeMillis();
		return taskinfor;
	}

	/**
	 * Ids come from Constant, and StatDate is the build time, not a time passed in.
	 */
	private TaskRewardInfor onTaskRewardInfor(long missionId, long itemId,
			long count, Double price) {
		TaskRewardInfor taskrewardinfor = new TaskRewardInfor();
		taskrewardinfor.Uid = Constant.uid;
		taskrewardinfor.ServerName = Constant.serviceName;
		taskrewardinfor.PlayerId = Constant.playId;
		taskrewardinfor.MissionId = missionId;
		taskrewardinfor.ItemId = itemId;
		taskrewardinfor.Count = count;
		taskrewardinfor.Price = price;
		taskrewardinfor.StatDate = System.currentTimeMillis();
		return taskrewardinfor;
	}

	/**
	 * Like LoginInformation, but it adds ICCID and IMSI (with failures swallowed) and stamps
	 * OutTime. It has no ICCID/IMSI from PhoneProperty.
	 */
	private OutInfor OutInformation() {
		OutInfor outInfor = new OutInfor();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			outInfor.ICCID = telephonyManager.getSimSerialNumber();
			outInfor.IMSI = telephonyManager.getSubscriberId();
		} catch (Exception e) {

		}
		outInfor.Uid = Constant.uid;
		outInfor.PlayerId = Constant.playId;
		outInfor.UserLevel = Constant.level;
		outInfor.ServerName = Constant.serviceName;
		outInfor.IMEI = PhoneProperty.getIMEI();
		if (MAC == null) {

			WifiManager wifiMan = (WifiManager) Constant.appContext
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan == null) {
				MAC = "";
			} else {
				WifiInfo wl = wifiMan.getConnectionInfo();
				if (wl == null) {
					MAC = "";
				} else {
					MAC = wl.getMacAddress();
				}
			}
		}
		outInfor.MAC = MAC;
		outInfor.AppVersion = PhoneProperty.getAppVersion();
		outInfor.MobileModel = PhoneProperty.getModel();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(d);
		outInfor.ScreenX = d.widthPixels;
		outInfor.ScreenY = d.heightPixels;
		outInfor.MobileOsVersion = PhoneProperty.getOsVersion();
		outInfor.NetMode = PhoneProperty.getNetMode();
		outInfor.Jailbroken = NdPreferenceFile.isRoot() ? 1 : 0;
		outInfor.Lan = PhoneProperty.getLanguage();
		outInfor.Channel = Constant.channel;
		outInfor.OutTime = System.currentTimeMillis();

		return outInfor;
	}

	/**
	 * Adds ICCID and IMSI to the JSON only when they are non-empty. A null TelephonyManager or any
	 * exception leaves the object unchanged.
	 */
	private void appendSimInfo(JSONObject jsonObj) throws JSONException {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				return;
			}
			String iccid = telephonyManager.getSimSerialNumber();
			String imsi = telephonyManager.getSubscriberId();
			if (!TextUtils.isEmpty(iccid)) {
				jsonObj.put("ICCID", iccid);
			}
			if (!TextUtils.isEmpty(imsi)) {
				jsonObj.put("IMSI", imsi);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Posted first by the constructor, so buffered data is verified before any later task touches
	 * it.
	 */
	final class VerifyAction implements Runnable {
		@Override
		public void run() {
			NdBufferData.verifyBufferData();
		}
	}

	/**
	 * Startup report limited to once a day when Constant.reportStartupOnlyOnceADay is set. For
	 * example, if a send succeeds at 09:00, latestStartupSuccessDay becomes that day's midnight
	 * and a call at 15:00 returns early. Failures are recorded at most once per day under the
	 * flag, but a recorded failure does not stop later sends that day. Unlike LoginAction, it does
	 * not upload the buffer after success.
	 */
	final class LoginResultAction implements Runnable {

		@Override
		public void run() {

			long day = dayMillisecond(System.currentTimeMillis());
			if (day == latestStartupSuccessDay
					&& Constant.reportStartupOnlyOnceADay) {

				return;

			}
			boolean success = false;
			Context context = Constant.appContext;

			// Read before the send, so the failure row records the network type at the time of the
			// attempt.
			int netType = PhoneProperty.getNetMode();			
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdStartupAction(context))) {
					success = true;
					latestStartupSuccessDay = day;
				}
			}
			if (!success) {
				if (Constant.reportStartupOnlyOnceADay) { // report startup fail
															// infor only once
															// a day
					if (firstFailStartupDay != day) {
						recordFailStartup(netType);
						firstFailStartupDay = day;
					}
				} else {
					recordFailStartup(netType);
				}

			}
		}
	}

	/**
	 * Sends startup every time it runs. On success it uploads the buffer and moves the upload
	 * tick; offline or on failure it buffers a Login row. It does not update
	 * latestStartupSuccessDay.
	 */
	final class LoginAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("91Analytics", pkg + ": startup.");
			Context context = Constant.appContext;			
			int netType = PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdStartupAction(context))) {
					if (_postBufferData()) {
						NdPreferenceFile.setLastUploadTick();
					}
				} else {
					recordFailStartup(netType);
				}
			} else {
				recordFailStartup(netType);
			}
		}
	}

	/**
	 * Same flow as LoginAction with NdLoginExAction. A failure is also buffered as a plain Login
	 * row through recordFailStartup.
	 */
	final class LoginExAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("91Analytics", pkg + ": LoginExAction.");
			Context context = Constant.appContext;			
			int netType = PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdLoginExAction(context))) {
					if (_postBufferData()) {
						NdPreferenceFile.setLastUploadTick();
					}
				} else {
					recordFailStartup(netType);
				}
			} else {
				recordFailStartup(netType);
			}
		}
	}

	/**
	 * Same flow as LoginAction with NdOutExAction, including a Login row on failure.
	 */
	final class OutExAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("91Analytics", pkg + ": OutExAction.");
			Context context = Constant.appContext;			
			int netType = PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdOutExAction(context))) {
					if (_postBufferData()) {
						NdPreferenceFile.setLastUploadTick();
					}
				} else {
					recordFailStartup(netType);
				}
			} else {
				recordFailStartup(netType);
			}
		}
	}

	/**
	 * Sends the exit report only when connected. Nothing is buffered when offline or when the send
	 * fails, so that report is lost.
	 */
	final class OutAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Out");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdExitAction(context))) {
				}
			}
		}
	}

	/**
	 * Runs 10 s after postAccountInformation. Like the other direct-send tasks below, it sends
	 * only when connected and drops the report otherwise.
	 */
	final class AccountAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Enter");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdAccountAction(context))) {
				}
			}
		}
	}

	/**
	 * Queued by both postEnter and postEnterInformation; only the latter clears Constant.isOut
	 * first.
	 */
	final class EnterAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("91Analytics", pkg + ": startup.");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdEnterAction(context))) {
				}
			}
		}
	}

	/**
	 * Direct send of NdRechargeInforAction, separate from the PayInfor rows buffered by
	 * postPayInfor.
	 */
	final class PayAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Enter");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdRechargeInforAction(context))) {
				}
			}
		}
	}

	/**
	 * Direct send of NdNorechargeAction; the NoRechargeInfor rows from postNoRechargeinfor go to
	 * the buffer instead.
	 */
	final class Onnorechargeaction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Enter");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdNorechargeAction(context))) {
				}
			}
		}
	}

	final class RoleAction implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Enter");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdRoleinforAction(context))) {
				}
			}
		}
	}

	/**
	 * Direct send of NdVirtualAction, separate from the Consumeinfor rows buffered by
	 * postVirtualConsume.
	 */
	final class VirtualConsume implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Enter");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdVirtualAction(context))) {
				}
			}
		}
	}

	/**
	 * Direct send of NdTaskAction; TaskInfor rows from postTaskInformation are buffered
	 * separately.
	 */
	final class onTask implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Enter");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdTaskAction(context))) {
				}
			}
		}
	}

	/**
	 * Direct send of NdTaskRewardAction; rows from postTaskRewardInformation are buffered
	 * separately.
	 */
	final class onTaskReward implements Runnable {
		@Override
		public void run() {
			String pkg = Constant.appContext.getPackageName();
			Log.d("NDAnalytics", pkg + ": Enter");
			Context context = Constant.appContext;
			PhoneProperty.getNetMode();
			if (PhoneProperty.isNetConnected()) {
				if (NetChannel.send(new NdTaskRewardAction(context))) {
				}
			}
		}
	}

	/**
	 * Buffers the event and then uploads the buffer if the timing rules in sendBufferData allow
	 * it.
	 */
	final class AccumulatedEventAction implements Runnable {
		private EventAcc mEvent;

		public AccumulatedEventAction(EventAcc event) {
			this.mEvent = event;
		}

		@Override
		public void run() {
			NdBufferData.writeEvent(mEvent);
			sendBufferData();
		}
	}

	/**
	 * Turns the event map into a JSON string in params on the worker thread, then buffers the
	 * event and may upload. The map is the caller's own object, so it should not be changed after
	 * postEvent until this has run.
	 */
	final class EventAction implements Runnable {
		private Event mEvent;

		public EventAction(Event event) {
			this.mEvent = event;
		}

		@Override
		public void run() {
			// When the map is null or empty, params is left as it was, and only extra carries
			// caller text.
			if (mEvent.map != null && mEvent.map.size() > 0) {
				Set<Map.Entry<String, String>> entrySet = mEvent.map.entrySet();
				JSONObject paramjson = new JSONObject();
				for (Map.Entry<String, String> entry : entrySet) {
					String key = null;
					String value = null;
					try {
						key = entry.getKey();
						value = entry.getValue();
						// Keys and values are cut to 20 characters. Two keys that match in their
						// first 20 characters collapse into one, and the later put replaces the
						// earlier value.
						if (key != null && key.length() > 20) {
							key = key.substring(0, 20);
						}
						if (value != null && value.length() > 20) {
							value = value.substring(0, 20);
						}
						// Pairs with an empty or null key or value are dropped, not stored as
						// empty strings.
						if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
							paramjson.put(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mEvent.params = paramjson.toString();
			}
			NdBufferData.writeEvent(mEvent);
			sendBufferData();

		}
	}

	final class AccountInforAction implements Runnable {
		private AccountInfor mAccountinfor;

		public AccountInforAction(AccountInfor Accountinfor) {
			this.mAccountinfor = Accountinfor;
		}

		@Override
		public void run() {
			// Buffers only. The account row waits for the next upload triggered by a startup send
			// or an event.
			NdBufferData.writeAccountInfo(mAccountinfor);
		}

	}

	final class RoleInforAction implements Runnable {
		private RoleInfor mRoleInfor;

		public RoleInforAction(RoleInfor RoleInfor) {
			this.mRoleInfor = RoleInfor;
		}

		@Override
		public void run() {
			NdBufferData.writeRoleInfor(mRoleInfor);
		}

	}

	final class OutInforAction implements Runnable {
		private OutInfor mOutInfor;

		public OutInforAction(OutInfor OutInfor) {
			this.mOutInfor = OutInfor;
		}

		@Override
		public void run() {
			// Writes the exit record built on the caller's thread; there is no direct send here.
			NdBufferData.writeOutInfor(mOutInfor);
		}

	}

	final class LoginExInforAction implements Runnable {
		private LoginExInfor mLoginInfor;

		public LoginExInforAction(LoginExInfor LoginInfor) {
			this.mLoginInfor = LoginInfor;
		}

		@Override
		public void run() {
			NdBufferData.writeLoginExInfor(mLoginInfor);
		}

	}

	final class LoginInforAction implements Runnable {
		private LoginInfor mLoginInfor;

		public LoginInforAction(LoginInfor LoginInfor) {
			this.mLoginInfor = LoginInfor;
		}

		@Override
		public void run() {
			NdBufferData.writeLoginInfor(mLoginInfor);
		}

	}

	final class OutExInforAction implements Runnable {
		private OutExInfor mLoginInfor;

		public OutExInforAction(OutExInfor LoginInfor) {
			this.mLoginInfor = LoginInfor;
		}

		@Override
		public void run() {
			NdBufferData.writeOutExInfor(mLoginInfor);
		}

	}

	final class PayInforAction implements Runnable {
		private PayInfor mPayInfor;

		public PayInforAction(PayInfor payinfor) {
			this.mPayInfor = payinfor;
		}

		public void run() {
			// Buffers the payment record as built. No network check happens here.
			NdBufferData.writePayInfor(mPayInfor);
		}
	}

	final class NoRechargeAction implements Runnable {
		private NoRechargeInfor mNorechargeInfor;

		public NoRechargeAction(NoRechargeInfor norechargeInfor) {
			this.mNorechargeInfor = norechargeInfor;
		}

		public void run() {
			NdBufferData.writeNorechargeInfor(mNorechargeInfor);
		}
	}

	final class VirtualAction implements Runnable {
		private Consumeinfor mConsumeInfor;

		public VirtualAction(Consumeinfor ConsumeInfor) {
			this.mConsumeInfor = ConsumeInfor;
		}

		@Override
		public void run() {
			// Buffers the consumption record. The upload happens later through _postBufferData.
			NdBufferData.writeConsumeInfor(mConsumeInfor);
		}

	}

	final class TaskAction implements Runnable {
		private TaskInfor mTaskInfor;

		public TaskAction(TaskInfor TaskInfor) {
			this.mTaskInfor = TaskInfor;
		}

		@Override
		public void run() {
			NdBufferData.writeTaskInfor(mTaskInfor);
		}

	}

	final class TaskRewardAction implements Runnable {
		private TaskRewardInfor mTaskRewardInfor;

		public TaskRewardAction(TaskRewardInfor TaskRewardInfor) {
			this.mTaskRewardInfor = TaskRewardInfor;
		}

		@Override
		public void run() {
			NdBufferData.writeTaskRewardInfor(mTaskRewardInfor);
		}

	}

	/**
	 * Buffers a finished session. start and stop are logged first through LogUtil, whose output
	 * depends on logSwitch().
	 */
	final class SessionAction implements Runnable {
		private Session mSession;

		public SessionAction(Session session) {
			this.mSession = session;
		}

		@Override
		public void run() {
			LogUtil.log("91Analytics", "Time out session:");
			LogUtil.log("91Analytics", mSession.start + " - " + mSession.stop);
			NdBufferData.writeSession(mSession);
		}

	}

}
