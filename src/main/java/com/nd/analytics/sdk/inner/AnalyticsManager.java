package com.nd.analytics.sdk.inner;

public class AnalyticsManager {

    /**
     * Base address of the analytics server, ending in "/"; events go to "event" and "batchEvent"
     * under it. The system property com.nd.analytics.url sets it.
     */
    public static String getUrl() {
        return System.getProperty("com.nd.analytics.url", "http://stats.analytics.example/");
    }
}
