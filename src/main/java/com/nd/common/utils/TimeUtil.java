package com.nd.common.utils;

public class TimeUtil {

    /**
     * Milliseconds since the epoch.
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
}
