/*
 * Collects device identifiers, network state and build details, and keeps most derived ids in
 * DeviceData so they stay the same across launches. The constructor must run first with a non-null
 * context. It stores that context in the static mInstance, which most other methods check, and it
 * fills the static uuid, real IMEI and channel IMEI fields. Several getters follow one pattern:
 * read a DeviceData key, and only when it reads "" compute the value from the platform and write
 * it back. The two request methods start asynchronous lookups whose results reach DeviceData
 * later, where their matching getters read them.
 */
package com.tq.base;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.OAIDProxyInvoke;
import com.lh.cn.PhoneUtils;
import com.nd.common.utils.text.StringUtils;
import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.tq.my.MainActivityBase;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfo {

    /**
     * Context shared by all static methods. Each constructor call with a non-null context replaces
     * it. Methods that check it return a fallback such as "", "0", false or "unknown" while it is
     * null.
     */
    protected static Context mInstance;

    /**
     * Device id for the whole process. The first constructor call sets it under the class lock,
     * later instances reuse it, and getDeviceID returns its text.
     */
    protected static UUID uuid = null;

    /**
     * Real IMEI, either cached under RealDeviceImei or returned by PhoneUtils.getImei. It is
     * re-read on every constructor call that has a context.
     */
    private static String mStrImei = null;

    /**
     * Channel IMEI, taken from device_imei or derived from mStrImei and uuid. It is set only
     * inside the one-time uuid block.
     */
    private static String mStrImeiEx = null;

    /**
     * Returns early on a null context and leaves all statics as they were. DeviceData needs its
     * context before this runs. Otherwise every read gives "" and no write is kept, so the IMEI
     * lookup and id generation repeat on each construction.
     */
    public DeviceInfo(Context context) {
        if (context == null)
        {
            return;
        }
        mInstance = context;

        // 真实手机imei
        mStrImei = DeviceData.getString("RealDeviceImei");
        // The real IMEI is fetched only while nothing is cached under RealDeviceImei. Whatever
        // PhoneUtils.getImei returns is stored and reused.
        if (mStrImei.equals(""))
        {
            mStrImei = PhoneUtils.getImei(mInstance);
            DeviceData.putString("RealDeviceImei", mStrImei);
        }

        // Double-checked locking. The outer test skips the lock once uuid is set, and the inner
        // test stops a thread that waited on the lock from building the id a second time.
        if (uuid == null) {
            synchronized (DeviceInfo.class) {
                if (uuid == null) {
                    String deviceUuid = DeviceData.getString("device_id");
                    if (!deviceUuid.equals(""))
                    {
                        // A stored id always wins. UUID.fromString needs canonical UUID text and
                        // throws on anything else, and no handler in this block catches that.
                        uuid = UUID.fromString(deviceUuid);
                        DeviceData.putString("device_id", uuid.toString());
                    }
                    else
                    {
                        // With no stored id, the id is derived in this order: a name-based UUID
                        // from ANDROID_ID, else one from the telephony device id, else a random
                        // UUID.
                        final String androidId = Settings.Secure.getString(mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // The fixed ANDROID_ID value tested here counts as unusable and sends
                            // the code to the telephony branch. nameUUIDFromBytes hashes the bytes
                            // into a version 3 UUID, so the same ANDROID_ID rebuilds the same id
                            // even after the stored value is lost.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final TelephonyManager tm = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
                                // With no TelephonyManager, or with the permission denied, uuid
                                // stays null here and is made random just below.
                                if (null != tm && ContextCompat.checkSelfPermission(mInstance, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_DENIED) {
                                    final String deviceId = tm.getDeviceId();
                                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                                }
                            }

                            if (uuid == null || uuid.equals("") || uuid.equals("unkown"))
                            {
                                // Any path above that left uuid null gets a random UUID here. It
                                // is then stored, so later launches reuse it instead of drawing a
                                // new one.
                                uuid = UUID.randomUUID();
                            }

                            DeviceData.putString("device_id", uuid.toString());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // 渠道平台的imei,先查看有没有记录，否则从硬解以及生成UUID中读取
                    String strImei = DeviceData.getString("device_imei");
                    if (!strImei.equals(""))
                    {
                        mStrImeiEx = strImei;
                        DeviceData.putString("device_imei", mStrImeiEx);
                    }
                    else
                    {
                        // Falls back from the stored channel IMEI to the real IMEI, and then to
                        // the uuid text when the real IMEI is null or shorter than two characters.
                        // For example, an empty result from PhoneUtils gives device_imei =
                        // uuid.toString().
                        mStrImeiEx = mStrImei;
                        if (mStrImeiEx == null || mStrImeiEx.length() < 2)
                        {
                            mStrImeiEx = uuid.toString();
                        }
                        DeviceData.putString("device_imei", mStrImeiEx);
                    }
                }
            }
        }
    }

    /**
     * Returns "" before any constructor call with a context, and the text of the shared uuid after
     * one.
     */
    public static String getDeviceID() {
        if (mInstance == null) {
            return "";
        }
        return uuid.toString();
    }

    /**
     * This getter and getRealDeviceImei return "" until a constructor has run with a context, and
     * the stored field after that.
     */
    public static String getDeviceImeiEx() {
        if (mInstance == null || mStrImeiEx == null)
        {
            return "";
        }
        return mStrImeiEx;
    }

    public static String getRealDeviceImei()
    {
        if (mInstance == null || mStrImei == null)
        {
            return "";
        }
        return mStrImei;
    }

    /**
     * Build.SERIAL exists from API level 9, and older releases get a fixed placeholder string.
     */
    public static String getDeviceSerial() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return android.os.Build.SERIAL;
        }
        else
        {
            return "SDK8_No_Serial";
        }
    }

    public static String getDeviceImei() {
        // A value cached under DeviceImei always wins. Otherwise the uuid string from getDeviceID
        // is used, so telephony is consulted only when that string is empty and a DeviceInfo has
        // given a context.
        String realDeviceId = DeviceData.getString("DeviceImei");
        if (realDeviceId.equals(""))
        {
            realDeviceId = getDeviceID();
            if ((realDeviceId == null || TextUtils.isEmpty(realDeviceId)) && mInstance != null) {
                final TelephonyManager tm = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
                if (null == tm) {
                    // Without telephony, API 9 and later use Build.SERIAL and cache it. Older
                    // releases return "" and cache nothing.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        realDeviceId = android.os.Build.SERIAL;
                        DeviceData.putString("DeviceImei", realDeviceId);
                        return realDeviceId;
                    }
                    return "";
                }
                // With the permission granted, the telephony device id comes first and
                // Build.SERIAL second. Each non-empty result is cached under DeviceImei.
                if (ContextCompat.checkSelfPermission(mInstance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
                    realDeviceId = tm.getDeviceId();
                    if (realDeviceId != null && !TextUtils.isEmpty(realDeviceId)) {
                        DeviceData.putString("DeviceImei", realDeviceId);
                        return realDeviceId;
                    }
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        realDeviceId = android.os.Build.SERIAL;
                        DeviceData.putString("DeviceImei", realDeviceId);
                        return realDeviceId;
                    }
                    return "";
                }
            }
        }
        // Also reached after a permission denial or without a context, with an empty id. Storing
        // "" keeps the key unset, so the next call tries again.
        DeviceData.putString("DeviceImei", realDeviceId);
        return realDeviceId;
    }


    /**
     * Caches the subscriber id under DeviceImsi on its first success. A missing service, a denied
     * permission, a null id or any thrown error returns "" without caching, so later calls try
     * again.
     */
    public static String getDeviceImsi() {
        if (mInstance == null) {
            return "";
        }

        String realImsi = DeviceData.getString("DeviceImsi");
        if (!realImsi.equals(""))
        {
            return realImsi;
        }

        try {
            final TelephonyManager tm = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm) {
                return "";
            }
            if (ContextCompat.checkSelfPermission(mInstance, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                return "";
            }
            realImsi = tm.getSubscriberId();
            if (null == realImsi) {
                return "";
            }
            DeviceData.putString("DeviceImsi", realImsi);
        }
        catch (Throwable t) {
            t.printStackTrace();
            Log.d("DeviceData", "catch getDeviceImsi");
            return "";
        }
        return realImsi;
    }

    /**
     * True only when the active network is Wi-Fi. A missing context, service or active network
     * gives false.
     */
    public static boolean isWifiConnect()
    {
        if (mInstance == null) {
            return false;
        }
        final ConnectivityManager conMann = (ConnectivityManager)mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMann == null)
        {
            return false;
        }
        NetworkInfo activeNetInfo = conMann.getActiveNetworkInfo();
        if (activeNetInfo == null)
        {
            return false;
        }
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return true;
        }
        return false;
    }

    /*
       * imsi+网络类型
       * 格式： 网络类型__imsi:imsi__运营商名称
       */
    public static String getImsiAndNetMode() {
        if (mInstance == null) {
            return "unknown";
        }
        String strNetType = "";
        if (isWifiConnect())
        {
            strNetType = "wifi";
        }
        else
        {
            // "Not Wi-Fi" covers both mobile data and no connection at all, and both get the
            // telephony network type label.
            strNetType = getMobileNetworkNameAndType();
        }
        final TelephonyManager tm = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return  strNetType + "__has no TelephonyManager";
        }

        String imsi = null;
        String simOperatorName = null;

        if (ContextCompat.checkSelfPermission(mInstance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
            imsi = tm.getSubscriberId();
            simOperatorName = tm.getSimOperatorName();
        }

        // The format is type__imsi:value__operator. A null operator name puts "has no
        // simOperatorName" in the middle and "null" at the end. For example, Wi-Fi with the
        // permission denied gives "wifi__imsi:has no simOperatorName__null", and operator X with
        // IMSI 123 gives "wifi__imsi:123__X".
        return strNetType + "__imsi:"+((simOperatorName == null) ? "has no simOperatorName": (( imsi == null) ? "has no imsi" : imsi)) + "__" + simOperatorName;
    }

    /**
     * Maps the telephony network type to a label with a generation prefix and a nominal speed.
     * Types not listed give "unknown", as do a missing context or service.
     */
    public static String getMobileNetworkNameAndType()
    {
        if (mInstance == null) {
            return "unknown";
        }
        final TelephonyManager tm = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm)
        {
            return "unknown";
        }
        switch (tm.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "NETWORK_TYPE_UNKNOWN";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2G_NETWORK_TYPE_GPRS(100 kbps)";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G_NETWORK_TYPE_EDGE(50-100 kbps)";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G_NETWORK_TYPE_UMTS(400-7000 kbps)";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G_NETWORK_TYPE_CDMA(14-64 kbps)";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G_NETWORK_TYPE_EVDO_0(400-1000 kbps)";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G_NETWORK_TYPE_EVDO_A(600-1400 kbps)";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G_NETWORK_TYPE_1xRTT(50-100 kbps)";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3G_NETWORK_TYPE_HSDPA(2-14 Mbps)";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3G_NETWORK_TYPE_HSUPA(1-23 Mbps)";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3G_NETWORK_TYPE_HSPA(700-1700 Mbps)";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G_NETWORK_TYPE_IDEN(25 kbps)";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G_NETWORK_TYPE_EVDO_B(5 Mbps)";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G_NETWORK_TYPE_LTE(10+ Mbps)";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G_NETWORK_TYPE_EHRPD(1-2 Mbps)";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G_NETWORK_TYPE_HSPAP(10-20 Mbps)";
            default:
                return "unknown";
        }
    }


    /**
     * Encodes the connection as a numeric string. "0" means none, or a type other than Wi-Fi or
     * mobile, and "10" means Wi-Fi. For mobile, the tens digit is 6 on a fast network and 5 on a
     * slow one, and the ones digit comes from the IMSI prefix group: 3, 1 or 2, or 0 for other
     * prefixes and for no IMSI.
     */
    public static String getDeviceNetMode()
    {
        if (mInstance == null) {
            return "0";
        }
        String strMode = "0";
        final ConnectivityManager conMann = (ConnectivityManager)mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMann == null)
        {
            return "0";
        }
        NetworkInfo activeNetInfo = conMann.getActiveNetworkInfo();
        if (activeNetInfo == null)
        {
            return "0";
        }
        int netType = activeNetInfo.getType();
        if (ConnectivityManager.TYPE_WIFI == netType)
        {
            strMode = "10";
        }
        else if (netType == ConnectivityManager.TYPE_MOBILE)
        {
            final TelephonyManager tm = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm)
            {
                return "0";
            }
            String imsi = null;
            if (ContextCompat.checkSelfPermission(mInstance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
                imsi = tm.getSubscriberId();
            }
            else
            {
                imsi = null;
            }
            boolean isFastMode = isFastMobileNetwork(mInstance);
            if (imsi != null)
            {
                // Example: an IMSI starting 46001 on HSDPA, which isFastMobileNetwork reports as
                // fast, gives "61". The same IMSI on EDGE gives "51".
                if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
                {
                    if (isFastMode) {
                        strMode="63";//cmcc 3g
                    }
                    else
                    {
                        strMode="53";//cmcc
                    }
                }
                else if (imsi.startsWith("46001"))
                {
                    if (isFastMode) {
                        strMode="61";//3g
                    }
                    else
                    {
                        strMode="51";//2g
                    }
                }
                else if (imsi.startsWith("46003"))
                {
                    if (isFastMode) {
                        strMode="62";//3g
                    }
                    else
                    {
                        strMode="52";//2g
                    }
                }
                else if (isFastMode) {
                    strMode="60";//3g
                }
                else
                {
                    strMode="50";//2g
                }
            }
            else
            {
                // A denied permission also ends here, because imsi stays null.
                if (isFastMode) {
                    strMode="60";//3g
                }
                else
                {
                    strMode="50";//2g
                }
            }
        }
        return strMode;
    }


    /**
     * Splits network types into fast and slow. The types labelled 3G or 4G in
     * getMobileNetworkNameAndType are fast. The 2G types, unknown and anything unlisted are slow.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true; // ~ 10+ Mbps
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }


    /**
     * Prefers the Wi-Fi IP, which WifiInfo reports as an int. A value of 0 means no Wi-Fi address,
     * so the interface scan is used instead. StringUtils.intToIp formats any nonzero value.
     */
    public static String getDeviceIP() {
        if (mInstance == null) {
            return "";
        }
        WifiManager wm = (WifiManager) mInstance.getSystemService(Context.WIFI_SERVICE);
        if (wm == null)
        {
            return "";
        }
        WifiInfo wi = wm.getConnectionInfo();
        if (wi == null)
        {
            return "";
        }
        int ipAddress = wi.getIpAddress();

        if (ipAddress == 0)
        {
            return getLocalIpAddressV4();
        }
        else
        {
            return StringUtils.intToIp(ipAddress);
        }
    }

    // ipv4
    private static String getLocalIpAddressV4() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            return inetAddress.getHostAddress();
                       } 
                    }
                } 
            }
        } catch (SocketException ex) {
        }
        return "127.0.0.1";
    }

    /**
     * Reads the MAC only below API 23 and caches it under MacAddress. From API 23 on, it returns
     * "" without touching the cache or the context.
     */
    public static String getLocalMacAddress() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mInstance == null) {
                return "";
            }

            String mac = DeviceData.getString("MacAddress");
            if (mac.equals(""))
            {
                WifiManager wm = (WifiManager) mInstance.getSystemService(Context.WIFI_SERVICE);
                if (wm == null)
                {
                    return "";
                }
                WifiInfo wi = wm.getConnectionInfo();
                if (wi == null)
                {
                    return "";
                }
                mac = wi.getMacAddress();
                // Once this is stored, later calls take the cached value and no longer query
                // Wi-Fi.
                DeviceData.putString("MacAddress", mac);
            }
            return mac;
        }
        return "";
    }


    /**
     * Returns the same value as getDeviceSerial.
     */
    public static String getDeviceIccid() {
        return getDeviceSerial();
    }

    public static String getOsBuildModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsBuildVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getOsBuildVersionSDK() {
        return android.os.Build.VERSION.SDK;
    }

    /**
     * Gives the versionName of this app's own package. It returns "" without a context, and also
     * when the lookup fails, in which case the error is only printed.
     */
    public static String getVersionName() {
        if (mInstance == null) {
            return "";
        }
        String versionName = "";
        try {
            PackageManager packageManager = mInstance.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mInstance.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            System.out.println("getBinVersionName error:" + e.getMessage());
        }
        return versionName;
    }

    /**
     * Starts an asynchronous OAID lookup only while DeviceOaid is unset. Success stores the value.
     * Failure stores nothing, so the next call tries again. Until the callback has stored a value,
     * getDeviceOaid and getDeviceUUID read it as "".
     */
    public static void RequestOaid() {
        String oaid = DeviceData.getString("DeviceOaid");
        if (!oaid.equals("")) {
            return;
        }

        PhoneUtils.getDeviceOAID(mInstance, new OAIDProxyInvoke.InvokeCallback() {
            @Override
            public void onSuccess(String param) {
                DeviceData.putString("DeviceOaid", param);
            }

            @Override
            public void onFailed(String errorCode) {
            }
        });
    }

    public static String getDeviceOaid() {
        return DeviceData.getString("DeviceOaid");
    }

    /**
     * Builds an id once and caches it under device_uuid. dev is "35" followed by 13 digits, each
     * the length of a Build field mod 10; for example, a 12-character BOARD contributes 2. The
     * UUID's high half is dev.hashCode() and its low half is SERIAL's hashCode(). Each is an int
     * widened to long, so the top 32 bits of each half only repeat its sign.
     */
    public static String getDeviceUUIDEx() {
        String uuid_free = DeviceData.getString("device_uuid");
        if (uuid_free.equals(""))
        {
            try {
                final String dev = "35" +
                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 digits

                String serial = null;
                try {
                    serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                    uuid_free = new UUID(dev.hashCode(), serial.hashCode()).toString();
                } catch (Exception e) {
                    // SERIAL is read through reflection. Any failure here, or while building dev,
                    // falls back to a random UUID, which is still cached and so stays fixed
                    // afterwards.
                    uuid_free = UUID.randomUUID().toString();
                }

            }
            catch (Throwable t) {
                uuid_free = UUID.randomUUID().toString();
            }
            DeviceData.putString("device_uuid", uuid_free);
        }
        return uuid_free;
    }

    /**
     * Uses the same dev string as getDeviceUUIDEx but caches under device_uuid2. Its low half
     * comes from the first usable value among the stored OAID, ANDROID_ID, SERIAL and a random
     * UUID.
     */
    public static String getDeviceUUID() {
        String uuid_free = DeviceData.getString("device_uuid2");
        if (uuid_free.equals(""))
        {
            try {

                final String dev = "35" +
                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 digits

                String androidId = getDeviceOaid();
                if (!checkValue(androidId)) {
                    // A null mInstance makes this call throw. The catch below turns that into a
                    // random id, which is then cached.
                    androidId = Settings.Secure.getString(mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                // 无效或已知的错误android_id时改用序列号
                if (!checkValue(androidId) || "9774d56d682e549c".equals(androidId)) {
                    androidId = android.os.Build.class.getField("SERIAL").get(null).toString();
                }
                if (!checkValue(androidId)) {
                    // A random value here ties the id to no device property, but it still becomes
                    // fixed once it is cached.
                    androidId = UUID.randomUUID().toString();
                }

                uuid_free = new UUID(dev.hashCode(), androidId.hashCode()).toString();

            }
            catch (Exception e) {
                uuid_free = UUID.randomUUID().toString();
            }
            catch (Throwable t) {
                uuid_free = UUID.randomUUID().toString();
            }
            DeviceData.putString("device_uuid2", uuid_free);
        }
        return uuid_free;
    }

    /**
     * Rejects null, empty and the literal placeholder words listed, so a value such as "null"
     * counts as missing.
     */
    private static boolean checkValue(String param) {
        return param != null && !param.equals("unkown") && !param.equals("UNKOWN") && !param.equals("null") && !param.equals("NULL") && !param.isEmpty() && param.length() != 0;
    }

    private static final int mAndroidVersionP = 28;
    /**
     * Starts the union id lookup only while device_union_id is unset. The result is stored on the
     * UI thread through MainActivityBase.mInstance, so that activity must exist when the callback
     * fires. Until then, getUnionDeviceID reads "".
     */
    public static void RequestUnionDeviceId() {

        String unionDeviceId = DeviceData.getString("device_union_id");
        if (!unionDeviceId.equals("")) {
            return;
        }
        NdDeviceUtils.getUnionDeviceId(mInstance, new DeviceCallback(){
            @Override
            public void onResult(final String deviceId){
                MainActivityBase.mInstance.runOnUiThread(new Runnable(){
                    @Override public void run(){
                        DeviceData.putString("device_union_id", deviceId);
                    }
                });
            }
        });
    }
    public static String getUnionDeviceID() {
        return DeviceData.getString("device_union_id");
    }

    /**
     * Content provider that the instance method below queries for this package's referrer row.
     */
    private static final String REFERRER_PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";

    /**
     * Unlike the rest of the class, this is an instance method and uses the context passed in, not
     * mInstance.
     */
    public String getHuaweiChannelID(Context context) {
        Uri uri = Uri.parse(REFERRER_PROVIDER_URI);
        ContentResolver contentResolver = context.getContentResolver();
        String[] selectionArgs = new String[]{
                context.getPackageName()
        };
        Cursor cursor = null;
        try {
            // The package name is passed as the selection arguments. Per the logs below, columns
            // 0, 1 and 2 hold referrer, click time and install time. The method returns "" when
            // the provider gives no cursor or no row.
            cursor = contentResolver.query(uri,null, null,selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                Log.i("sjmy","packageName="+selectionArgs);
                Log.i("sjmy","referrer="+cursor.getString(0));
                Log.i("sjmy","clickTime="+cursor.getString(1));
                Log.i("sjmy","installTime="+cursor.getString(2));
                Log.i("sjmy","cursor="+cursor.toString());
                return cursor.getString(0);
            } else {
                Log.e("sjmy","referrer is null");
            }
        } finally {
            // The finally closes the cursor on every path, including the early return of the
            // referrer.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
