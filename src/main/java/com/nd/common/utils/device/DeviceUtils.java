/*
 * Static helpers that read device facts from Build, the telephony, window and sensor services,
 * system properties and secure settings, returning them as strings or booleans. Most methods
 * return one Build field; getCpuAbis, isEmulator and getUniqueDeviceId combine several sources.
 * getUniqueDeviceId folds Build-field digits and the Android ID into a UUID, and when the Android
 * ID is unusable it falls back to createUniqueId, which keeps a random UUID in SharedPreferences
 * and in a file so later calls return the same value. getSystemProperty reads hidden system
 * properties through reflection and is shared by isEmulator.
 */
package com.nd.common.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nd.common.utils.io.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * @描述 手机硬件相关信息
 */
public class DeviceUtils {

    /** 返回设备的 品牌 */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 主板
     * 
     * @return
     */
    public static String deviceBoard() {
        return Build.BOARD;
    }

    /**
     * 固件版本
     * 
     * @return
     */
    public static String getFirmwareVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 固件版本(SDK_INT)
     * 
     * @return
     */
    public static String getFirmwareCode() {
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * 获取系统版本(RELEASE)
     * 
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 返回设备的 制造商 */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 设备型号
     * 
     * @return
     */
    public static String getDeviceMode() {
        return Build.MODEL;
    }

    /**
     * 工业设计名称
     * 
     * @return
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * CPU ABI 列表, 以逗号分隔
     */
    public static String getCpuAbis() {
        // A null or blank CPU_ABI becomes an empty string. CPU_ABI2 is read by reflection and
        // appended after a comma only when non-blank, e.g. "armeabi-v7a" and "armeabi" give
        // "armeabi-v7a,armeabi". With a blank first ABI the result starts with a comma.
        String cpuAbi = Build.CPU_ABI;
        if (cpuAbi == null || cpuAbi.trim().length() == 0) {
            cpuAbi = "";
        }

        try {
            Field cpuAbi2Field = Build.class.getField("CPU_ABI2");
            String cpuAbi2 = cpuAbi2Field.get(null).toString();

            if (cpuAbi2 == null || cpuAbi2.trim().length() == 0) {
                cpuAbi2 = null;
            }

            if (cpuAbi2 != null) {
                cpuAbi += "," + cpuAbi2;
            }
        } catch (Exception e) {

        }

        return cpuAbi;
    }

    /**
     * gets the current sim operator code
     * 
     * @return current sim operator
     */
    public static String getCarrier(Context context) {
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getSimOperator gives the operator as a digit string (MCC followed by MNC); with
                // no telephony service the empty default is returned.
                operator = tm.getSimOperator();
            }
            return operator;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Get the country code of the SIM provider (if has
     * SIM). Code is a cc based on 2 letters ISO 3166-1 country lexicon. e.g. United
     * States : 'us' China : 'cn'
     *
     * @param context
     * @return String.
     */
    public static String getSimCountryIso(Context context) {
        String iso = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                iso = tm.getSimCountryIso();
                // A null country code is turned into an empty string, so callers never receive
                // null.
                if (iso != null) {
                    return iso;
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取系统分辨率
     *
     * @return
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics(); // 创建DisplayMetrics对象
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Returns "*" when no window manager can be obtained.
        if (windowManager == null)
            return "*";

        windowManager.getDefaultDisplay().getMetrics(dm); // 获取分辨率

        // The smaller side is put first so the result is the same in either orientation, e.g. a
        // 1920 by 1080 landscape screen gives "1080*1920".
        int x = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        int y = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        return x + "*" + y;
    }

    /**
     * Checks run in order: system properties, Build strings, known emulator device files, then the
     * light sensor; the first hit returns true. A device without a light sensor, or without a
     * sensor manager, is also reported as an emulator.
     */
    public static boolean isEmulator(Context context) {
        // Try with the QEMU way
        try {
            // An unset property reads as an empty string, which passes none of the three tests; a
            // reflection failure skips straight to the Build checks.
            boolean goldfish = getSystemProperty("ro.hardware").contains("goldfish");
            boolean qemu = getSystemProperty("ro.kernel.qemu").length() > 0;
            boolean emulatorModel = getSystemProperty("ro.product.model").equals("sdk");

            if (qemu || goldfish || emulatorModel) {
                return true;
            }
        } catch (Exception e) {
        }

        // Try with the fingerprint trick
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)) {
            return true;
        }

        String[] files = {
                "/dev/qemu_pipe",
                "/dev/socket/qemud",
                "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace",
                "/system/bin/qemu-props",
                "/dev/socket/genyd",
                "/dev/socket/baseband_genyd"
        };
        for (String file : files) {
            if (new File(file).exists()) {
                return true;
            }
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            return sensor == null;
        }
        return true;
    }

