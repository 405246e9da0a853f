package com.nd.analytics.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NDSharedPreferencesTest {

    @Test
    public void valuesRoundTripAndMissingKeysGiveTheirDefaults() {
        NDSharedPreferences preferences = NDSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.putBoolean(NDSharedPreferences.KEY_FIRST_OPEN, true);
        preferences.putLong(NDSharedPreferences.KEY_LAST_TIME, 1234567890123L);
        preferences.putString("name", "value");
        preferences.putInt("count", 7);
        assertTrue(preferences.getBoolean(NDSharedPreferences.KEY_FIRST_OPEN));
        assertEquals(1234567890123L, preferences.getLong(NDSharedPreferences.KEY_LAST_TIME, 0));
        assertEquals("value", preferences.getString("name"));
        assertEquals(7, preferences.getInt("count"));
        assertEquals("fallback", preferences.getString("absent", "fallback"));
        assertEquals(-1, preferences.getInt("absent", -1));
    }
}
