/*
 * Builds the binary request packet: a 16-byte header, followed by a body when one is set. The body
 * can be gzip-compressed, 3DES-encrypted, or both. Callers set the mode, action id and body
 * through the setters and then call encode. encode fills the header from the Header instance, the
 * app id, a cached platform code and the current network type. The header also carries a
 * four-character slice of an MD5 hex digest of the app key, app id and a fixed constant, together
 * with the random offset of that slice; the 3DES key is a fixed table changed by the action id,
 * built the same way as in NdResponseDecoder.
 */
package nd.analytics.internal.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 组装请求 <br>
 * 
 */
public class NdRequestEncoder {
    /**
     * Encoding modes stored in header byte 1; setEncrypt turns any other value into
     * ENCRYPT_GZIP_3DES.
     */
    public static final int ENCRYPT_RAW = 0;
    public static final int ENCRYPT_GZIP = 1;
    public static final int ENCRYPT_3DES = 2;
    public static final int ENCRYPT_GZIP_3DES = 3;
    private Header mHeader = new Header();
    private String mBody = "";
    private int mAppId;
    private Context mContext;
    private String mAppKey;
    /**
     * Appended to the app key and app id before hashing, so the receiver must use the same string
     * to check the verify code.
     */
    private static final String sObfuscationCode = "OBFUSCATION_CODE_PLACEHOLDER";
    /* 平台 */
    private static int sPlatform = -1;

    /**
     * A null app key becomes an empty string so the digest input in encode is always defined.
     */
    public NdRequestEncoder(Context cont, int appid, String appkey) {
        mContext = cont;
        mAppId = appid;
        mAppKey = appkey;
        if (mAppKey == null) {
            mAppKey = "";
        }
    }

    /**
     * Picks a platform code from the physical screen diagonal; the value is cached in sPlatform,
     * so later display changes are not seen.
     */
    private int platform() {
        if (sPlatform != -1) {
            return sPlatform;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Inches per axis are pixels divided by dpi; e.g. 1080x1920 px at 480 dpi gives 2.25 and
        // 4.0, and sqrt(5.0625 + 16) is about 4.59, which takes the phone branch.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        // Above 6 inches with no device id gives 9, or 10 from 16 inches up; every other case,
        // including large screens that report a device id, gives 4.
        if (screenInches > 6) {// 平板
            if (!hasRealIMEI()) {
                if (screenInches >= 16) {
                    sPlatform = 10;
                } else {
                    sPlatform = 9;
                }
            } else {
                sPlatform = 4;
            }
        } else { // 手机
            sPlatform = 4;
        }

        return sPlatform;
    }

    /**
     * True only when a TelephonyManager exists and returns a non-empty device id; any exception,
     * such as a missing permission, gives false.
     */
    private boolean hasRealIMEI() {
        boolean rt = false;
        try {
            TelephonyManager telephoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephoneManager == null) {
                return false;
            }
            String fs = telephoneManager.getDeviceId();
            if (TextUtils.isEmpty(fs)) {
                return false;
            }
            rt = true;
        } catch (Exception ex) {
        }

        return rt;

    }

