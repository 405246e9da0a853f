/*
 * Static entry point of the SDK. An init overload loads resources and creates the push and
 * promoter plugins. The other methods open binding dialogs, forward promoter calls to the stored
 * plugin, relay Activity lifecycle events to ShareSdk and change server settings. State is shared
 * through static fields: promoterPlugin here, plus ConstantParam and Constant fields that the
 * binding calls and setters overwrite. Results reach the caller as Handler messages built by
 * onExtraData. An init overload must run first, because the promoter calls do nothing while
 * promoterPlugin is null.
 */
package com.lh.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lh.cn.mvp.model.NdBindPhoneBO;
import com.lh.cn.mvp.view.NdBindAccountDialog;
import com.lh.cn.mvp.view.NdBindPhoneDialog;
import com.lh.cn.mvp.view.NdBindXGAccountDialog;
import com.lh.cn.net.Constant;
import com.lh.cn.net.ConstantParam;
import com.lh.cn.net.util.NdlhAPIHttpUtil;
import com.lh.cn.plugin.JpushSdkPlugin;
import com.lh.cn.plugin.NdPromoterPlugin;
import com.lh.cn.r.SdkR;
import com.lh.cn.r.ThemeR;
import com.nd.share.core.manager.ShareSdk;

import org.json.JSONObject;

public class NdlhUi {
	public static final String ND_LH_API_CALLBACK_PARAM_CODE = "ND_LH_API_CALLBACK_PARAM_CODE";//反馈句柄的code值的key
	public static final String ND_LH_API_CALLBACK_PARAM_MESSAGE = "ND_LH_API_CALLBACK_PARAM_MESSAGE";//反馈句柄的message值的key
	/**
	 * Message.what used for every result sent by onExtraData; the specific kind of result travels
	 * in the bundle's code entry instead.
	 */
	public static final int ND_LH_API_MSG_ON_EXTRA_DATA = 0x06;
	protected static final String TAG = "NdlhUi";
	private static boolean mIsDebug = false;
	/**
	 * Passed as the code to onExtraData for the bind-status query, whose JSON carries code,
	 * isbind, number and bindDate.
	 */
	public static final int MSG_ON_QUERY_MOBILE_THIRD_PLATFORM_BIND_RESULT = 0X6E;
	public static final int MSG_ON_OPEN_MOBILE_THIRD_PLATFORM_BIND_RESULT = 0x6F;

	/**
	 * Set only by initPlugin, so it stays null until an init overload has run; until then the
	 * promoter calls below and the delayed debug step do nothing.
	 */
	private static NdPromoterPlugin promoterPlugin;

	public static void init(Context mContext) {
		SdkR.init(mContext);
		initPlugin(mContext);
	}

	/**
	 * Same as init(Context), but it also loads the named theme before the plugins are created.
	 */
	public static void init(Context mContext, String themeName) {
		SdkR.init(mContext);
		ThemeR.init(mContext, themeName);
		initPlugin(mContext);
	}

	public static void setTheme(Context mContext, String themeName) {
		ThemeR.init(mContext, themeName);
	}

	/**
	 * 初始化插件
	 * 
	 * @param mContext
	 */
	private static void initPlugin(Context mContext) {
		// The push plugin is not kept; only the promoter plugin is stored for later calls, and
		// each init call replaces it with a fresh instance.
		JpushSdkPlugin jpushSdkPlugin = new JpushSdkPlugin();
		jpushSdkPlugin.initPlugin(mContext);
		promoterPlugin = new NdPromoterPlugin();
		promoterPlugin.initPlugin(mContext);
	}

	/**
	 * 显示绑定对话框
	 * 
	 * @param mContext
	 *            Context
	 * @param bindAccountResult
	 *            回调信息
	 */
	public static void showBindDialog(Context mContext, BindAccountCallback bindAccountResult) {
		NdBindAccountDialog.instance(mContext, bindAccountResult).show();
	}

	public static void showBindXGDialog(Context mContext, String _appid, String _appKey, String accountId, String groupId, BindAccountCallback bindAccountResult) {
		NdBindXGAccountDialog.instance(mContext, _appid, _appKey, accountId, groupId, bindAccountResult).show();
	}

	/**
	 * 隐藏绑定对话框
	 */
	public static void hideBindDialog() {
		NdBindAccountDialog.closeInstance();
	}

	/**
	 * Wraps one result into a single Message: what is always 0x06, and the bundle holds errorCode
	 * under the CODE key and jsonString under the MESSAGE key. A null handler only logs, and the
	 * result is dropped.
	 */
	public static void onExtraData(Handler handlerCallBack, int errorCode, String jsonString) {
		if (handlerCallBack == null) {
			Log.d(TAG, "handler ==null");
			return;
		}
		Message m = handlerCallBack.obtainMessage();
		m.what = ND_LH_API_MSG_ON_EXTRA_DATA;
		Bundle bundle = new Bundle();
		bundle.putInt(ND_LH_API_CALLBACK_PARAM_CODE, errorCode);
		bundle.putString(ND_LH_API_CALLBACK_PARAM_MESSAGE, jsonString);
		m.setData(bundle);
		handlerCallBack.sendMessage(m);
	}

