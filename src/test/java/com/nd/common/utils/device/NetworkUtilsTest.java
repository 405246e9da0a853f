/*
 * Checks the network helpers against Robolectric's shadowed connectivity and Wi-Fi managers:
 * whether a network is up, whether it is Wi-Fi, and the Wi-Fi address as dotted text.
 */
package com.nd.common.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Replaces the active network with a connected, available one of the given type with subtype
     * 0; later calls see only the latest one.
     */
    private void connect(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiOnlyWhenTheActiveNetworkIsWifi() {
        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        // A connected mobile network counts as available but not as Wi-Fi.
        assertFalse(NetworkUtils.isWifi(context));
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkUtils.isWifi(context));
    }

    @Test
    public void clientIpIsTheWifiAddressInDottedForm() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 3, 9}));
        assertEquals("127.0.3.9", NetworkUtils.getClientIp(context));
        wifi.setWifiEnabled(false);
        // With Wi-Fi off the helper gives an empty string, not an address.
        assertEquals("", NetworkUtils.getClientIp(context));
    }
}
