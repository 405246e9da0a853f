package com.lh.cn.net;

/**
 * Addresses of the platform's server. The host is the setting "lh.api.host"; NdlhUi.setServerApiHost
 * and NdlhUi.setDebug replace these values at run time.
 */
public class Constant {
    /** Host of the platform's pages (the promoter page). */
    public static String API_HOST = System.getProperty("lh.api.host", "https://reg.example");
    /** The packet interface every request of com.lh.cn posts to. */
    public static String API_URL = API_HOST + "/simple/interface/packet/default.ashx";
}
