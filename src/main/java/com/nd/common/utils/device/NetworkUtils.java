/*
 * Static helpers that report connectivity state, the Wi-Fi IPv4 address and the device MAC
 * address. The connectivity checks read the active NetworkInfo and return false if the service is
 * missing or any exception occurs. getMac picks one of three private strategies by SDK level:
 * WifiManager below Android 6.0 (M), sysfs address files at exactly M, and NetworkInterface above
 * it. The IP and MAC methods return an empty string on failure instead of throwing.
 */
package com.nd.common.utils.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.nd.common.utils.io.FileUtils;
import com.nd.common.utils.text.StringUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * @描述 手机网络相关信息
 */
public class NetworkUtils
{

    public static boolean isNetworkAvailable(Context context)
    {
        try
        {
            boolean b = false;
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null)
            {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // isAvailable only reports that a network is possible, not that it is connected;
                // isWifi additionally requires isConnected.
                b = (info != null && info.isAvailable());
            }
            return b;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static boolean isWifi(Context context)
    {
        try
        {
            boolean b = false;

            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null)
            {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // True only when the active network is connected and is of Wi-Fi type, so a device
                // on mobile data gives false.
                b = (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
            }

            return b;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static String getMac(Context context)
    {
        String mac = "";
        // For example, SDK 23 (M) reads the sysfs files, while SDK 24 enumerates network
        // interfaces.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            mac = getMacAddressFromWifiManager(context);
        }
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
        {
            mac = getMacAddressFromFile();
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            mac = getMacAddressFromNetworkInterface();
        }
        return mac;
    }

    /**
     * Now only support using WIFI to get IP address
     * 
     * @param context
     * @return
     */
    public static String getClientIp(Context context)
    {
        String ipAddress = "";

        try
        {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // When Wi-Fi is disabled the empty string is returned. Otherwise the IPv4 address
            // comes back from WifiInfo as an int and is converted by StringUtils.intToIp.
            if (wm != null && wm.isWifiEnabled())
            {
                WifiInfo wifiinfo = wm.getConnectionInfo();
                int ip = wifiinfo.getIpAddress();

                ipAddress = StringUtils.intToIp(ip);
            }
        }
        catch (Exception e)
        {

        }
        return ipAddress;
    }

    /**
     * 低于6.0使用该方法获取mac地址
     **/

    private static String getMacAddressFromWifiManager(Context context)
    {
        try
        {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The ACCESS_WIFI_STATE permission is checked before touching WifiInfo; without it the
            // result is "".
            if (PackageManager.PERMISSION_GRANTED != context.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, Process.myPid(), Process.myUid()))
                return "";
            if (wm == null)
            {
                return "";
            }
            WifiInfo winfo = wm.getConnectionInfo();
            return winfo.getMacAddress();
        }
        catch (Throwable e)
        {
            return "";
        }

    }

    /**
     * 6.0：从文件中读取mac信息
     **/
    private static String getMacAddressFromFile()
    {
        // The files are tried in this order, and the first non-empty content, without its line
        // end, wins.
        String[] filePathes = { "/sys/class/net/wlan0/address", "/sys/class/net/eth0/address", "/sys/devices/virtual/net/wlan0/address" };
        for (String filePath : filePathes)
        {
            String macAddress = FileUtils.readFile(filePath).trim();
            if (!TextUtils.isEmpty(macAddress))
            {
                return macAddress;
            }
        }
        return "";
    }

    /**
     * 6.0 以后通过NetworkInterface来取mac信息
     * @return
     */
    private static String getMacAddressFromNetworkInterface()
    {
        try
        {
            for (Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces(); enumeration.hasMoreElements();)
            {
                NetworkInterface nif = enumeration.nextElement();
                // The first interface named wlan0 or eth0 with a hardware address decides the
                // result; one without an address is passed over.
                if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName()))
                {
                    // Interfaces with no hardware address, or an empty one, fall through to the
                    // next interface.
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0)
                    {
                        StringBuilder resBuilder = new StringBuilder();
                        for (byte b : macBytes)
                        {
                            // %02X on a byte prints its unsigned value in two hex digits, so bytes
                            // {0x02, 0xAB} build "02:AB:".
                            resBuilder.append(String.format("%02X:", b));
                        }

                        if (resBuilder.length() > 0)
                        {
                            // Drops the trailing colon, e.g. "02:AB:" becomes "02:AB".
                            resBuilder.deleteCharAt(resBuilder.length() - 1);
                        }
                        // Lowercased with the default locale, so the example yields "02:ab".
                        return resBuilder.toString().toLowerCase(Locale.getDefault());
                    }
                    else
                    {
                        continue;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure, including a SocketException from enumerating interfaces, yields "".
            return "";
        }

        return "";
    }

}
