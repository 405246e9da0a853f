/*
 * Checks that getFile creates the missing parent folders but not the file itself, and that
 * writeFile and readFile, by path or by File, return the text written, including multi-byte
 * characters.
 */
package com.nd.common.utils.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getFileMakesTheFoldersAndTheTextRoundTrips() {
        File file = FileUtils.getFile(context.getFilesDir(), "a/b/note.txt");
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(file.exists());
        String text = "line one\n" + "\u6570\u636e".repeat(40) + "\nend";
        FileUtils.writeFile(file.getPath(), text);
        assertEquals(text, FileUtils.readFile(file.getPath()));
        // A shorter text written over the longer one must read back alone, so a write replaces the
        // whole content.
        FileUtils.writeFile(file, "short");
        assertEquals("short", FileUtils.readFile(file));
        // A file that does not exist reads as an empty string.
        assertEquals("", FileUtils.readFile(new File(context.getFilesDir(), "missing")));
    }
}
