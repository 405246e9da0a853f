package com.lh.cn.net;

/**
 * The account the binding calls of NdlhUi last worked for; the bind dialogs send it.
 */
public class ConstantParam {
    public static String platformId = "";
    public static String accountId = "";
    public static String appId = "";
    public static String sessionId = "";
    public static String accountName = "";
}
