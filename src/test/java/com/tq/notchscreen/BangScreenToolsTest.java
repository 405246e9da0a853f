/*
 * Tests that on a phone model not handled by any maker-specific code, BangScreenTools reads the
 * notch from an ini file under the resource root. Before each test the model property is
 * overridden and the game is started to its game view, so the first install has copied the
 * resource tree and ini points at the copied notch file. One test rewrites that file and reads
 * through the tools entry point; the other deletes it and asks OtherBangScreen directly.
 */
package com.tq.notchscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.tq.my.MainActivity;
import com.tq.my.MainActivityBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stub.host.GameStart;

/** The notch answer on a device of no listed maker: from ini/notchdevice.ini under the resource root. */
@RunWith(RobolectricTestRunner.class)
public class BangScreenToolsTest {

    private MainActivity game;
    private File ini;

    @Before
    public void runningGame() throws Exception {
        // The model is set before the game starts, so every read of it during start-up and in the
        // tests sees the same value.
        ShadowSystemProperties.override("ro.product.model", "Phone X1");
        game = GameStart.startToMainActivity(true);
        GameStart.waitForGameView(game);
        ini = new File(MainActivityBase.getSDCardResPath(), "ini/notchdevice.ini");
    }

    @Test
    public void listedModelGetsItsNotchFromTheIni() throws Exception {
        assertTrue("the first install copies the ini", ini.exists());
        // Two sections are written, with the other model first, so only the section named like the
        // model can supply these values: left 440, top 0, right 640, bottom 80.
        Files.write(ini.toPath(), "[Other Phone]\nhasNotch=1\nNotchRight=50\n[Phone X1]\nhasNotch=1\nNotchLeft=440\nNotchRight=640\nNotchTop=0\nNotchBottom=80\n".getBytes());
        BangScreenTools tools = BangScreenTools.getBangScreenTools();
        assertEquals("Phone X1", tools.getSystemModel());
        assertTrue(tools.hasBangScreen(game.getWindow()));
        // The four values become a single Rect(left, top, right, bottom).
        assertEquals(Collections.singletonList(new Rect(440, 0, 640, 80)), tools.getBangSize(game.getWindow()));
    }

    @Test
    public void missingIniMeansNoNotch() {
        // The assertion also confirms the file existed before it was deleted.
        assertTrue(ini.delete());
        OtherBangScreen other = new OtherBangScreen();
        assertFalse(other.hasBangScreen(game.getWindow()));
        // Without the file, the answer is no notch and a list holding one empty Rect.
        assertEquals(Collections.singletonList(new Rect()), other.getBangSize(game.getWindow()));
    }
}