    public static String getUniqueDeviceId(Context context) {
        String utdId = "";
        // 系统信息
        utdId += "35";
        // hashCode % 10 is negative for a negative hash, e.g. -123 % 10 gives -3, so each field
        // adds one digit or a minus sign and a digit.
        utdId += Build.BOARD.hashCode() % 10;
        utdId += Build.BRAND.hashCode() % 10;
        utdId += Build.CPU_ABI.hashCode() % 10;
        utdId += Build.DEVICE.hashCode() % 10;

        utdId += Build.DISPLAY.hashCode() % 10;
        utdId += Build.HOST.hashCode() % 10;

        utdId += Build.ID.hashCode() % 10;
        utdId += Build.MANUFACTURER.hashCode() % 10;
        utdId += Build.MODEL.hashCode() % 10;
        utdId += Build.PRODUCT.hashCode() % 10;
        utdId += Build.TAGS.hashCode() % 10;
        utdId += Build.TYPE.hashCode() % 10;
        utdId += Build.USER.hashCode() % 10;
        // 设备唯一号
        String androidUId = "";
        try {
            androidUId = Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {

        }

        // 如果ANDROID_ID存在
        if (!TextUtils.isEmpty(androidUId) && !TextUtils.equals("unknown", androidUId)
                && !TextUtils.equals("9774d56d682e549c", androidUId)) {
        } else {
            // 获取唯一的device id
            androidUId = createUniqueId(context);
        }

        // Both halves come from int hash codes widened to long, so the UUID's high bits are the
        // hash of the Build digits and its low bits the hash of the ID.
        UUID uuid = new UUID(utdId.hashCode(), androidUId.hashCode());
        return uuid.toString();
    }

    /**
     * Calls the hidden static SystemProperties.get(String) through reflection; the receiver passed
     * to invoke is ignored for a static method. Throws if the class or method cannot be found.
     */
    public static String getSystemProperty(String name) throws Exception {
        Class clazz = Class.forName("android.os.SystemProperties");
        Method getter = clazz.getMethod("get", String.class);
        return (String) getter.invoke(clazz, name);
    }

    /**
     * 获取自定义的设备唯一Id
     * 
     * @return
     */
    private static String createUniqueId(Context context) {
        // Lookup order is SharedPreferences, then the file on external storage, then a new random
        // UUID. A value found only in the file is returned without being copied into preferences,
        // so the next call reads the file again.
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        String deviceId = sp.getString("unique_id", null);
        if (!TextUtils.isEmpty(deviceId)) {

            return deviceId;
        }

        File file = FileUtils.getFile(Environment.getExternalStorageDirectory(), "/nd_tool/device_id");

        if (file.exists()) {
            deviceId = FileUtils.readFile(file);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // A new ID is written to both the file and preferences; commit writes preferences
            // synchronously.
            FileUtils.writeFile(file, deviceId);

            sp.edit().putString("unique_id", deviceId).commit();
        }

        return deviceId;
    }

}
