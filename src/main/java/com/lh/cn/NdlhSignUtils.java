/*
 * MD5 helpers that produce a lowercase hex digest of raw bytes, an uppercase hex digest of a
 * string's UTF-8 bytes, and a signature fingerprint for an installed package. getSign fetches the
 * package's signing certificates through PackageManager and concatenates the lowercase MD5 hex of
 * each one. It returns null when the name is empty, the package is not found or the package has no
 * signatures.
 */
package com.lh.cn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class NdlhSignUtils {

    private final static String getMessageDigest(byte[] buffer) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended to int, so the shifted value is masked to keep only the
                // high nibble; for example, byte 0xAB gives 'a' and then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same MD5 as above, but returns the 16 raw bytes, or null if the algorithm is unavailable.
     */
    private final static byte[] getRawDigest(byte[] buffer) {
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            return md;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5
     */
    public static String md5(final String buffer) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes and returns 32 uppercase hex characters. Any failure,
            // including a null buffer, returns an empty string.
            byte[] md5Bytes = md.digest(buffer.getBytes("utf-8"));
            return toHex(md5Bytes);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Uses uppercase digits, unlike getMessageDigest, so md5 and getSign output differ in
            // case for the same bytes.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

    /**
     * 获取签名
     */
    public static String getSign(Context context, String pkgName) {
        Signature[] sig = getRawSignature(context, pkgName);
        if (sig == null || sig.length == 0) return null;
        String sign = "";
        // Fingerprints of several certificates are joined with no separator; for example, two
        // certificates give 64 characters.
        for (int i = 0, n = sig.length; i < n; i++) {
            sign += getMessageDigest(sig[i].toByteArray());
        }
        return sign;
    }

    private static Signature[] getRawSignature(Context context, String pkgName) {
        if ((pkgName == null) || (pkgName.length() == 0)) {
            return null;
        }
        try {
            // Requests the signatures array. An unknown package is turned into null by the catch
            // below rather than thrown.
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (pkgInfo == null) {
                return null;
            }
            return pkgInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
