package com.nd.common.utils.text;

public class StringUtils {

    /**
     * Dotted IPv4 text of an address held little-endian in an int, as WifiInfo gives it.
     */
    public static String intToIp(int paramInt)
    {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "." + (0xFF & paramInt >> 16) + "."
        + (0xFF & paramInt >> 24);
    }
}
