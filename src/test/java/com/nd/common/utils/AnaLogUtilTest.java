/*
 * Checks that AnaLogUtil appends lines to nd_analy_log.txt in the app's external files directory
 * only while its static writeFile flag is on. Each line holds the time, level and message.
 */
package com.nd.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nd.common.utils.io.FileUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnaLogUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The flag is static, so it is reset so that later tests don't write the log file.
        AnaLogUtil.writeFile = false;
    }

    @Test
    public void fileLogKeepsEachLineWithItsLevelOnlyWhenSwitchedOn() {
        // Logged while the flag is still off, so it must not appear in the file.
        AnaLogUtil.d(context, "Tag", "not written");
        AnaLogUtil.writeFile = true;
        AnaLogUtil.d(context, "Tag", "first");
        AnaLogUtil.e(context, "Tag", "second");
        File log = new File(context.getExternalFilesDir(null), "nd_analy_log.txt");
        assertTrue(log.isFile());
        String[] lines = FileUtils.readFile(log).split("\n");
        assertEquals(2, lines.length);
        // Each line is the time as hh:mm:ss, the level and the message; the tag is not written to
        // the file.
        assertTrue(lines[0], lines[0].matches("\\d\\d:\\d\\d:\\d\\d:DEBUG:first"));
        assertTrue(lines[1], lines[1].endsWith(":ERROR:second"));
    }
}
