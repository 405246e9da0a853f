package com.nd.common.utils.data;

import com.nd.device.Md5Utils;

public class MD5 {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of the text.
     */
    public static String getMd5String(String text) {
        return Md5Utils.getMD5(text);
    }
}
