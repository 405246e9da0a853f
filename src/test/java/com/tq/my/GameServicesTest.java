/*
 * Starts the game before each test, then calls the update-dialog, install, crash, network and
 * voice entry points. Tests check the dialogs and started activities, the calls that reached the
 * engine log, and the requests the test game server received. runningGame resets two static
 * MainActivityBase flags before the start and clears the server's request record after it, so each
 * test sees only its own requests. Engine lines and server requests may arrive later, so both are
 * polled for up to 10 s rather than read once.
 */
package com.tq.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.tq.my.baidu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.security.Permission;
import java.util.Map;

import stub.host.GameStart;
import stub.server.GameServer;

/** The Java entry points the engine calls once the game runs. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * The text arguments of the update dialog calls are byte arrays in this charset.
     */
    private static final Charset GB2312 = Charset.forName("GB2312");

    private MainActivity game;

    @Before
    public void runningGame() throws Exception {
        // Static flags outlive each test: the game library is marked not loaded and Java crash
        // reporting is on before every start.
        MainActivityBase.m_bLoadGameSoOK = false;
        MainActivityBase.mbIsNeedReportJavaCrash = true;
        game = GameStart.startToMainActivity(true);
        GameStart.waitForGameView(game);
        GameStart.drawFirstFrame(game);
        // Cleared after the start, so requests sent while the game came up cannot satisfy a test's
        // search.
        GameServer.clear();
    }

    /** Waits up to 10 s for an error log on the server stand-in that holds text, and returns it. */
    static Map<String, String> errorLogWith(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (GameServer.Request r : GameServer.received("/errorlog")) {
                // A substring match on the log form field, so a caller passes only the part of the
                // message it knows.
                if (r.form().get("log").contains(text)) {
                    return r.form();
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no error log with " + text);
    }

    @Test
    public void confirmDialogAnswersTheUpdaterAndStaysWhileItSaysSo() throws Exception {
        long mark = EngineLog.mark();
        MyUpdateDialog.wndUpdateConfirm(MyUpdateDialog.CONFIRM_CHECK_NET_WORK, MyUpdateDialog.ON_CONFIRM_SPECIAL,
                "网络断开[/0xFF0000]请重试".getBytes(GB2312));
        GameStart.idle();
        GameStart.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence message = shadowOf(confirm).getMessage();
        assertEquals("网络断开请重试", message.toString());
        TextAppearanceSpan[] red = ((Spanned) message).getSpans(0, message.length(), TextAppearanceSpan.class);
        assertEquals(0xFFFF0000, red[0].getTextColor().getDefaultColor());
        // 0xFF0000 becomes the opaque colour 0xFFFF0000, and the red span starts at index 4, after
        // the four characters that precede the tag.
        assertEquals(4, ((Spanned) message).getSpanStart(red[0]));

        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        GameStart.idle();
        EngineLog.waitFor(mark, "nativeOnConfirm(11, 2)");
        assertTrue("the updater answered 0: the dialog stays", confirm.isShowing());

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameStart.idle();
        // The positive click sends 1 in place of 2, and this answer closes the dialog.
        EngineLog.waitFor(mark, "nativeOnConfirm(11, 1)");
        assertFalse(confirm.isShowing());
    }

    @Test
    public void progressTipsAreShownInTheUpdateDialog() {
        MyUpdateDialog.setProgressBarTips("正在下载".getBytes(GB2312));
        GameStart.idle();
        // The GB2312 bytes are decoded into the update dialog's loading-message view.
        TextView tips = MyUpdateDialog.mUpdateDlg.findViewById(R.id.id_tv_loadingmsg);
        assertEquals("正在下载", tips.getText().toString());
    }

    @Test
    public void installAsksForThePermissionThenOpensTheInstaller() throws Exception {
        File apk = new File(MainActivityBase.mStrSDCardResPath, "update.apk");
        // An empty file is enough; the call with an empty path at the end covers a missing APK.
        new FileOutputStream(apk).close();
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        MyUpdateDialog.installApk(apk.getPath());
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        // Without the right to install packages, installApk opens the settings screen for it and
        // waits for a result.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // Granting the right and returning RESULT_OK makes the activity go on to open the
        // installer.
        shadowOf(game).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's file provider as a content URI under download/, not
        // as a file path.
        assertEquals("content://com.tq.my.baidu.fileprovider/download/update.apk", install.getData().toString());

        // Drains the queue of started activities so the next check sees only what the empty path
        // starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the screens started so far
        }
        MyUpdateDialog.installApk("");
        assertNull("no installer for a missing APK", shadowOf(game).getNextStartedActivity());
        // An empty path opens nothing and is reported to the server as an error log instead.
        errorLogWith("installApk no file:");
    }

    @Test
    public void errorLogCarriesDeviceAndServer() throws Exception {
        MyUpdateDialog.setServerName("s1", 7);
        // The & and + in the message test the form encoding: the server must decode the log field
        // back to this exact text.
        MyUpdateDialog.sendErrorLogToHttp("download http://a/b?x=1&y=2+3 failed");
        Map<String, String> log = errorLogWith("download http://a/b?x=1&y=2+3 failed");
        // The model is the one Robolectric reports; server and serverid come from setServerName
        // just above.
        assertEquals("robolectric", log.get("model"));
        assertEquals("s1", log.get("server"));
        assertEquals("7", log.get("serverid"));
    }

    @Test
    public void updaterQueriesAnswerFromTheDevice() throws Exception {
        // The free space must equal the megabytes GameStart gave the device.
        assertEquals(GameStart.DEVICE_FREE_MB, MyUpdateDialog.getResDirFreeSpace());
        assertTrue(MyUpdateDialog.isNetworkConnected());
        // The header text returned from the test server must include a Date line.
        assertTrue(MyUpdateDialog.getHttpDataHead(GameServer.url() + "/errorlog").contains("Date: "));
        MyUpdateDialog.openWebpage("http://game.example/notice");
        assertEquals("http://game.example/notice", shadowOf(game).getNextStartedActivity().getDataString());
        MyUpdateDialog.exitGame();
        assertTrue(game.isFinishing());
        // exitGame finishes the activity and kills the process, which Robolectric only records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void javaCrashWritesItsLogAndReportsItBeforeTheEngineRuns() throws Exception {
        MainActivityBase.mbIsNeedReportJavaCrash = true;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Starting the game made ExceptionHandler the default handler for uncaught exceptions.
        assertTrue(handler instanceof ExceptionHandler);
        SecurityManager none = System.getSecurityManager();
        // The handler ends by exiting with status 1; this checkExit turns the exit into a
        // SecurityException the test catches, and the empty checkPermission allows everything
        // else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken state"));
            throw new AssertionError("the process goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            // The earlier security manager is put back even if the handler does not exit.
            System.setSecurityManager(none);
        }
        // The handler wrote a file named crash-... into the debug folder under the SD card
        // resource path, holding device fields such as MODEL and the exception text.
        File[] logs = new File(MainActivityBase.mStrSDCardResPath, "debug").listFiles((dir, name) -> name.startsWith("crash-"));
        String log = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("MODEL=robolectric") && log.contains("java.lang.IllegalStateException: broken state"));
        // The same crash also goes to the server, with the exception text after "java crash".
        errorLogWith("java crash java.lang.IllegalStateException: broken state");
    }

    @Test
    public void networkChangeReachesTheEngine() throws Exception {
        long mark = EngineLog.mark();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameStart.idle();
        // The connected Wi-Fi network must reach the engine as nativeOnNetWorkChange with 10.
        EngineLog.waitFor(mark, "nativeOnNetWorkChange(10)");
    }

    @Test
    public void voiceMessageTextReachesTheEngine() throws Exception {
        File amr = new File(MainActivityBase.mStrSDCardResPath, "voice.amr");
        try (FileOutputStream out = new FileOutputStream(amr)) {
            out.write("#!AMR\n".getBytes());
            // The AMR header then 1600 zero bytes, 50 blocks of 32, for which the text "1.00 s" is
            // expected.
            out.write(new byte[50 * 32]);
        }
        long mark = EngineLog.mark();
        MainActivity.audioToText(amr.getPath(), "appid");
        GameStart.idle();
        String line = EngineLog.waitFor(mark, "OnInputString(");
        // The engine gets JSON with Path and Text; its slashes are escaped as \/, so the expected
        // path is escaped the same way.
        assertTrue(line, line.contains("\"Path\":\"" + amr.getPath().replace("/", "\\/") + "\"") && line.contains("\"Text\":\"1.00 s\""));

        mark = EngineLog.mark();
        MainActivity.audioToText(amr.getPath() + ".gone", "appid");
        GameStart.idle();
        // A missing file still reaches the engine, with an empty Text.
        assertTrue("a missing file gives no text", EngineLog.waitFor(mark, "OnInputString(").contains("\"Text\":\"\""));
    }
}
