package com.nd.common.utils.text;

public class StringUtils {

    /**
     * Dotted IPv4 text of an address held little-endian in an int, as WifiInfo gives it.
     */
    public static String intToIp(int ip)
    {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "."
        + (0xFF & ip >> 24);
    }
}
