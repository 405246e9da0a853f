/*
 * Stand-in for the channel's game SDK (a sign-in and billing service), with only the members
 * com.lh.cn.NdlhAPICreator calls. It answers at once on the calling thread: init succeeds; login
 * answers a new account (uid and token made per login); pay answers unpaid (-31) unless a test
 * sets paid; exit calls the exit listener. Result codes: 0 success, -20 login cancelled,
 * -30 pay cancelled, -31 pay failed, -32 order submitted.
 */
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {

    /** Pay answers unpaid; only a test may set this. */
    public static boolean paid = false;
    /** What the user does on the next login page: 0 logs in, -20 cancels, anything else fails. */
    public static int nextLoginResult = 0;

    private static int s_lastUid = 10000;
    private static String s_uid = "";
    private static String s_token = "";
    private static IResponse<Void> s_changeAccountListener = null;

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        response.onResponse(0, "init success", null);
    }

    public static void getAnnouncementInfo(Activity activity) {
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        s_changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
    }

    public static void login(Activity activity, IResponse<Void> response) {
        int result = nextLoginResult;
        nextLoginResult = 0;
        if (result == 0) {
            newAccount();
        }
        response.onResponse(result, result == 0 ? "login success" : "login not done", null);
    }

    /** The float window's switch account: the user logs in as another account there. */
    public static void switchAccountInFloatView() {
        newAccount();
        s_changeAccountListener.onResponse(0, "switch account success", null);
    }

    public static String getLoginUid() {
        return s_uid;
    }

    public static String getLoginAccessToken() {
        return s_token;
    }

    public static void logout() {
        s_uid = "";
        s_token = "";
    }

    public static void showFloatView(Activity activity) {
    }

    public static void closeFloatView(Activity activity) {
    }

    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        if (paid) {
            response.onResponse(0, "paid", order);
        } else {
            response.onResponse(-31, "unpaid", order);
        }
    }

    public static void gameExit(Activity activity, OnGameExitListener listener) {
        listener.onGameExit();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void newAccount() {
        s_uid = String.valueOf(++s_lastUid);
        s_token = UUID.randomUUID().toString();
    }
}