	public static void openBindMobileThirdPlatform(Context context, Handler handlerCallBack, String platformId, String accountId, String appId, String sessionId, String accountName) {
		Log.d(TAG, "openBindMobileThirdPlatform->platformId=" + platformId + ",accountId=" + accountId + ",appId=" + appId + ",accountName=" + accountName);
		// Stores the account data in ConstantParam static fields before the dialog is shown,
		// overwriting the values from any earlier bind or check call.
		ConstantParam.platformId = platformId;
		ConstantParam.accountId = accountId;
		ConstantParam.appId = appId;
		ConstantParam.sessionId = sessionId;
		ConstantParam.accountName = accountName;
		NdBindPhoneDialog.instance(context, handlerCallBack).show();
	}

	public static void checkBindMobileThirdPlatform(Context context, final Handler handlerCallBack, String platformId, String accountId, String appId, String sessionId, String accountName) {
		Log.d(TAG, "checkBindMobileThirdPlatform->platformId=" + platformId + ",accountId=" + accountId + ",appId=" + appId + ",accountName=" + accountName);
		ConstantParam.platformId = platformId;
		ConstantParam.accountId = accountId;
		ConstantParam.appId = appId;
		ConstantParam.sessionId = sessionId;
		ConstantParam.accountName = accountName;
		// The server reply becomes a JSON string sent through onExtraData with code 0x6E. Result 1
		// gives code "1" and isbind "1". Results 2 or 3 give code "1" and isbind "0", both with
		// the returned number. Any other result gives code "0" and number "0". For example,
		// {"result":2,"data":"138"} becomes code 1, isbind 0, number 138 and bindDate 0, because
		// BindDate is absent.
		NdBindPhoneBO.checkBindPhone(platformId, accountId, appId, sessionId, accountName, new NdlhAPIHttpUtil.CallBack() {
			@Override
			public void onNet(final int userData, final String data) {
				Log.d(TAG, "userData=" + userData + ",data=" + data);
				JSONObject jsonCallback = new JSONObject();
				try {
					JSONObject json = new JSONObject(data);
					int result = json.optInt("result", -1);
					String msg = json.optString("msg", "");
					String number = json.optString("data", "");
					String bindDate = json.optString("BindDate", "0");
					if (result == 1 || result == 2 || result == 3) {
						jsonCallback.put("code", "1");
						jsonCallback.put("isbind", result == 1 ? "1" : "0");
						jsonCallback.put("number", number);
						jsonCallback.put("bindDate", bindDate);
					} else {
						jsonCallback.put("code", "0");
						jsonCallback.put("isbind", "0");
						jsonCallback.put("number", "0");
						jsonCallback.put("bindDate", bindDate);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						jsonCallback.put("code", "0");
						jsonCallback.put("isbind", "0");
						jsonCallback.put("number", "0");
						jsonCallback.put("bindDate", "0");
					} catch (Exception e2) {
					}
				}
				Log.d(TAG, "jsonCallback=" + jsonCallback.toString());
				onExtraData(handlerCallBack, MSG_ON_QUERY_MOBILE_THIRD_PLATFORM_BIND_RESULT, jsonCallback.toString());
			}
		});
	}

	public static void openBindExtensionAccount(Context context, Handler handlerCallBack, String platformId, String accountId, String appId, String sessionId, String accountName) {
		if (promoterPlugin != null) {
			promoterPlugin.openBindExtensionAccount(context, handlerCallBack, platformId, accountId, appId, sessionId, accountName);
		}
	}

	public static void isBindAccount(Context context, Handler handlerCallBack, String platformId, String accountId, String appId, String sessionId, String accountName) {
		if (promoterPlugin != null) {
			promoterPlugin.isBindAccount(context, handlerCallBack, platformId, accountId, appId, sessionId, accountName);
		}
	}

	public static void openExtensionDialog(Context mContext, String _appid, String _appKey, String accountId, String appId, String sessionId, String appUid, String userName, String roleId, String thirdToken,
			String accountName, String appOrderId, String sessionCert) {
		if (promoterPlugin != null) {
			promoterPlugin.openExtensionDialog(mContext, _appid, _appKey, accountId, appId, sessionId, appUid, userName, roleId, thirdToken, accountName, appOrderId, sessionCert);
		}
	}

	/**
	 * These lifecycle hooks only forward to ShareSdk; the host Activity has to call each one from
	 * its matching callback.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		ShareSdk.onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void onStart(Activity activity) {
		ShareSdk.onStart(activity);
	}

	public static void onStop(Activity activity) {
		ShareSdk.onStop(activity);
	}

	public static void onResume(Activity activity) {
		ShareSdk.onResume(activity);
	}

	public static void onPause(Activity activity) {
		ShareSdk.onPause(activity);
	}

	/**
	 * 设置接口API_HOST
	 * 
	 * @param API_HOST
	 */
	public static void setServerApiHost(String API_HOST) {
		// Overwrites the shared host for all later requests; nothing here restores the earlier
		// value.
		Constant.API_HOST = API_HOST;
	}
	public static void setDebug() {
		mIsDebug = true;
		Log.d(TAG, "setDebug");
		String url = "https://testreg.example/simple/interface/packet/default.ashx";
		Constant.API_URL = url;
		// new Handler() binds to the calling thread's Looper, so setDebug must run on a thread
		// that has one. The request URL switches at once, but the promoter plugin is told only
		// after 2000 ms, and only if it exists by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != promoterPlugin) {
					promoterPlugin.setDebug();
				}
			}
		}, 2000);
	}

	public static boolean isDebug() {
		return mIsDebug;
	}
}
