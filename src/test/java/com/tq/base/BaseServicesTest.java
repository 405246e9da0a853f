/*
 * Each test builds one edge input, an empty content provider, a zero-filled library file or a
 * small zip archive, and checks that the service still gives a plain answer. The unzip test first
 * starts the whole game through GameStart and waits for its view.
 */
package com.tq.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tq.my.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.host.GameStart;

/** The device queries, the library load and the resource retry, called as their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class BaseServicesTest {

    /** An app store that did not install this app: its provider answers with no row. */
    public static class StoreWithoutThisApp extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Column names only and no row, so every query finds the provider but no data.
            return new MatrixCursor(new String[] {"referrer", "clickTime", "installTime"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void deviceQueriesWithoutAnAnswerGiveEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the empty provider under the authority the channel lookup queries; with no row
        // the lookup must give an empty string.
        Robolectric.setupContentProvider(StoreWithoutThisApp.class, "com.huawei.appmarket.commondata");
        assertEquals("no row, no channel", "", new DeviceInfo(null).getHuaweiChannelID(app));

        new DeviceData(app);
        // DeviceData is built first, then the DeviceInfo singleton is cleared, so getDeviceImei
        // runs with no instance and must give an empty string rather than fail.
        DeviceInfo.mInstance = null;
        assertEquals("before any DeviceInfo", "", DeviceInfo.getDeviceImei());
    }

    @Test
    public void libraryThatCannotLoadGivesFalse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File downloaded = new File(app.getExternalFilesDir(null), "libbroken.so");
        // 4000 zero bytes under a .so name make a file that is not a loadable library, so
        // loadLibrary must return false rather than throw.
        Files.write(downloaded.toPath(), new byte[4000]);
        assertFalse(NativeLibraryLoader.loadLibrary(app, downloaded.getParent(), downloaded.getName()));
    }

    @Test
    public void retriedFileGetsItsOwnEntry() throws Exception {
        MainActivity game = GameStart.startToMainActivity(true);
        GameStart.waitForGameView(game);
        File apk = new File(game.getCacheDir(), "res.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Both names end in "a.png" and "ba.png" comes first; each entry holds its own name,
            // so the bytes read back show which entry was unpacked.
            for (String name : new String[] {"ba.png", "a.png"}) {
                zip.putNextEntry(new ZipEntry("assets/ui/" + name));
                zip.write(name.getBytes());
            }
        }
        File dst = new File(game.getCacheDir(), "res");
        File retried = new File(dst, "ui/a.png");
        // The selected file dst/ui/a.png is matched with entry assets/ui/a.png, so the entry's
        // assets/ folder maps onto dst.
        assertTrue(ResourceCopy.upZipSelectedFile(apk.getPath(), dst.getPath(), Arrays.asList(retried.getAbsolutePath())));
        assertEquals("a.png", new String(Files.readAllBytes(retried.toPath())));
    }
}
