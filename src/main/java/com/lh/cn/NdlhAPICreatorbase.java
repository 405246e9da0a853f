package com.lh.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lh.cn.net.Constant;
import com.lh.cn.net.util.NdlhAPIHttpUtil;

import org.json.JSONObject;

/**
 * Base of the channel's creator (NdlhAPICreator), which NdlhAPI loads by name and calls by method
 * name: it keeps the activity, the config, the account and the order being charged, talks to the
 * game's server (orders) and the platform's server (real-name check, binding), and reports every
 * result to the facade's Handler in the facade's format (Message.what 1 login, 2 charge,
 * 3 logout, 4 init, 5 exit, 6 extra data).
 */
public class NdlhAPICreatorbase {

    private static final String LOG_TAG = "NdlhAPICreatorbase";

    private static final String ND_LH_API_CALLBACK_PARAM_ACCOUNT_ID = "ND_LH_API_CALLBACK_PARAM_ACCOUNT_ID";
    private static final String ND_LH_API_CALLBACK_PARAM_ACCOUNT_NAME = "ND_LH_API_CALLBACK_PARAM_ACCOUNT_NAME";
    private static final String ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN = "ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN";
    private static final String ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN_SECRET = "ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN_SECRET";

    /**
     * Manifest meta-data read by getConfigParam, by index: platform id, domain, app id,
     * orientation, debug, app key. The domain is the setting "lh.domain" when that is set.
     */
    private static final String[] CONFIG_NAMES = {"ND_LH_PLATFORM_ID", "ND_LH_DOMAIN", "ND_LH_APP_ID",
            "ND_LH_ORIENTATION", "ND_LH_DEBUG", "ND_LH_APP_KEY"};
    /** The game server's order request, under the domain. */
    private static final String ORDER_PATH = "/order";

    /** The creator's own Handler, which the creator sets in its InitAPI. */
    public static Handler s_handler = null;
    /** The facade's Handler that every result goes to. */
    private static Handler s_callbackHandler = null;
    public static Activity s_parentActivity = null;
    private static boolean s_debug = false;

    public static String s_platfomrId = "";
    public static String s_serverName = "";
    public static String s_appId = "";
    public static String s_appkey = "";
    public static String s_isOldFormat = "";
    public static String s_accountid = "";
    public static String s_accountname = "";
    public static String s_sessionId = "";
    /** The last state the real-name check answered. */
    public static String mVerifiedState = "0";

    public static int s_CharegeTotalRmbCent = 0;
    public static String s_CharegeCoinName = "";
    public static int s_CharegeCount = 0;
    public static String s_CharegeProductId = "";
    public static String s_CharegeProductName = "";
    public static String s_CharegeProductDesc = "";
    public static int s_CharegeGameServerId = 0;
    public static String s_CharegecustomData = "";

    /**
     * Keeps the activity (obj) and the facade's Handler.
     */
    public static boolean InitAPI(Object obj, Handler callback) {
        s_parentActivity = (Activity) obj;
        s_callbackHandler = callback;
        return true;
    }

