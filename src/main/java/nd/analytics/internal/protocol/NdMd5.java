/*
 * Computes the MD5 digest of the byte array passed to the constructor and returns it as a
 * lowercase hex string via encodeHex.
 */
package nd.analytics.internal.protocol;

import java.security.MessageDigest;

/**
 * 计算一段数据的MD5值
 * 
 */
public class NdMd5 {

	private static final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private byte[] mData;

	public NdMd5(byte[] data) {
		mData = data;
	}

	public String toHex() {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(mData, 0, mData.length);
			byte[] binaryData = md5.digest();

			return new String(encodeHex(binaryData, DIGITS_LOWER));
		} catch (Exception e) {
		}
		// Any failure is swallowed and yields null, including a null data array, whose length
		// access throws inside the try.
		return null;
	}

	/**
	 * 将字节数组转换为字符数组。 效果等同于 Hex.encodeHex(byte[] data, char[] toDigits)
	 */
	protected static char[] encodeHex(byte[] data, char[] toDigits) {
		int l = data.length;
		// Two characters per byte, so a 16-byte MD5 digest becomes 32 characters.
		char[] out = new char[l << 1];
		// two characters form the hex value.
		int i = 0;
		for (i = 0; i < l; i++) {
			// High nibble first: byte 0xAB (-85 signed) gives (0xA0 >>> 4) = 10, which is 'a',
			// then 0x0B, which is 'b'. Masking before the shift keeps sign bits out of the index.
			out[i << 1] = toDigits[(0xF0 & data[i]) >>> 4];
			out[(i << 1) + 1] = toDigits[0x0F & data[i]];
		}
		return out;
	}

}