    /**
     * Byte layout: 0 version, 1 mode, 2 action id, 3..6 app id via FormatTransfer.toLH, 7
     * platform, 8 network type, 9 verify position, 10..13 verify code, with 14 and 15 left zero.
     * Returns null only when a UTF-8 or US-ASCII conversion throws.
     */
    public byte[] encode() {
        ByteArrayBuffer bab = new ByteArrayBuffer(1024);

        byte[] headerData = new byte[16];

        headerData[0] = mHeader.mVersion;
        headerData[1] = mHeader.mEncrypt;
        headerData[2] = mHeader.mActId;

        mHeader.mAppId = mAppId;
        System.arraycopy(FormatTransfer.toLH(mHeader.mAppId), 0, headerData, 3, 4);

        headerData[7] = (byte) platform();

        mHeader.mWebWay = getNetType();
        headerData[8] = mHeader.mWebWay;

        // appKey + appid + 混淆码
        StringBuilder sb = new StringBuilder();
        sb.append(mAppKey);
        sb.append(mAppId);
        sb.append(sObfuscationCode);
        try {
            String md5 = new NdMd5(sb.toString().getBytes("UTF-8")).toHex();
            Random r = new Random();
            // nextInt(length - 3) keeps pos + 4 inside the digest; with a 32-character digest pos
            // is 0..28, so the four-character slice ends at index 32 at most.
            mHeader.mVerifyPos = (byte) r.nextInt(md5.length() - 3);

            byte[] verifyCodes = md5.substring(mHeader.mVerifyPos, mHeader.mVerifyPos + 4).getBytes("US-ASCII");
            System.arraycopy(verifyCodes, 0, mHeader.mVerifyCode, 0, mHeader.mVerifyCode.length);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }

        headerData[9] = mHeader.mVerifyPos;
        System.arraycopy(mHeader.mVerifyCode, 0, headerData, 10, 4);

        // An empty body sends the header alone, whatever mode the header names.
        byte[] contentData = null;
        if (!TextUtils.isEmpty(mBody)) {
            try {
                contentData = mBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (mHeader.mEncrypt == ENCRYPT_RAW) { // raw
            } else if (mHeader.mEncrypt == ENCRYPT_GZIP) { // gzip
                contentData = encryptGzip(contentData);
            } else if (mHeader.mEncrypt == ENCRYPT_3DES) { // 3des
                contentData = encrypt3Des(contentData, mHeader.mActId);
            } else if (mHeader.mEncrypt == ENCRYPT_GZIP_3DES) { // gzip 3des
                // Compression comes before encryption, and NdResponseDecoder undoes mode 3 in
                // reverse order.
                contentData = encryptGzip(contentData);
                contentData = encrypt3Des(contentData, mHeader.mActId);
            } else {
                // setEncrypt only stores the four known modes; for any other byte the header is
                // reset to raw so it matches the unchanged body.
                headerData[1] = 0;
            }

            bab.append(headerData, 0, headerData.length);
            bab.append(contentData, 0, contentData.length);
        } else {
            bab.append(headerData, 0, headerData.length);
        }

        return bab.toByteArray();
    }

    /**
     * Maps the active connection to a header byte: 0x0a for Wi-Fi, 0x1e for mobile, and 0 for no
     * service, no active network or any other type.
     */
    private byte getNetType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0x0;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return 0x0;
        }

        int type = activeNetwork.getType();
        if (type == ConnectivityManager.TYPE_WIFI) { // wifi
            return 0x0a;
        } else if (type == ConnectivityManager.TYPE_MOBILE) { // mobile
            return 0x1e;
        }

        return 0x0;
    }

    private static byte[] encrypt3Des(byte[] contentData, byte actId) {
        byte key[] = { 0x01, 0x2c, 0x64, 0x2f, 0x3e, 0x54, 0x4d, 0x68, 0x14, 0x51, 0x12, 0x10,
                0x7d, 0x2d, 0x0c, 0x37, 0x2d, 0x38, 0x78, 0x03, 0x00, 0x5e, 0x51, 0x79 };
        // The action id is ANDed into the key byte at index actId % 24, giving each action its own
        // key. NdResponseDecoder.decrypt3Des repeats this step.
        int code = actId % key.length;
        key[code] = (byte) (actId & key[code]);
        DESede des = new DESede(key);
        try {
            return des.encrypt(new byte[] {}, contentData);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // On any crypto exception the input bytes are returned unchanged.
        return contentData;
    }

    /**
     * Returns the gzip bytes, or the input unchanged when writing fails.
     */
    private static byte[] encryptGzip(byte[] contentData) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);

            gzip.write(contentData);
            gzip.flush();
            gzip.close();

            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentData;
    }

    /**
     * Unknown values fall back to gzip plus 3DES rather than being rejected.
     */
    public void setEncrypt(int encrypt) {
        if (encrypt == ENCRYPT_RAW || encrypt == ENCRYPT_GZIP || encrypt == ENCRYPT_3DES
                || encrypt == ENCRYPT_GZIP_3DES) {
            this.mHeader.mEncrypt = (byte) encrypt;
        } else {
            this.mHeader.mEncrypt = (byte) ENCRYPT_GZIP_3DES;
        }
    }

    public void setActId(int actionId) {
        // Only the low 8 bits are kept, and this byte also selects the 3DES key variant.
        mHeader.mActId = (byte) actionId;
    }

    public void setBody(String body) {
        // Null is stored as an empty string, which makes encode send a header-only packet.
        mBody = body == null ? "" : body;
    }

    /**
     * Holds the header field values between calls; NdRequestEncoder.encode writes them into the
     * byte array itself.
     */
    public static class Header {
        byte mVersion = 1;
        byte mEncrypt;
        byte mActId;
        int mAppId = 0;
        byte mMobile = 0x04;
        byte mWebWay;
        byte[] mVerifyCode = new byte[4];
        byte mVerifyPos;

        public byte[] encode() {
            return null;
        }
    }
}