    /** One config value by its index; "" when it is not set, never null. */
    public static String getConfigParam(int index) {
        Object value = null;
        try {
            Bundle metaData = s_parentActivity.getPackageManager().getApplicationInfo(
                    s_parentActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            value = metaData == null ? null : metaData.get(CONFIG_NAMES[index]);
        } catch (Exception e) {
            Log.e(LOG_TAG, "getConfigParam " + index, e);
        }
        String param = value == null ? "" : String.valueOf(value);
        if (index == NdlhAPICreator.CONIFG_INDEX_DOMAIN) {
            param = System.getProperty("lh.domain", param);
        }
        return param;
    }

    public static void SetDebug() {
        s_debug = true;
    }

    public static void NdLogd(String tag, String msg) {
        if (s_debug) {
            Log.d(tag, msg);
        }
    }

    public static void myLog(String msg) {
        Log.d(LOG_TAG, msg);
    }

    /** The theme of the SDK's dialogs: this channel names none. */
    public static String GetTheme() {
        return "";
    }

    /**
     * Stores the order as NdlhAPI.Charge hands it on and has the creator charge it.
     */
    public static void ChargeV2(int totalRmbCent, int count, String productId, String productName, String productDesc,
                                int gameServerId, String roleName, String callback, String customData) {
        Bundle data = new Bundle();
        data.putInt("TotalRmbCent", totalRmbCent);
        data.putInt("Count", count);
        data.putString("ProductId", productId);
        data.putString("ProductName", productName);
        data.putString("ProductDesc", productDesc);
        data.putInt("GameServerid", gameServerId);
        data.putString("CustomData", customData);
        NdlhAPICreator.Charge(data);
    }

    /** This channel has no product list to give. */
    public static void GetProductList() {
        myLog("GetProductList: none for this channel");
    }

    /**
     * Asks the game's server for an order of the charge fields; its answer goes to s_handler as
     * what 108, and no answer is a failed charge. False when the request cannot be made.
     */
    public static boolean GetOrder() {
        return NdlhAPIHttpUtil.post(s_serverName + ORDER_PATH, new NdlhAPIHttpUtil.CallBack() {
            @Override
            public void onNet(int userData, String data) {
                if (TextUtils.isEmpty(data)) {
                    OnRecharge(0, "GetOrder failed!");
                    return;
                }
                Message msg = s_handler.obtainMessage(108);
                Bundle bundle = new Bundle();
                bundle.putString("ND_LH_API_ON_GET_ORDER", data);
                msg.setData(bundle);
                s_handler.sendMessage(msg);
            }
        }, "PlatformId", s_platfomrId, "AppId", s_appId, "AccountId", s_accountid,
                "RoleId", NdlhAPIPreProcess.getChargeRoleId(), "GameServerId", String.valueOf(s_CharegeGameServerId),
                "TotalRmbCent", String.valueOf(s_CharegeTotalRmbCent), "Count", String.valueOf(s_CharegeCount),
                "ProductId", s_CharegeProductId, "ProductName", s_CharegeProductName,
                "ProductDesc", s_CharegeProductDesc, "CustomData", s_CharegecustomData);
    }

    /**
     * The real-name check of the account: the server answers {"result":state,"msg":..}; a state
     * of 0 or more is kept in mVerifiedState, a negative one or no answer is a failure.
     */
    public static void VerifiedCheckV2(String extInfo, final OnVerifiedCheckCallback callback) {
        postToPlatform("verified", new NdlhAPIHttpUtil.CallBack() {
            @Override
            public void onNet(int userData, String data) {
                JSONObject answer = answer(data);
                int result = answer.optInt("result", -1);
                if (result < 0) {
                    callback.onFailed(result, answer.optString("msg"));
                    return;
                }
                mVerifiedState = String.valueOf(result);
                callback.onSuccess(result, answer.optString("msg"));
            }
        }, "Ext", extInfo);
    }

    /** Asks the platform's server whether this channel's accounts must be bound. */
    public static void checkChannelNeedBind(final AppChannelLimitResultCallback callback) {
        postToPlatform("channelBind", new NdlhAPIHttpUtil.CallBack() {
            @Override
            public void onNet(int userData, String data) {
                JSONObject answer = answer(data);
                callback.onResult(answer.optInt("result", -1), answer.optString("msg"));
            }
        });
    }

    /** Binds the account entered in the bind dialog; the dialog closes once it is bound. */
    public static void onBindAccount(String accountId, String verification) {
        postToPlatform("bindAccount", new NdlhAPIHttpUtil.CallBack() {
            @Override
            public void onNet(int userData, String data) {
                JSONObject answer = answer(data);
                onToastShow(answer.optString("msg"));
                if (answer.optInt("result", -1) == 1) {
                    NdlhUi.hideBindDialog();
                }
            }
        }, "BindAccountId", accountId, "Verification", verification);
    }

    public static void onToastShow(String msg) {
        Toast.makeText(s_parentActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The messages NdlhAPI sends here, run on the creator's Handler with the account kept here.
     */
    public static void onSendBaseMsg(final String msgId, String msgValue) {
        s_handler.post(new Runnable() {
            @Override
            public void run() {
                if ("MSG_ID_EXIT_ACCOUNT_BIND".equals(msgId)) {
                    NdlhUi.hideBindDialog();
                } else if ("MSG_ID_CHECK_NEED_BIND_MOBILE_THIRD_PLATFORM".equals(msgId)) {
                    NdlhUi.checkBindMobileThirdPlatform(s_parentActivity, s_callbackHandler, s_platfomrId, s_accountid, s_appId, s_sessionId, s_accountname);
                } else if ("MSG_ID_OPEN_BIND_MOBILE_THIRD_PLATFORM".equals(msgId)) {
                    NdlhUi.openBindMobileThirdPlatform(s_parentActivity, s_callbackHandler, s_platfomrId, s_accountid, s_appId, s_sessionId, s_accountname);
                } else if ("MSG_ID_OPEN_BIND_EXTENSION_ACCOUNT".equals(msgId)) {
                    NdlhUi.openBindExtensionAccount(s_parentActivity, s_callbackHandler, s_platfomrId, s_accountid, s_appId, s_sessionId, s_accountname);
                } else if ("MSG_ID_IS_BIND_EXTENSION_ACCOUNT".equals(msgId)) {
                    NdlhUi.isBindAccount(s_parentActivity, s_callbackHandler, s_platfomrId, s_accountid, s_appId, s_sessionId, s_accountname);
                } else if ("MSG_ID_OPEN_EXTENSION_PAGE".equals(msgId)) {
                    NdlhUi.openExtensionDialog(s_parentActivity, s_appId, s_appkey, s_accountid, s_appId, s_sessionId,
                            s_accountid, s_accountname, "", s_sessionId, s_accountname, "", "");
                } else {
                    myLog("onSendBaseMsg: nothing handles " + msgId);
                }
            }
        });
    }

    /** Init result; success carries "<platform id> <app id>", as the game reads it. */
    public static void OnInitResult(int code, String msg) {
        callBack(4, code, code == 1 ? msg + " " + s_appId : msg, new Bundle());
    }

    public static void OnLogin(int code, String msg, String accountId, String accountName, String token, String secret) {
        Bundle data = new Bundle();
        data.putString(ND_LH_API_CALLBACK_PARAM_ACCOUNT_ID, accountId);
        data.putString(ND_LH_API_CALLBACK_PARAM_ACCOUNT_NAME, accountName);
        data.putString(ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN, token);
        data.putString(ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN_SECRET, secret);
        callBack(1, code, msg, data);
    }

    public static void OnRecharge(int code, String msg) {
        callBack(2, code, msg, new Bundle());
    }

    public static void OnLogout(int code, String msg) {
        callBack(3, code, msg, new Bundle());
    }

    public static void OnExit(int code, String msg) {
        callBack(5, code, msg, new Bundle());
    }

    public static void OnExtraData(int code, String msg) {
        callBack(NdlhUi.ND_LH_API_MSG_ON_EXTRA_DATA, code, msg, new Bundle());
    }

    private static void callBack(int what, int code, String msg, Bundle data) {
        if (s_callbackHandler == null) {
            myLog("no callback handler for " + what);
            return;
        }
        data.putInt(NdlhUi.ND_LH_API_CALLBACK_PARAM_CODE, code);
        data.putString(NdlhUi.ND_LH_API_CALLBACK_PARAM_MESSAGE, msg);
        Message message = s_callbackHandler.obtainMessage(what);
        message.setData(data);
        s_callbackHandler.sendMessage(message);
    }

    /** Posts act with the account kept here, and the extra pairs, to the platform's server. */
    private static void postToPlatform(String act, NdlhAPIHttpUtil.CallBack callBack, String... extra) {
        String[] keyValues = {"Act", act, "PlatformId", s_platfomrId, "AppId", s_appId,
                "AccountId", s_accountid, "SessionId", s_sessionId, "AccountName", s_accountname};
        String[] all = new String[keyValues.length + extra.length];
        System.arraycopy(keyValues, 0, all, 0, keyValues.length);
        System.arraycopy(extra, 0, all, keyValues.length, extra.length);
        NdlhAPIHttpUtil.post(Constant.API_URL, callBack, all);
    }

    /** The server's JSON answer; no answer or a broken one reads as result -1. */
    private static JSONObject answer(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            JSONObject failed = new JSONObject();
            try {
                failed.put("result", -1).put("msg", "network error");
            } catch (Exception ignored) {
            }
            return failed;
        }
    }

    // The channel SDK needs none of these; they are here for NdlhAPI to find.
    public static void onStart() {
        NdLogd(LOG_TAG, "onStart");
    }

    public static void onRestart() {
        NdLogd(LOG_TAG, "onRestart");
    }

    public static void onActivityResult(String requestCode, String resultCode, Intent data) {
        NdLogd(LOG_TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NdLogd(LOG_TAG, "onRequestPermissionsResult " + requestCode);
    }

    public static void onNewIntent(Intent intent) {
        NdLogd(LOG_TAG, "onNewIntent");
    }

    public static void onSaveInstanceState(Bundle outState) {
        NdLogd(LOG_TAG, "onSaveInstanceState");
    }

    public static void onConfigurationChanged(Configuration config) {
        NdLogd(LOG_TAG, "onConfigurationChanged");
    }

    public static void onCreate(Bundle savedInstanceState) {
        NdLogd(LOG_TAG, "onCreate");
    }

    public static void onCreate(Context context, Bundle savedInstanceState) {
        NdLogd(LOG_TAG, "onCreate context");
    }
}
