/*
 * The start: stands in for Android launching the game on a device. Under Robolectric it launches
 * LoadActivity as the launcher does, answers the permission requests as a user would, lets the
 * looper run, and does the GL driver's part (Robolectric runs no GL thread): it calls the game's
 * renderer with a GL10 stand-in. It prints the screens shown; the engine stand-in prints its own
 * lines ("engine: ..."). Run it with: mvn -B test -Dtest=GameStart
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tq.my.LoadActivity;
import com.tq.my.MainActivity;
import com.tq.my.MainActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /** Free space the device reports, in MB. */
    public static final long DEVICE_FREE_MB = 4096;

    /** The renderer name the GL10 stand-in reports. */
    public static final String GL_RENDERER = "GL stand-in";

    @Test
    public void start() throws Exception {
        MainActivity game = startToMainActivity(true);
        waitForGameView(game);
        say("screen: game view " + game.mGameView.getClass().getSimpleName());
        drawFirstFrame(game);
        say("running: engine loaded=" + MainActivityBase.m_bLoadGameSoOK);
    }

    /** The device: the servers it reaches and its free storage. */
    public static void prepareDevice() throws Exception {
        String server = GameServer.start();
        System.setProperty(MainActivityBase.ERROR_LOG_URL_SETTING, server + "/errorlog");
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        int blocks = (int) (DEVICE_FREE_MB * 1024 * 1024 / 4096);
        ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
    }

    /** Launches the splash, waits its 2 s, follows it to MainActivity, and answers the permissions. */
    public static MainActivity startToMainActivity(boolean grant) throws Exception {
        prepareDevice();
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        say("screen: " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        say("screen: " + game.getClass().getSimpleName());
        answerPermissions(game, grant);
        return game;
    }

    /**
     * Answers each permission request the game makes, as a user would: the system's permission
     * screen returns its result to the activity.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        idle();
        ShadowActivity.PermissionsRequest answered = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            say("user: " + (grant ? "allows " : "denies ") + Arrays.toString(request.requestedPermissions));
            Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, answer);
            idle();
        }
    }

    /** Runs the UI thread until the updater is done and the game view is up (the copy and the updater run on their own threads). */
    public static void waitForGameView(MainActivity game) throws InterruptedException {
        Dialog shown = null;
        long deadline = System.currentTimeMillis() + 30000;
        while (game.mGameView == null && System.currentTimeMillis() < deadline) {
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != shown) {
                shown = latest;
                say("screen: " + latest.getClass().getSimpleName());
            }
            Thread.sleep(20);
        }
    }

    /** The GL driver's part: surface created and sized, one frame drawn. */
    public static void drawFirstFrame(MainActivity game) {
        GL10 gl = gl10();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        game.mGameRender.onSurfaceCreated(gl, null);
        game.mGameRender.onSurfaceChanged(gl, width, height);
        game.mGameRender.onDrawFrame(gl);
        idle();
    }

    /** A GL10 whose glGetString names the stand-in and whose other calls do nothing. */
    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? GL_RENDERER : null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
