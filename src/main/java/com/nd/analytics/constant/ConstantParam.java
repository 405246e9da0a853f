package com.nd.analytics.constant;

/**
 * Values the analytics events carry: the app's id and signing key, and the current session and
 * identity code. Set by the host before events are made.
 */
public class ConstantParam {
    public static String app_id = "";
    public static String app_key = "";
    public static String sessionId = "";
    public static String identityCode = "";
}
