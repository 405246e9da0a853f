/*
 * Checks two identity calls that answer through callbacks: the union device id when there is no
 * IMEI or OAID, and the OAID request without its SDK. Each callback stores into a small array, and
 * the asserts right after each call need the callback to have run before the call returned.
 */
package com.nd.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NdDeviceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unionDeviceIdWithoutImeiOrOaidIsMd5OfLowerCaseAndroidId() throws Exception {
        // getAndroidId reads it through Settings.System, which on a device hands android_id on to
        // Settings.Secure; Robolectric keeps the two stores apart, so it is put in System here.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9F3A77C0DE");
        final String[] id = new String[1];
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String deviceId) {
                id[0] = deviceId;
            }
        });
        // The expected id is the MD5 of the lower-cased Android ID as 32 hex digits; %032x pads
        // the leading zeros that BigInteger's value alone would drop.
        byte[] digest = MessageDigest.getInstance("MD5").digest("9f3a77c0de".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), id[0]);
    }

    @Test
    public void oaidWithoutTheSdkReportsFailure() {
        final String[] answer = new String[2];
        NdDeviceUtils.getOaid(context, new OAIDProxyInvoke.InvokeCallback() {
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
        // Only onFailed may fire, and its message must name the SDK class that is missing from the
        // classpath.
        assertTrue(answer[1], answer[1].contains("com.bun.miitmdid.core.JLibrary"));
    }
}
