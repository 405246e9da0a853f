package com.nd.device;

import java.nio.charset.StandardCharsets;

import nd.analytics.internal.protocol.NdMd5;

public class Md5Utils {

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of the text.
	 */
	public static String getMD5(String text) {
		return new NdMd5(text.getBytes(StandardCharsets.UTF_8)).toHex();
	}
}
