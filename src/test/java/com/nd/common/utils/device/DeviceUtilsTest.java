/*
 * Checks three device helpers under Robolectric: the unique id derived from the secure Android ID,
 * the screen resolution text and the emulator check. Each is read only after the test changes the
 * shadowed setting, display size or sensor list it depends on.
 */
package com.nd.common.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uniqueIdIsStableAndFollowsTheAndroidId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        String id = DeviceUtils.getUniqueDeviceId(context);
        // Parsing the id as a UUID and printing it back must give the same text, so the helper
        // returns a canonical lower-case, hyphenated UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, DeviceUtils.getUniqueDeviceId(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5678ef01");
        // A new Android ID must give a new id, so the first result is not kept once the setting
        // changes.
        assertNotEquals(id, DeviceUtils.getUniqueDeviceId(context));
    }

    @Test
    public void uniqueIdWithoutAndroidIdIsKept() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With the Android ID set to null, two calls must still return the same id.
        assertEquals(DeviceUtils.getUniqueDeviceId(context), DeviceUtils.getUniqueDeviceId(context));
    }

    @Test
    public void resolutionPutsTheShorterSideFirst() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(1920);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(1080);
        // A 1920 by 1080 display gives "1080*1920": the smaller side comes first, joined by an
        // asterisk.
        assertEquals("1080*1920", DeviceUtils.getScreenResolution(context));
    }

    @Test
    public void deviceWithALightSensorIsNoEmulator() {
        // Robolectric's sensor manager lists no light sensor at first, which the helper takes as
        // an emulator; adding one turns the answer to false.
        assertTrue(DeviceUtils.isEmulator(context));
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(DeviceUtils.isEmulator(context));
    }
}
