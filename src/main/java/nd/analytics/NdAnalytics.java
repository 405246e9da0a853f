/*
 * A static facade over one shared NdAnalyticsImpl that records game analytics events. initialize
 * must run first: it stores the app identity in Constant and creates the implementation, and most
 * other methods forward to that implementation. Player and game details are kept in Constant
 * fields; the payment post reads Constant.uid and Constant.serviceName, so setGameInfo or setUid
 * should run before payments are reported. Enter and exit reports work as a pair: an exit stores
 * the enter id and exit time, and a later enter is skipped when that stored session ended recently
 * enough to be resumed.
 */
package nd.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import nd.analytics.internal.Constant;
import nd.analytics.internal.NdAnalyticsImpl;
import nd.analytics.internal.NdPreferenceFile;
import nd.analytics.internal.entity.Session;

public final class NdAnalytics {

	private static NdAnalyticsImpl sAnalytics;

	private static final String sVersion = "V2.1";

	/**
	 * 24 hours in milliseconds, the upper clamp used by setContinuousSessionMillis.
	 */
	public static final long MAX_CONTINUOUS_SESSION_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * 30 seconds, the same value as the minimum.
	 */
	public static final long DEFAULT_CONTINUOUS_SESSION_MILLIS = 30 * 1000;

	public static final long MIN_CONTINUOUS_SESSION_MILLIS = 30 * 1000;

	/**
	 * Timestamp of the last enter that was actually sent; onOutInforUpload stores it with the exit
	 * time so that a later enter can decide whether to resume.
	 */
	private static long enterId;

	private NdAnalytics() {
	}
	
	public static NdAnalyticsImpl getAnalytics() {
		return sAnalytics;
	}
	
	public static void setUid(long uId){
		Constant.uid = uId;
	}
	public static void setOut(){
		Constant.isOut = true;
	}
	public static void setGameInfo(long gameID,String gameName,String openID,long uid,int level,long roleID){
		Constant.serviceID = gameID;
		Constant.uid = uid;
		Constant.accountName = openID;
		Constant.serviceName = gameName;
		Constant.level = level;
		Constant.playId = roleID;
	}
	public static void setLevel(int level){
		Constant.level = level;
		// Stores the level and posts a role record at once, so initialize must already have run.
		onRoleInformation(level);
	}
	public static void setModel(String model){
		Constant.model = model;
	}
	public static void setReportStartupOnlyOnceADay(boolean value) {
		Constant.reportStartupOnlyOnceADay = value;
	}

	public static void initialize(Context context, NdAnalyticsSettings settings) {
		if (null == context) {
			throw new NullPointerException("91Analytics : Null context");
		}
		// The application context is stored rather than the context that was passed in.
		Constant.appContext = context.getApplicationContext();
		if (null == settings) {
			throw new NullPointerException(
					"91Analytics : settings hasn't been initialized.");
		}
		Constant.appId = settings.getAppId();
		Constant.appKey = settings.getAppKey();
		// The implementation is created only once; repeated calls keep it but still overwrite the
		// app id and key and run init again.
		if (null == sAnalytics) {
			sAnalytics = new NdAnalyticsImpl(context);
		}
		Constant.isOut=false;
		// The settings' hook flag chooses between init and initWithNoHooker.
		if(settings.isHookSys()) {
			sAnalytics.init();
		} else {
			sAnalytics.initWithNoHooker();
		}
			
	}


	public static void setContinuousSessionMillis(long millis) {
		// Clamps the value to between 30 s and 24 h. Example: 10 000 becomes 30 000, and two days
		// become 86 400 000.
		if (millis < MIN_CONTINUOUS_SESSION_MILLIS) {
			Log.d("91Analytics", "Session continue millis too short.");
			millis = MIN_CONTINUOUS_SESSION_MILLIS;
		}
		else if (millis > MAX_CONTINUOUS_SESSION_MILLIS) {
			Log.d("91Analytics", "Session continue millis too long.");
			millis = MAX_CONTINUOUS_SESSION_MILLIS;
		}

		Constant.continueSessionMills = millis;
	}

	public static void onStartSession(Context context) {
		paramVerify(context);
		sAnalytics.startSession(context);
	}
	public static void onOutInforUpload(Context context,boolean first) {
		// Saves this session's enter id, exit time and Constant.uid before the exit record is
		// sent.
		_recordRelaySession(enterId, System.currentTimeMillis());
		sAnalytics.Out(context,first);
	}

