/*
 * Static facade that a game calls to reach a channel SDK class loaded at runtime through
 * NdDynamicClass. InitAPI stores the activity and the callback, builds a main-looper Handler,
 * loads com.lh.cn.NdlhAPICreator and passes that Handler to it. Results come back as Messages
 * whose what value picks which CallBack method runs. Every other call selects a method on the
 * loaded class with setMethod, giving its parameter types, and invokes it with callStaticMethod,
 * or uses staticMethod for calls with no arguments. Those calls return silently while no
 * NdDynamicClass exists. SetDebug only has an effect if it is called before InitAPI, and the
 * lifecycle forwards also drive NdlhUi with the stored activity.
 */
package com.lh.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

public class NdlhAPI {

    /**
     * Bundle keys the main-thread handler reads from each Message. Login results use all six keys;
     * the other results use only code and message.
     */
    private static final String ND_LH_API_CALLBACK_PARAM_ACCOUNT_ID = "ND_LH_API_CALLBACK_PARAM_ACCOUNT_ID";
    private static final String ND_LH_API_CALLBACK_PARAM_ACCOUNT_NAME = "ND_LH_API_CALLBACK_PARAM_ACCOUNT_NAME";
    private static final String ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN = "ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN";
    private static final String ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN_SECRET = "ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN_SECRET";
    private static final String ND_LH_API_CALLBACK_PARAM_CODE = "ND_LH_API_CALLBACK_PARAM_CODE";
    private static final String ND_LH_API_CALLBACK_PARAM_MESSAGE = "ND_LH_API_CALLBACK_PARAM_MESSAGE";

    /**
     * Message.what values the handler dispatches on. Each one selects one CallBack method, and any
     * other value is only logged.
     */
    private static final int ND_LH_API_MSG_ON_LOGIN = 1;
    private static final int ND_LH_API_MSG_ON_CHARGE = 2;
    private static final int ND_LH_API_MSG_ON_LOGOUT = 3;
    private static final int ND_LH_API_MSG_ON_INIT = 4;
    private static final int ND_LH_API_MSG_ON_EXIT = 5;
    private static final int ND_LH_API_MSG_ON_EXTRA_DATA = 6;

    /**
     * Shared state set by InitAPI or onCreate(Context, Bundle) and read by every later call.
     * s_channelSdk stays null until one of those two runs, and that is what the early returns
     * test.
     */
    private static Activity s_parentActivity = null;
    public static CallBack mSdkCallBack = null;
    public static Handler s_handler = null;
    private static NdDynamicClass s_channelSdk = null;

    /**
     * Login mode values. LoginType starts at 0, the same value as LOGIN_NORMAL, and these are
     * plain public statics that any caller can change.
     */
    public static int SWITCH_ACCOUNT = 1;
    public static int LOGIN_NORMAL = 0;
    public static int LoginType = 0;

    /**
     * Read only inside InitAPI, so SetDebug has to run before InitAPI to switch the loaded class
     * into debug mode.
     */
    private static boolean mDebug = false;

