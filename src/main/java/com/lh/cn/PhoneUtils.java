/*
 * Collects device identifiers: IMEI, IMSI, serial, Android ID, a derived UUID and the Wi-Fi MAC,
 * plus OAID and union ids fetched through reflection. The synchronous getters swallow exceptions
 * and return an empty string, a placeholder or a fallback id instead of failing, so callers must
 * treat empty values as missing. The OAID and union-id paths load optional libraries by class name
 * and hand them a dynamic proxy that forwards listener calls to the caller's callback. Any failure
 * to load or invoke is reported through that callback's onFailed.
 */
package com.lh.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nd.common.utils.io.FileUtils;
import com.nd.device.OAIDProxyInvoke;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class PhoneUtils {

    private static final String TAG = PhoneUtils.class.getSimpleName();

    public static String getDeviceId(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {

        }
        // An IMEI that is empty or could not be read, including one blocked by a thrown exception,
        // falls back to the Wi-Fi MAC from getMac.
        return TextUtils.isEmpty(imei) ? getMac(context) : imei;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {

        }
        return imei;
    }

    @SuppressLint("NewApi")
    public static String getDeviceSerial() {
        String serial = "";
        try {
            // Branches by API level: 28 and up use Build.getSerial, 25 to 27 use Build.SERIAL, and
            // 24 and below read the ro.serialno system property through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // android 9以上系统，调用getSerial，需要READ_PHONE_STATE运行时权限
                serial = Build.getSerial();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                // android7.0以上系统，调用Build.SERIAL
                serial = Build.SERIAL;
            } else {
                // 7.0及以下系统，反射读取ro.serialno
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            }

        } catch (Exception e) {
        }
        // An empty result and any exception both produce the literal "unknow", never an empty
        // string.
        return TextUtils.isEmpty(serial) ? "unknow" : serial;
    }

    @SuppressLint("NewApi")
    public static String getUUID(Context context) {
        String androidid = "";
        // Concatenates "35" with thirteen remainders. hashCode % 10 can be negative, so a part
        // such as -7 adds a minus sign and the string's length varies.
        String m_szDevIDShort = "35" + Build.BOARD.hashCode() % 10 + Build.BRAND.hashCode() % 10 + Build.CPU_ABI.hashCode() % 10 + Build.DEVICE.hashCode() % 10 + Build.DISPLAY.hashCode() % 10
            + Build.HOST.hashCode() % 10 + Build.ID.hashCode() % 10 + Build.MANUFACTURER.hashCode() % 10 + Build.MODEL.hashCode() % 10 + Build.PRODUCT.hashCode() % 10 + Build.TAGS.hashCode() % 10
            + Build.TYPE.hashCode() % 10 + Build.USER.hashCode() % 10; // 13
        try {
            androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "androidId=" + androidid);
        } catch (Exception e) {
        }
        // When the Android ID is empty, equal to Build.UNKNOWN or equal to the literal here, the
        // id from InstallationID is used instead.
        if (TextUtils.isEmpty(androidid) || TextUtils.equals(Build.UNKNOWN, androidid) || TextUtils.equals("9774d56d682e549c", androidid)) {
            androidid = InstallationID.id(context);
            Log.d(TAG, "InstallationID=" + androidid);
        }
        // The two int hash codes are widened to long as the UUID's high and low halves, so the
        // result stays stable while the build fields and the chosen id do. For example, hashes 5
        // and -1 give 00000000-0000-0005-ffff-ffffffffffff.
        UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), androidid.hashCode());
        String uuid = deviceUuid.toString();
        Log.d(TAG, "uuid=" + uuid);
        return uuid;
    }

    /**
     * 获取设备手机mac地址
     * 
     * @param context
     * @return
     */
    public static String getMac(Context context) {
        // Any exception, such as from a null WifiManager or connection info, makes this return an
        // empty string.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        } catch (Exception e) {
        }

        return "";
    }

    public static String getDeviceMac(Context context) {
        // Picks the source by API level: below 23 the WifiManager with a permission check, exactly
        // 23 the sysfs address files, and above 23 the wlan0 or eth0 network interface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getMacAddressFromWifiManager(context);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            return getMacAddressFromFile();
        } else {
            return getMacAddressFromNetworkInterface();
        }
    }

    /**
     * 方案一：使用 WifiManager 获取
     *
     * @param context
     */
    private static String getMacAddressFromWifiManager(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int perm = context.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, android.os.Process.myPid(), android.os.Process.myUid());
            // The MAC is returned only when ACCESS_WIFI_STATE is granted to this process;
            // otherwise, or on any Throwable, the result is empty.
            if (perm == PackageManager.PERMISSION_GRANTED && wifi != null) {
                return wifi.getConnectionInfo().getMacAddress();
            } else {
                return "";
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * 方案二：通过读取文件节点信息
     */
    private static String getMacAddressFromFile() {
        String[] paths = { "/sys/class/net/wlan0/address", "/sys/class/net/eth0/address", "/sys/devices/virtual/net/wlan0/address" };

        // Paths are tried in order, and the first non-empty file content is returned without its
        // line end.
        for (String path : paths) {
            String macTemp = FileUtils.readFile(path).trim();
            if (!TextUtils.isEmpty(macTemp)) {
                return macTemp;
            }
        }
        return "";
    }

    /**
     * 方案三：从wlan0或eth0网络接口获取机器物理地址
     *
     * @return 返回机器mac地址
     */
    @SuppressLint("NewApi")
    private static String getMacAddressFromNetworkInterface() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                String interfaceName = networkInterface.getName();
                // The first interface named wlan0 or eth0 with a hardware address is used. If there
                // is none, the loop ends and the result is an empty string.
                if ("wlan0".equals(interfaceName) || "eth0".equals(interfaceName)) {
                    byte[] addr = networkInterface.getHardwareAddress();
                    if (addr == null || addr.length == 0) {
                        // A matching interface without a hardware address is passed over.
                        continue;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits and a colon. Bytes {0x0A,
                        // 0xFF} build "0A:FF:"; the trailing colon is removed, and lowercasing
                        // gives "0a:ff".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString().toLowerCase(Locale.getDefault());
                }
            }
        } catch (Throwable e) {

        }
        return "";
    }

    public static String getImsi(Context context) {
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including a missing service or permission, leaves the empty string,
            // while a null subscriber id is returned as null.
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }

        return imsi;
    }

    public static String getAndroidId(Activity activity) {
        String androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * 获取设备OAID
     */
    public static void getDeviceOAID(Context context, OAIDProxyInvoke.InvokeCallback callback) {
        Class jLibrary = null;
        try {
            // JLibrary.InitEntry must run with the context before MdidSdk.InitSdk is called. A
            // missing class or method surfaces as an exception and is reported through onFailed
            // with the "init oaid err:" prefix.
            jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (null != jLibrary) {
                Method InitEntery = jLibrary.getDeclaredMethod("InitEntry", Context.class); // 获取方法  
                if (null != InitEntery) {
                    InitEntery.setAccessible(true);
                    InitEntery.invoke(null, context);
                } else {
                    callback.onFailed("com.bun.miitmdid.core.JLibrary.InitEntry() is unfound!");
                    return;
                }
            } else {
                callback.onFailed("com.bun.miitmdid.core.JLibrary is unfound!");
                return;
            }

            Class mdSdk = Class.forName("com.bun.miitmdid.core.MdidSdk");

            Class iIdentifierListener = Class.forName("com.bun.supplier.IIdentifierListener");
            if (mdSdk == null || iIdentifierListener == null) {
                Log.e(TAG, "com.bun.miitmdid.core.MdidSdk is unfound!"); // 反馈错误日志
                callback.onFailed("com.bun.miitmdid.core.MdidSdk is unfound!");
                return;
            }

            OAIDProxyInvoke proxyInvoke = new OAIDProxyInvoke(callback);
            // The proxy implements the library's IIdentifierListener, so the library's callbacks
            // reach OAIDProxyInvoke and through it the caller's callback. The OAID is only
            // delivered that way and is never returned here.
            Object proxyObject = Proxy.newProxyInstance(iIdentifierListener.getClassLoader(), new Class[] { iIdentifierListener }, proxyInvoke);
            // 获取方法  
            Method InitSDK = mdSdk.getDeclaredMethod("InitSdk", Context.class, iIdentifierListener);

            if (null != InitSDK) {
                InitSDK.setAccessible(true);
                // InitSdk is invoked on a new MdidSdk instance created with its no-argument
                // constructor.
                InitSDK.invoke(mdSdk.newInstance(), context, proxyObject);
            } else {
                Log.e(TAG, "InitSdk is unfound!"); // 反馈错误日志
                callback.onFailed("InitSdk is unfound!");
            }
        } catch (Throwable e) {
            Log.e(TAG, "init oaid err:" + e.getMessage());
            callback.onFailed("init oaid err:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取unionID
     *
     * @param appContext
     * @param callback
     */
    public static void getUnionDeviceId(final Context appContext, final UnionIdProxyInvoke.InvokeCallback callback) {
        try {
            // Calls the static NdDeviceUtils.getUnionDeviceId(Context, DeviceCallback) with a
            // proxy whose handler is UnionIdProxyInvoke, so the id reaches the caller through
            // onSuccess or onFailed. Any Exception during loading or invocation is reported with
            // one fixed message.
            Class deviceUtils = Class.forName("com.nd.device.NdDeviceUtils");
            Class deviceCallback = Class.forName("com.nd.device.DeviceCallback");

            if (deviceUtils == null || deviceCallback == null) {
                callback.onFailed("com.nd.device.NdDeviceUtils is unfound!"); //反馈错误日志
                return;
            }

            UnionIdProxyInvoke proxyInvoke = new UnionIdProxyInvoke(callback);
            Object proxyObject = Proxy.newProxyInstance(deviceCallback.getClassLoader(), new Class[] { deviceCallback }, proxyInvoke);

            Method getUnionDeviceId = deviceUtils.getDeclaredMethod("getUnionDeviceId", Context.class, deviceCallback);
            if (null != getUnionDeviceId) {
                getUnionDeviceId.setAccessible(true);
                getUnionDeviceId.invoke(null, appContext, proxyObject);
            } else {
                callback.onFailed("com.nd.device.NdDeviceUtils.getUnionDeviceId() is unfound!"); //反馈错误日志
            }
        } catch (Exception e) {
            callback.onFailed("load NdDeviceUtils class faild");
        }
    }

}