    private static void _recordRelaySession(long enterId, long outTime) {
		NdPreferenceFile.recordTmpSession(enterId, outTime,Constant.uid);
	}

	public static void onEnterInforUpload(Context context){

        // The current time serves as this enter's id.
        long enterId = System.currentTimeMillis();
        // A stored session that ended recently counts as continuing, so no new enter is sent and
        // enterId keeps its earlier value.
        if (_resumeLastSession2(enterId) == null) {
            NdAnalytics.enterId = enterId;
    		onLoginInformation();
    		sAnalytics.Enter(context);
        }
	}
    private static Session _resumeLastSession2(long now) {
		Session session = NdPreferenceFile.getTmpSession();
		if (session != null) {
			if (now < session.stop) { // stored stop time lies in the future
				// A stop time in the future is discarded, and the new enter goes ahead.
				_deleteRelaySession2(session.start, session.stop);
				return null;
			}

			long elapse = now - session.stop;
			// Example: with the default 30 000 ms, an exit 20 s ago resumes the session, while one
			// 40 s ago is deleted and a new enter is sent.
			if (elapse < Constant.continueSessionMills) {
				return session;
			}
			_deleteRelaySession2(session.start, session.stop);

		}

		return null;
	}
    private static void _deleteRelaySession2(long enterId, long outTime) {
		NdPreferenceFile.deleteTmpSession(enterId, outTime);
	}
	public static void onRechareInforUpload(Context context,String paySn,long accountId,String payWay,String itemCode
			,long itemCount,String itemCat,Double itemPrice,String orderType,Double amount,String currency) {
		// Posts the payment details, then Payinfor sends them; the other upload methods here pair
		// a post and a send in the same way.
		onRechareInformation(context, paySn, accountId, payWay, itemCode, itemCount, itemCat, itemPrice, orderType, amount, currency);
		sAnalytics.Payinfor(context);
	}	
	public static void onGetVirtualInforUpload(Context context,Double amount,String currencyType,long reasonId,long credat) {
		onNoRechargeInformation(amount, currencyType, reasonId, credat);
		sAnalytics.NoRechargeInfor(context);
	}
	/**
	 * Only stores these values in Constant; nothing is posted.
	 */
	public static void setNOrechargeInfor(Double amount,String reasonId,String currencyType,long credat){
		Constant.VirtualCurrencyAmount = amount;
		Constant.VirtualCurrencyType = currencyType;
		Constant.Reason = reasonId;
		Constant.GetTime = credat;
	}
	public static void onVirtualConsumeUpload(Context context,long creDate,int itemCd,
			Double balance,int number,long userId){
		onVirtualConsumeInformation(creDate, itemCd, balance, number, userId);
        sAnalytics.VirtualConsume(context);
	}
	public static void onTaskInforUpload(Context context,long task,long level){
		onTaskInformation(task, level);
        sAnalytics.Task(context);
	}
	public static void onTaskRewardInforUpload(Context context,long missionId,long itemId,long count,Double rewardAmount){
		onTaskRewardInformation( missionId, itemId, count, rewardAmount);
        sAnalytics.TaskReward(context);
	}
	public static void onTaskRewardInforUpload(Context context){
		sAnalytics.TaskReward(context);
	}
	
	public static void onAccountInforUpload(Context context,final String accountName,final long accountId,
			final String roleName,int level,long roleSdoId){
		onAccountInformation(context, accountName, accountId, roleName, level, roleSdoId);
        sAnalytics.accountinfor(context);
	}
	public static void onRoleInforUpload(Context context){
		sAnalytics.roleinfor(context);
	}
	public static void onEnter(Context context,int itype){
       sAnalytics.Enter(context,itype);
	}
	public static void onAccoutInformation(Context context){
	       sAnalytics.accountinfor(context);
	}
	public static void onStopSession(Context context) {
		paramVerify(context);
		sAnalytics.stopSession(context);
	}

	/**
	 * Throws NullPointerException when initialize has not run or the context is null; only the
	 * methods that call this make these checks.
	 */
	private static void paramVerify(Context context) {
		if (null == sAnalytics) {
			throw new NullPointerException(
					"91Analytics : hasn't been initialized.");
		}
		if (null == context) {
			throw new NullPointerException("91Analytics : Null context");
		}
	}

