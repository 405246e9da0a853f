/*
 * Robolectric tests for how PhoneUtils reads device identifiers. They cover IMEI, IMSI and device
 * id from a shadowed TelephonyManager, with the Wi-Fi MAC as the fallback; a UUID built from the
 * Android id or an installation id; the OAID lookup when its SDK class is absent; and the union id
 * reported through UnionIdProxyInvoke. setUp seeds the telephony and Wi-Fi shadows before each
 * test, and tests then turn off the read-phone-state permission to reach the fallback paths.
 * Callbacks write into one-element arrays that are read right after the call returns.
 */
package com.lh.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nd.device.DeviceCallback;
import com.nd.device.OAIDProxyInvoke;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so a test can revoke the read-phone-state permission after setUp has seeded
     * the ids.
     */
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("86012345678901A");
        telephony.setSubscriberId("460001234567890");
        // This MAC is the connection info that getDeviceId returns once the IMEI can no longer be
        // read.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:50:46:11:22:33");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @Test
    public void telephonyIdsNeedReadPhoneStateAndDeviceIdFallsBackToTheMac() {
        assertEquals("86012345678901A", PhoneUtils.getImei(context));
        assertEquals("86012345678901A", PhoneUtils.getDeviceId(context));
        assertEquals("460001234567890", PhoneUtils.getImsi(context));

        // Without the permission, IMEI and IMSI come back as empty strings rather than null, and
        // the device id switches to the MAC.
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", PhoneUtils.getImei(context));
        assertEquals("", PhoneUtils.getImsi(context));
        assertEquals("a4:50:46:11:22:33", PhoneUtils.getDeviceId(context));
    }

    @Test
    public void uuidRestsOnTheAndroidIdElseTheInstallationId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        UUID uuid = UUID.fromString(PhoneUtils.getUUID(context));
        // The low 64 bits of the UUID are the String hashCode of the Android id.
        assertEquals("5f1e2d3c4b5a6978".hashCode(), uuid.getLeastSignificantBits());

        // The emulators' shared Android id counts as none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UUID fallback = UUID.fromString(PhoneUtils.getUUID(context));
        assertEquals(InstallationID.id(context).hashCode(), fallback.getLeastSignificantBits());
        // The high bits match across both cases, so they do not depend on which id fed the low
        // bits.
        assertEquals(uuid.getMostSignificantBits(), fallback.getMostSignificantBits());
        // A second call returns the same string, so the fallback value is stable.
        assertEquals(fallback.toString(), PhoneUtils.getUUID(context));
    }

    @Test
    public void oaidWithoutTheSdkReportsFailure() {
        // Slot 0 takes a success value and slot 1 a failure message, so the test can tell which
        // callback fired.
        final String[] answer = new String[2];
        PhoneUtils.getDeviceOAID(context, new OAIDProxyInvoke.InvokeCallback() {
            @Override
            public void onSuccess(String oaid) {
                answer[0] = oaid;
            }

            @Override
            public void onFailed(String errString) {
                answer[1] = errString;
            }
        });
        assertNull(answer[0]);
        // The failure text is "init oaid err:" followed by the name of the missing class.
        assertTrue(answer[1], answer[1].startsWith("init oaid err:com.bun.miitmdid.core.JLibrary"));
    }

    @Test
    public void unionDeviceIdIsMd5OfTheImeiElseFailsWithNoIdAtAll() throws Exception {
        // The expected value is the MD5 of the IMEI with its trailing 'A' lowercased, as 32 hex
        // digits; %032x keeps leading zeros that BigInteger would drop.
        byte[] digest = MessageDigest.getInstance("MD5").digest("86012345678901a".getBytes(StandardCharsets.UTF_8));
        assertEquals("ok:" + String.format("%032x", new BigInteger(1, digest)), unionDeviceId());

        // No IMEI, no OAID SDK and no Android id.
        telephony.setReadPhoneStatePermission(false);
        // The failure is reported through onFailed with the message "unionId is empty", not as a
        // success with an empty id.
        assertEquals("failed:unionId is empty", unionDeviceId());
    }

    @Test
    public void unionIdCallbackProxyAnswersObjectMethodsWithoutReporting() {
        final String[] answer = new String[1];
        // Dynamic proxy over DeviceCallback whose every call goes to UnionIdProxyInvoke.
        DeviceCallback proxy = (DeviceCallback) Proxy.newProxyInstance(DeviceCallback.class.getClassLoader(),
                new Class<?>[]{DeviceCallback.class}, new UnionIdProxyInvoke(record(answer)));
        Set<DeviceCallback> callbacks = new HashSet<>();
        // HashSet add and contains call hashCode and equals on the proxy, so the handler must
        // answer these consistently without treating them as a result.
        callbacks.add(proxy);
        assertTrue(callbacks.contains(proxy));
        proxy.toString();
        // toString also leaves the callback silent.
        assertNull(answer[0]);
        // Only onResult is forwarded, and it arrives as a success carrying the given id.
        proxy.onResult("u1");
        assertEquals("ok:u1", answer[0]);
    }

    private String unionDeviceId() {
        final String[] answer = new String[1];
        PhoneUtils.getUnionDeviceId(context, record(answer));
        return answer[0];
    }

    /** A callback that puts "ok:" or "failed:" and its text into answer[0]. */
    private static UnionIdProxyInvoke.InvokeCallback record(final String[] answer) {
        return new UnionIdProxyInvoke.InvokeCallback() {
            @Override
            public void onSuccess(String unionId) {
                answer[0] = "ok:" + unionId;
            }

            @Override
            public void onFailed(String errMsg) {
                answer[0] = "failed:" + errMsg;
            }
        };
    }
}
