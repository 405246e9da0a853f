/*
 * Robolectric tests drive the game's start-up from the splash screen through the permission
 * prompt, the update dialog, and resource and native-library copying to the running engine. Each
 * step is checked through the engine log lines its native calls leave behind. GameStart helpers
 * start the activity, answer the permission prompt and idle the loopers. EngineLog.mark takes a
 * position in that log, and waitFor and since look only at text written after it, so each test
 * marks before the action it checks. Static flags on MainActivityBase and the GameServer record
 * are reset before every test because the activity does not reset them.
 */
package com.tq.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.lh.cn.NdlhAPICreatorbase;
import com.tq.base.NativeLibraryLoader;
import com.tq.edit.Cocos2dxEditText;
import com.tq.edit.Cocos2dxGLSurfaceView;
import com.tq.my.baidu.R;
import com.tq.base.PermissionHelper;
import com.tq.base.ResourceCopy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import stub.host.GameStart;
import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clears recorded process kills so wasKilled sees only this test's exit, clears
     * m_bLoadGameSoOK so a true value must come from this run, and sets mbIsNeedReportJavaCrash so
     * the engine test can see it turn false.
     */
    @Before
    public void freshProcess() {
        ShadowProcess.clearKilledProcesses();
        MainActivityBase.m_bLoadGameSoOK = false;
        MainActivityBase.mbIsNeedReportJavaCrash = true;
        GameServer.clear();
    }

    /** Starts the game as the start does, up to the running engine. */
    private static MainActivity runningGame() throws Exception {
        // Passing true grants the permissions. The view must exist before the first frame can be
        // drawn, so the order of these three calls matters.
        MainActivity game = GameStart.startToMainActivity(true);
        GameStart.waitForGameView(game);
        GameStart.drawFirstFrame(game);
        return game;
    }

    /**
     * Returns the engine log line, written after mark, that contains call, as EngineLog.waitFor
     * finds it. Tests use it only to wait, or also read the returned line.
     */
    private static String engineLine(long mark, String call) throws Exception {
        return EngineLog.waitFor(mark, call);
    }

    @Test
    public void splashStartsMainActivityAfterTwoSeconds() throws Exception {
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Advancing the main looper 1900 ms starts nothing, and another 100 ms does, so the splash
        // hands over at 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionsLeadToTheUpdateDialog() throws Exception {
        MainActivity game = GameStart.startToMainActivity(true);
        // With every permission granted, the update dialog is the latest dialog and no
        // missing-permission dialog was ever made.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyUpdateDialog);
        assertEquals(null, game.mMissingPermissionDialog);
        GameStart.waitForGameView(game);
    }

    @Test
    public void deniedPermissionShowsMissingPermissionDialogThatAsksAgain() throws Exception {
        MainActivity game = GameStart.startToMainActivity(false);
        AlertDialog missing = game.mMissingPermissionDialog;
        assertTrue(missing.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyUpdateDialog);

        // The positive button asks for the permissions again. The dialog is closed only once the
        // new answer arrives.
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the dialog stays while the permissions are asked again", missing.isShowing());
        GameStart.answerPermissions(game, true);
        assertFalse(missing.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyUpdateDialog);
        GameStart.waitForGameView(game);
    }

    @Test
    public void storageDenialStillCountsAsGranted() {
        // Only the storage permission is denied here, so the helper reports the request as
        // granted. A denied audio permission on its own gives false.
        assertTrue(PermissionHelper.hasIgnorePermission(
                new String[] {android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertFalse(PermissionHelper.hasIgnorePermission(
                new String[] {android.Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void answeredRequestIsForgotten() throws Exception {
        MainActivity game = GameStart.startToMainActivity(false);
        // The dismissal keeps the missing-permission dialog out of the request made below.
        game.mMissingPermissionDialog.dismiss();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        String[] audio = {android.Manifest.permission.RECORD_AUDIO};
        // A one-element array lets the lambda count its runs while staying effectively final.
        int[] ran = {0};
        PermissionHelper.runOnPermissionGranted(game, () -> ran[0]++, () -> { }, audio);
        // The shadow's last request is the one runOnPermissionGranted just made, so this is its
        // request code.
        int code = shadowOf(game).getLastRequestedPermission().requestCode;
        PermissionHelper.onRequestPermissionsResult(code, audio, granted);
        // The same answer is delivered twice for the same code. After the first answer the helper
        // drops the request, so the second finds nothing to run.
        PermissionHelper.onRequestPermissionsResult(code, audio, granted);
        // Idling first lets any callback posted to the main looper run before the count is read.
        GameStart.idle();
        assertEquals("a second answer to the same request runs nothing", 1, ran[0]);
    }

    @Test
    public void firstInstallCopiesResourcesOnce() throws Exception {
        runningGame();
        File root = new File(MainActivityBase.mStrSDCardResPath);
        assertEquals("[main]\nname=sjmy\n", new String(Files.readAllBytes(new File(root, "ini/game.ini").toPath())));
        assertTrue(new File(root, "script/main.lua").exists());
        // The copy records the resource version and the app install time under the root. A later
        // start compares against these values.
        assertEquals("1000", ResourceCopy.GetDstVersion(root.getPath()));
        assertEquals(ResourceCopy.GetAppInstallTime(), ResourceCopy.GetOldAppInstallTime(root.getPath()));

        // Removing a copied file and starting again shows whether the copy reruns. With the same
        // version and install time it does not, so the file stays gone.
        new File(root, "ini/game.ini").delete();
        long mark = EngineLog.mark();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameStart.answerPermissions(second, true);
        GameStart.waitForGameView(second);
        // Waiting for this later engine call makes the absence check come after the second start
        // has gone on past its start-up work.
        engineLine(mark, "TrySendMsgUserPercentCoversion(22)");
        assertFalse("no second copy", new File(root, "ini/game.ini").exists());
    }

    @Test
    public void tooLittleSpaceShowsExitDialog() throws Exception {
        GameStart.prepareDevice();
        // Registering 100 blocks in total, 100 free and 100 available on the external files
        // directory leaves too little room for the game.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 100, 100, 100);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameStart.answerPermissions(game, true);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.not_enough_space), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's finish and kill can be posted, so the looper is idled before the checks.
        GameStart.idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void downloadedLibraryIsCopiedCheckedAndLoaded() throws Exception {
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "libs/armeabi-v7a/" + MainActivityBase.ENGINE_LIBRARY);
        downloaded.getParentFile().mkdirs();
        // A real built native library is placed where a download would leave it, under
        // libs/armeabi-v7a in the external files directory.
        Files.copy(new File("target/native/libEnvRelay.so").toPath(), downloaded.toPath());
        MainActivity game = runningGame();
        String md5 = NativeLibraryLoader.getFileMD5(downloaded);
        // Matching MD5 values show the downloaded file was copied unchanged both to mLibPath and
        // to the app's private libs directory.
        assertEquals(md5, NativeLibraryLoader.getFileMD5(MainActivityBase.mLibPath + MainActivityBase.ENGINE_LIBRARY));
        assertEquals(md5, NativeLibraryLoader.getFileMD5(new File(game.getDir("libs", 0), MainActivityBase.ENGINE_LIBRARY)));
        assertTrue(MainActivityBase.m_bLoadGameSoOK);

        long mark = EngineLog.mark();
        // The updater's completion call returns true and makes the engine record the libraries'
        // version.
        assertTrue("the updater's call after a download", MyUpdateDialog.downloadLibsOver());
        engineLine(mark, "nativeWriteLibsVersion()");
    }

    @Test
    public void failedLibraryCopyTakesTheRetryPathThenExits() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new File(app.getFilesDir(), "libs").mkdirs();
        // An empty library file in filesDir/libs, plus a directory with a child at the library's
        // name in the private libs directory, mean no file can be written at that name.
        new File(app.getFilesDir(), "libs/" + MainActivityBase.ENGINE_LIBRARY).createNewFile();
        new File(app.getDir("libs", 0), MainActivityBase.ENGINE_LIBRARY + "/blocked").mkdirs();
        retryPathThenExitDialog(GameStart.startToMainActivity(true));
        // After the failed copy, mLibPath points at filesDir/libs.
        assertTrue(new File(MainActivityBase.mLibPath).getPath().equals(new File(app.getFilesDir(), "libs").getPath()));
    }

    @Test
    public void downloadedLibraryThatCannotLoadTakesTheRetryPathThenExits() throws Exception {
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "libs/armeabi-v7a/" + MainActivityBase.ENGINE_LIBRARY);
        downloaded.getParentFile().mkdirs();
        byte[] noLibrary = new byte[4000];
        // Seed 1 gives the same 4000 random bytes on every run. They are not a loadable library.
        new Random(1).nextBytes(noLibrary);
        Files.write(downloaded.toPath(), noLibrary);
        retryPathThenExitDialog(GameStart.startToMainActivity(true));
    }

    /**
     * Polls for up to 10 s, idling and sleeping 20 ms at a time, because the exit dialog shows
     * only after retry work that one idle does not finish. It then checks the dialog's message,
     * that no game view exists, that the library is not marked loaded, and that an error log entry
     * names tryCopyLibsAgainOver.
     */
    private static void retryPathThenExitDialog(MainActivity game) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < deadline) {
            GameStart.idle();
            Thread.sleep(20);
        }
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.resouce_extract_fail), shadowOf(exit).getMessage().toString());
        assertEquals(null, game.mGameView);
        assertFalse(MainActivityBase.m_bLoadGameSoOK);
        GameServicesTest.errorLogWith("tryCopyLibsAgainOver");
    }

    @Test
    public void engineStartsWithDeviceValuesScreenAndPaths() throws Exception {
        long mark = EngineLog.mark();
        MainActivity game = runningGame();
        // The device info handed to the engine carries the GL renderer string that GameStart sets
        // up.
        assertTrue(engineLine(mark, "SetDeviceInfo").contains(GameStart.GL_RENDERER));
        engineLine(mark, "InitEngine");
        String info = null;
        // Several InitSystemInfo lines may appear. Only one split into 14 comma-separated parts is
        // kept, and if more match, the last one wins.
        for (String line : EngineLog.since(mark).split("\n")) {
            if (line.startsWith("engine: InitSystemInfo") && line.split(", ").length == 14) {
                info = line;
            }
        }
        assertTrue(info, info.startsWith("engine: InitSystemInfo(\"1.0\", \"\", \"robolectric\", \"15\""));
        int w = game.getResources().getDisplayMetrics().widthPixels;
        int h = game.getResources().getDisplayMetrics().heightPixels;
        String init = engineLine(mark, "InitEngine");
        // The engine gets the longer display side first whatever the orientation. For example, a
        // 320×470 display gives InitEngine(470, 320, ….
        assertTrue(init, init.startsWith("engine: InitEngine(" + Math.max(w, h) + ", " + Math.min(w, h) + ", "));
        assertTrue(init, init.contains(MainActivityBase.mStrSDCardResPath) && init.contains(MainActivityBase.mStrAppResPath));
        engineLine(mark, "nativeOnInitResult(1)");
        // After the engine reports a successful init, the Java crash-report flag is off.
        assertFalse(MainActivityBase.mbIsNeedReportJavaCrash);
    }

    @Test
    public void touchAndBackKeyReachTheEngine() throws Exception {
        MainActivity game = runningGame();
        long mark = EngineLog.mark();
        // Down, move and up share one down time and are 30 ms apart, like a real drag.
        long now = SystemClock.uptimeMillis();
        game.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        game.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 15, 25, 0));
        game.mGameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 15, 25, 0));
        // Only the start of each call is matched, so any further arguments are left open.
        engineLine(mark, "OnTouchBegin(10, 20");
        engineLine(mark, "OnTouchMove(15, 25");
        engineLine(mark, "OnTouchEnd(15, 25");
        game.mGameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        engineLine(mark, "nativeOnKeyBack()");
    }

    @Test
    public void engineOpensTheEditBoxAndTypedTextReachesTheEngine() throws Exception {
        MainActivity game = runningGame();
        Cocos2dxEditText box = game.mGameView.getCocos2dxEditText();
        long mark = EngineLog.mark();
        // The test passes 100, 200 and 300 as x, y and width, and the asserts below find them in
        // the box's layout.
        Cocos2dxGLSurfaceView.openIMEKeyboard(30, 100, 200, 300, 40, "", 0, "name", 0);
        GameStart.idle();
        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) box.getLayoutParams();
        // Layout positions include the padding, so the text area, not the box's edge, lands at the
        // coordinates given.
        assertEquals(100, at.x + box.getTotalPaddingLeft());
        assertEquals(200, at.y + box.getTotalPaddingTop());
        assertEquals(300, at.width - box.getTotalPaddingLeft() - box.getTotalPaddingRight());
        assertTrue(box.hasFocus());
        assertTrue(shadowOf(game.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        // Typed text reaches the engine with 0. The Done action sends the same text again with 1.
        box.setText("hello");
        engineLine(mark, "nativeInsertText(\"hello\", 0)");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        engineLine(mark, "nativeInsertText(\"hello\", 1)");
    }

    @Test
    public void boxWithoutLimitDropsTheLimitOfTheBoxBefore() throws Exception {
        MainActivity game = runningGame();
        Cocos2dxEditText box = game.mGameView.getCocos2dxEditText();
        // The seventh argument, 5, caps input at five characters, so "abcdefgh" becomes "abcde".
        Cocos2dxGLSurfaceView.openIMEKeyboard(30, 0, 0, 300, 40, "", 5, "", 0);
        GameStart.idle();
        box.setText("abcdefgh");
        assertEquals("abcde", box.getText().toString());

        // Opening again with 0 removes the earlier cap rather than keeping it.
        Cocos2dxGLSurfaceView.openIMEKeyboard(30, 0, 0, 300, 40, "", 0, "", 0);
        GameStart.idle();
        box.setText("abcdefgh");
        assertEquals("abcdefgh", box.getText().toString());

        // With 32 as the last argument, digits are grouped in thousands, so "123456" shows as
        // "123,456".
        Cocos2dxGLSurfaceView.openIMEKeyboard(30, 0, 0, 300, 40, "", 0, "", 32);
        GameStart.idle();
        box.setText("123456");
        assertEquals("123,456", box.getText().toString());
    }

    @Test
    public void sdkMessagesWithoutChannelAndAppStillReachTheEngine() throws Exception {
        runningGame();
        long mark = EngineLog.mark();
        // An init result with an empty message still reaches the engine. The test idles twice
        // before waiting for it.
        NdlhAPICreatorbase.OnInitResult(0, "");
        GameStart.idle();
        GameStart.idle();
        engineLine(mark, "nativeOnInitResult(0)");

        // The SDK passes 999 here, yet the engine line starts with 1 and carries the account name.
        NdlhAPICreatorbase.OnLogin(999, "", "acc9", "name9", "session9", "");
        GameStart.idle();
        assertTrue(engineLine(mark, "nativeOnLogin(1, ").contains("\"acc9\""));
    }

    @Test
    public void sdkLoginChargeAndExitReachTheEngine() throws Exception {
        MainActivity game = runningGame();
        long mark = EngineLog.mark();
        // Login goes through GameServer off the main looper. The loop idles the looper every 20
        // ms, for up to 10 s, until the engine line appears.
        MyNdlhAPI.myLogin(0);
        long deadline = System.currentTimeMillis() + 10000;
        while (!EngineLog.since(mark).contains("nativeOnLogin") && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(engineLine(mark, "nativeOnLogin(1, 1, \"").contains(", \"0\")"));

        // The charge must both reach the engine and post at least one request to the /order path
        // of GameServer.
        MyNdlhAPI.myCharge(0, 6, 1, 1, "custom", "expand", "", "Gold");
        deadline = System.currentTimeMillis() + 10000;
        while (!EngineLog.since(mark).contains("nativeOnRecharge") && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(engineLine(mark, "nativeOnRecharge("));
        assertNotEquals(0, GameServer.received("/order").size());

        // Exit finishes the activity and kills the process. Up to 10 idles are allowed for the
        // posted steps.
        MyNdlhAPI.Exit();
        for (int i = 0; i < 10 && !game.isFinishing(); i++) {
            GameStart.idle();
        }
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