	public static String getChannel(Context context) {
		if (null == sAnalytics) {
			throw new NullPointerException(
					"91Analytics : hasn't been initialized.");
		}
		return sAnalytics.getChannel();
	}

	public static void onEvent(Context context, int event) {
		paramVerify(context);
		// Top-level events use module 0; the onSubModule variants pass their own module number.
		sAnalytics.postEvent(context, 0, event, null, null, null);
	}

	public static void onEvent(Context context, int event, String label) {
		paramVerify(context);
		sAnalytics.postEvent(context, 0, event, label, null, null);
	}
	
	public static void onAccountInformation(Context context,final String accountName,final long accountId,
			final String roleName,int level,long roleSdoId){
		// The record is stamped with the current time, and roleSdoId is not passed on.
		sAnalytics.postAccountInfor(context, accountName, accountId, roleName, level, System.currentTimeMillis());
	}
	
	public static void onRoleInformation(final int level){
		sAnalytics.postRoleInfor(level);
	}
	public static void onOutinformation(Context context){
		sAnalytics.postOutInfor(context);
	}
	
	public static void onVirtualConsumeInformation(long creDate,int itemCd,
			Double balance,int number,long userId){
		// userId is not passed on; 0 fills the fourth argument.
		sAnalytics.postVirtualConsume(itemCd, number, balance, 0, creDate);
	}
	public static void onTaskInformation(long task,long level){
		sAnalytics.postTaskInformation( task, level);
	}
	public static void onTaskRewardInformation(long missionId,long itemId,long count,Double rewardAmount){
		sAnalytics.postTaskRewardInformation( missionId, itemId, count, rewardAmount);
	}
	public static void onLoginInformation(){
		sAnalytics.postLoginInfor();
	}
	public static void onLoginExInformation(long uid){
        Constant.uid = uid;		
		sAnalytics.postLoginExInfor();
	}
	public static void onLoginExInformationUpload(){
		sAnalytics.postLoginEx();
	}
	public static void onOutExInformation(){
		sAnalytics.postOutExInfor();
	}
	public static void onOutExInformationUpload(){
		sAnalytics.postOutEx();
	}
	public static void onRechareInformation(Context context,String paySn,long accountId,String payWay,String itemCode
			,long itemCount,String itemCat,Double itemPrice,String orderType,Double amount,String currency){
		// Uid and service name are read from Constant rather than from the arguments, and
		// orderType and itemCat are not passed on.
		sAnalytics.postPayInfor(context, paySn, accountId, String.valueOf(Constant.uid), Constant.serviceName, itemCount, itemCode, itemPrice, currency, amount, payWay);
	}
	
	public static void onNoRechargeInformation(Double amount,String currencyType,long reasonId,long credat){
		sAnalytics.postNoRechargeinfor(amount, currencyType, reasonId, credat);
	}

	public static void onEvent(Context context, int event, String label,
			Map<String, String> params, String iap) {
		paramVerify(context);
		sAnalytics.postEvent(context, 0, event, label, params, iap);
	}

	public static void onAccumulatedEvent(Context context, int event) {
		paramVerify(context);
		sAnalytics.postAccumultedEvent(context, 0, event, null);
	}

	public static void onAccumulatedEvent(Context context, int event,
			String label) {
		paramVerify(context);
		sAnalytics.postAccumultedEvent(context, 0, event, label);
	}

	public static void startup(Context context) {
		paramVerify(context);
		sAnalytics.postIntervalActivity(context);
	}

	public static void onSubModuleEvent(Context context, int module, int event) {
		paramVerify(context);
		sAnalytics.postEvent(context, module, event, null, null, null);
	}

	public static void onSubModuleEvent(Context context, int module, int event,
			String label, Map<String, String> params, String iap) {
		paramVerify(context);
		sAnalytics.postEvent(context, module, event, label, params, iap);
	}

	public static void onSubModuleAccumulatedEvent(Context context, int module,
			int event) {
		paramVerify(context);
		sAnalytics.postAccumultedEvent(context, module, event, null);
	}

	public static void onSubModuleAccumulatedEvent(Context context, int module,
			int event, String label) {
		paramVerify(context);
		sAnalytics.postAccumultedEvent(context, module, event, label);
	}

	public static String getVersion() {
		return sVersion;
	}
}