    /**
     *
     * @param mActivity 主Activity
     * @param Callback 回调接口
     *  登录回调 OnLogin 函数中 游戏需要自身判断登录是否成功
     */
    public static void InitAPI(final Object mActivity, CallBack Callback) {
        Log.d("NdlhAPI", "InitAPI");
        // A null callback is allowed: it is still stored, and the handler then drops every result
        // after logging it.
        if (Callback == null) {
            Log.d("NdlhAPI", "InitAPI have not set callback yet");
        }
        mSdkCallBack = Callback;
        // The cast throws ClassCastException if mActivity is not an Activity; this happens before
        // the handler or the SDK object is created.
        s_parentActivity = (Activity) mActivity;
        // Bound to the main looper, so CallBack methods run on the UI thread whichever thread the
        // loaded SDK posts from.
        s_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Checked on each message rather than once, because mSdkCallBack is public and may
                // be assigned or cleared after InitAPI.
                if (mSdkCallBack == null) {
                    Log.d("NdlhAPI", "NdlhAPI handleMessage call back not set");
                    return;
                }
                Bundle bundle = msg.getData();
                // getInt returns 0 when the code key is absent, and getString returns null for a
                // missing message.
                int code = bundle.getInt(ND_LH_API_CALLBACK_PARAM_CODE);
                String message = bundle.getString(ND_LH_API_CALLBACK_PARAM_MESSAGE);
                // These empty defaults are what non-login messages keep. For a login, each missing
                // key replaces its default with null.
                String accountId = "";
                String accountName = "";
                String accessToken = "";
                String accessTokenSecret = "";
                switch (msg.what) {
                    case ND_LH_API_MSG_ON_LOGIN:
                        accountId = bundle.getString(ND_LH_API_CALLBACK_PARAM_ACCOUNT_ID);
                        accountName = bundle.getString(ND_LH_API_CALLBACK_PARAM_ACCOUNT_NAME);
                        accessToken = bundle.getString(ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN);
                        accessTokenSecret = bundle.getString(ND_LH_API_CALLBACK_PARAM_ACCESS_TOKEN_SECRET);
                        mSdkCallBack.OnLogin(code, message, accountId, accountName, accessToken, accessTokenSecret);
                        break;
                    case ND_LH_API_MSG_ON_CHARGE:
                        mSdkCallBack.OnRecharge(code, message);
                        break;
                    case ND_LH_API_MSG_ON_LOGOUT:
                        mSdkCallBack.OnLogout(code, message);
                        break;
                    case ND_LH_API_MSG_ON_INIT:
                        mSdkCallBack.OnInitResult(code, message);
                        break;
                    case ND_LH_API_MSG_ON_EXIT:
                        mSdkCallBack.OnExit(code, message);
                        break;
                    case ND_LH_API_MSG_ON_EXTRA_DATA:
                        mSdkCallBack.OnExtraData(code, message);
                        break;
                    default:
                        Log.d("NdlhAPI", "NdlhAPI handler invalid what:" + msg.what);
                        break;
                }
            }
        };
        // Reuses the object that onCreate(Context, Bundle) already made, if that method ran first.
        initDynamicClass();
        if (mDebug) {
            s_channelSdk.setDebug();
        }
        // If loading fails, InitAPI stops here with no UI init, no SDK InitAPI call and no theme.
        // s_channelSdk stays non-null, so later calls are not stopped by their null checks.
        if (s_channelSdk.loadClass(s_parentActivity, "com.lh.cn.NdlhAPICreator", false)==false) {
            return;
        }
        if (mDebug) {
            s_channelSdk.staticMethod("SetDebug");
        }
        NdlhUi.init(s_parentActivity);
        // callStaticMethod takes no method name and invokes whatever the preceding setMethod
        // selected, so the two lines must stay paired. The loaded InitAPI receives s_handler,
        // which is how results reach the switch above.
        s_channelSdk.setMethod("InitAPI", Object.class, Handler.class);
        s_channelSdk.callStaticMethod(mActivity, s_handler);
        s_channelSdk.setMethod("GetTheme");
        // A null theme, or one whose toString is empty, is passed to NdlhUi as an empty string.
        Object themcolor = s_channelSdk.callStaticMethodReturn();
        if (null == themcolor || TextUtils.isEmpty(themcolor.toString())) {
            NdlhUi.setTheme(s_parentActivity,"");
        } else {
            NdlhUi.setTheme(s_parentActivity, themcolor.toString());
        }
    }

    public static void Login() {
        Log.d("NdlhAPI", "Login");
        if (s_channelSdk == null) {
            return;
        }
        // Does nothing before InitAPI or onCreate(Context, Bundle). The result arrives later
        // through OnLogin, not as a return value.
        s_channelSdk.staticMethod("Login");
    }

    public static void Logout() {
        Log.d("NdlhAPI", "Logout");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("Logout");
    }

    public static void Charge(int zoneId, String orderId, int price, String productId, String productName, String productDesc, int productCount, String rolename, String callback) {
        Log.d("NdlhAPI", "Charge");
        // callback carries the game's custom data (MyNdlhAPI passes it), which the loaded ChargeV2
        // takes in its last slot as customData; its callback slot is unused.
        ChargeV2(zoneId, price, productId, productName, productDesc, productCount, rolename, "", callback);
    }

    public static void ChargeV2(int zoneId, int price, String productId, String productName, String productDesc, int productCount, String rolename, String callback, String extra) {
        Log.d("NdlhAPI", "ChargeV2");
        if (s_channelSdk == null) {
            return;
        }
        // Records the role name with NdlhAPIPreProcess before the charge is sent; the result
        // arrives through OnRecharge.
        NdlhAPIPreProcess.setChargeRoleId(rolename);
        // The nine types must list the same types, in the same order, as the arguments passed on
        // the next line.
        s_channelSdk.setMethod("ChargeV2", int.class, int.class, String.class, String.class, String.class, int.class, String.class, String.class, String.class);
        s_channelSdk.callStaticMethod(zoneId, price, productId, productName, productDesc, productCount, rolename, callback, extra);
    }

    public static void GetProductList() {
        Log.d("NdlhAPI", "GetProductList");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.setMethod("GetProductList");
        s_channelSdk.callStaticMethod();
    }

    public static void SpecialOperate(int operate, String productId, String chargePointId, String ext1, String ext2) {
        if (s_channelSdk == null) {
            return;
        }
        // The loaded SpecialOperate takes five Strings, so operate is converted first; for
        // example, operate 3 is sent as "3".
        s_channelSdk.setMethod("SpecialOperate", String.class, String.class, String.class, String.class, String.class);
        s_channelSdk.callStaticMethod(String.valueOf(operate), productId, chargePointId, ext1, ext2);
    }

    public static void SetDebug() {
        Log.d("NdlhAPI", "SetDebug");
        mDebug = true;
    }

    public static void SendMessage(String msgId, String msgValue) {
        Log.d("NdlhAPI", "SendMessage:" + msgId);
        if (s_channelSdk == null) {
            return;
        }
        // Eleven IDs go to the loaded onSendBaseMsg, and every other ID, including null, goes to
        // onSendMessage. Both receive the ID and value unchanged, so a new base message ID has to
        // be added to this list.
        if ( ("MSG_ID_EXIT_ACCOUNT_BIND".equals(msgId) ||
                "MSG_ID_CHECK_NEED_BIND_MOBILE_THIRD_PLATFORM".equals(msgId) ||
                "MSG_ID_OPEN_BIND_MOBILE_THIRD_PLATFORM".equals(msgId) ||
                "MSG_ID_GME_ENTER_ROOM".equals(msgId) ||
                "MSG_ID_GME_EXIT_ROOM".equals(msgId) ||
                "MSG_ID_GME_CONTROL_MIC".equals(msgId) ||
                "MSG_ID_GME_CONTROL_SPEAKER".equals(msgId) ||
                "MSG_ID_OPEN_BIND_EXTENSION_ACCOUNT".equals(msgId) ||
                "MSG_ID_IS_BIND_EXTENSION_ACCOUNT".equals(msgId) ||
                "MSG_ID_OPEN_EXTENSION_PAGE".equals(msgId) ||
                "MSG_ID_GME_ACCOMPANY".equals(msgId) )) {
            Log.d("NdlhAPI", "onSendBaseMsg:" + msgId);
            s_channelSdk.setMethod("onSendBaseMsg", String.class, String.class);
            s_channelSdk.callStaticMethod(msgId, msgValue);
        } else {
            Log.d("NdlhAPI", "onSendMessage:" + msgId);
            s_channelSdk.setMethod("onSendMessage", String.class, String.class);
            s_channelSdk.callStaticMethod(msgId, msgValue);
        }
    }

    public static void Exit() {
        Log.d("NdlhAPI", "Exit");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("Exit");
    }

    public static void onResume() {
        Log.d("NdlhAPI", "onResume");
        // NdlhUi is notified before the null check, so it gets the call even before the SDK object
        // exists.
        NdlhUi.onResume(s_parentActivity);
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("onResume");
    }

    public static void onPause() {
        Log.d("NdlhAPI", "onPause");
        NdlhUi.onPause(s_parentActivity);
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("onPause");
    }

    public static void onStart(){
        Log.d("NdlhAPI", "onStart");
        NdlhUi.onStart(s_parentActivity);
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("onStart");
    }

    /**
     * Unlike onStart, onRestart only forwards to the loaded SDK; NdlhUi is not notified.
     */
    public static void onRestart(){
        Log.d("NdlhAPI", "onRestart");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("onRestart");
    }

    public static void onStop() {
        Log.d("NdlhAPI", "onStop");
        NdlhUi.onStop(s_parentActivity);
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("onStop");
    }

    public static void onDestroy() {
        Log.d("NdlhAPI", "onDestroy");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.staticMethod("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NdlhAPI", "onActivityResult");
        NdlhUi.onActivityResult(s_parentActivity, requestCode, resultCode, data);
        if (s_channelSdk == null) {
            return;
        }
        // The codes are sent as strings to match the loaded (String, String, Intent) signature;
        // for example, requestCode 100 and resultCode -1 arrive as "100" and "-1".
        s_channelSdk.setMethod("onActivityResult", String.class, String.class, Intent.class);
        s_channelSdk.callStaticMethod(String.valueOf(requestCode), String.valueOf(resultCode), data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("NdlhAPI", "onRequestPermissionsResult");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.setMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
        s_channelSdk.callStaticMethod(requestCode, permissions, grantResults);
    }

    public static void onNewIntent(Intent intent) {
        Log.d("NdlhAPI", "onNewIntent");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.setMethod("onNewIntent", Intent.class);
        s_channelSdk.callStaticMethod(intent);
    }

    public static void onSaveInstanceState(Bundle outState) {
        Log.d("NdlhAPI", "onSaveInstanceState");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.setMethod("onSaveInstanceState", Bundle.class);
        s_channelSdk.callStaticMethod(outState);
    }

    public static void onConfigurationChanged(Configuration config) {
        Log.d("NdlhAPI", "onConfigurationChanged");
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.setMethod("onConfigurationChanged", Configuration.class);
        s_channelSdk.callStaticMethod(config);
    }

    public static void onCreate(Bundle savedInstanceState) {
        Log.d("NdlhAPI", "onCreate");
        // Forwards only when the SDK object already exists; the two-argument overload below
        // creates that object instead.
        if (s_channelSdk == null) {
            return;
        }
        s_channelSdk.setMethod("onCreate", Bundle.class);
        s_channelSdk.callStaticMethod(savedInstanceState);
    }

    public static void onCreate(Context context, Bundle savedInstanceState) {
        Log.d("NdlhAPI", "onCreate->context");
        // Unlike the one-argument form, this overload stores context as the parent activity and
        // creates the NdDynamicClass itself, so it can run before InitAPI. The cast requires
        // context to be an Activity.
        s_parentActivity = (Activity) context;
        initDynamicClass();
        s_channelSdk.setMethod("onCreate", Context.class, Bundle.class);
        s_channelSdk.callStaticMethod(context, savedInstanceState);
    }

    /**
     * Creates the shared NdDynamicClass only once, so onCreate(Context, Bundle) and InitAPI use
     * the same object whichever of them runs first.
     */
    private static void initDynamicClass() {
        if (null == s_channelSdk) {
            s_channelSdk = new NdDynamicClass();
        }
    }

    /**
     * Each method receives the code and message from one Message. OnLogin also gets the account
     * id, name, token and token secret from the Bundle, in that order.
     */
    public interface CallBack {
        public void OnInitResult(int code, String message);

        public void OnLogin(int code, String message, String userId, String nickName, String token, String extenInfo);

        public void OnLogout(int code, String message);

        public void OnExit(int code, String message);

        public void OnRecharge(int code, String message);

        public void OnExtraData(int type, String message);
    }
}
