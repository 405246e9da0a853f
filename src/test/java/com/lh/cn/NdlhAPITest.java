/*
 * Drives NdlhAPI end to end under Robolectric. setUp starts GameServer and initialises the API
 * with a callback that appends each result to events; the tests then trigger logins, charges and
 * SendMessage calls and wait for matching entries. The SDK and the server answer asynchronously,
 * so waitFor, waitForDialog and waitForToast drain the main looper and sleep 10 ms over and over,
 * failing after 10 s. BDGameSDK's static fields nextLoginResult and paid steer the SDK's answers,
 * and tearDown resets paid and points lh.domain back at GameServer because some tests change them.
 */
package com.lh.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.gamesdk.BDGameSDK;
import com.lh.cn.r.SdkR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stub.server.GameServer;

/**
 * The channel SDK's jobs through NdlhAPI, called as com.tq.my.MyNdlhAPI calls it, against the
 * channel SDK stand-in and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NdlhAPITest {

    /**
     * Filled through the callback; tests clear it before the step they check, because waitFor
     * returns the first match.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /** Records each result; a failed login and logout 1 log in again, as MyNdlhAPI does. */
    private final NdlhAPI.CallBack callBack = new NdlhAPI.CallBack() {
        @Override
        public void OnInitResult(int code, String message) {
            events.add("init " + code + " " + message);
        }

        @Override
        public void OnLogin(int code, String message, String userId, String nickName, String token, String extenInfo) {
            events.add("login " + code + " " + userId + " " + nickName + " " + token + " " + extenInfo);
            // Any code other than 1 starts a new login, so a failed login is followed by the
            // "login 1" the tests wait for.
            if (code != 1) {
                NdlhAPI.Login();
            }
        }

        @Override
        public void OnLogout(int code, String message) {
            events.add("logout " + code);
            // Only code 1 logs in again from here; after the float view's code 2, the new login
            // arrives without this call.
            if (code == 1) {
                NdlhAPI.Login();
            }
        }

        @Override
        public void OnExit(int code, String message) {
            events.add("exit " + code + " " + message);
        }

        @Override
        public void OnRecharge(int code, String message) {
            events.add("recharge " + code + " " + message);
        }

        @Override
        public void OnExtraData(int type, String message) {
            events.add("extra " + type + " " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Started before InitAPI, so the server is already up when init runs.
        GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NdlhAPI.InitAPI(activity, callBack);
        // Idling delivers the init result, so events already holds the init entry when each test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BDGameSDK.paid = false;
        // Restores the domain for the next test after the unreachable-server and empty-domain
        // tests change it.
        System.setProperty("lh.domain", GameServer.url());
    }

    @Test
    public void initReportsPlatformIdAndAppId() {
        // The init message "1 0" is read as platform id 1 and app id 0.
        assertEquals("[init 1 1 0]", events.toString());
    }

    @Test
    public void loginReportsTheAccountAfterTheRealNameCheck() {
        String login = login();
        String uid = BDGameSDK.getLoginUid();
        assertEquals("login 1 " + uid + " null " + BDGameSDK.getLoginAccessToken() + " 1", login);
        // The real-name result (type 1000, value 2) is reported right before the login.
        assertEquals("extra 1000 2", events.get(events.indexOf(login) - 1));
        List<GameServer.Request> checks = GameServer.received("/simple/interface/packet");
        // The last request to the packet endpoint must be the verification for this account.
        assertTrue(checks.get(checks.size() - 1).text().contains("Act=verified&PlatformId=1&AppId=0&AccountId=" + uid));
    }

    @Test
    public void cancelledLoginReportsNothingAndFailedLoginLogsInAgain() {
        login();
        events.clear();
        // Logging in while logged in logs out first; the logout's new login meets the cancelled
        // result -20, which reports nothing, so the list holds only the logout.
        BDGameSDK.nextLoginResult = -20;
        myLogin(0);
        waitFor("logout 1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logout 1]", events.toString());

        events.clear();
        // With -21 the failed login is reported as code 0 with four empty fields, and the
        // callback's retry then succeeds.
        BDGameSDK.nextLoginResult = -21;
        myLogin(0);
        String login = waitFor("login 1");
        assertEquals("login 0    ", events.get(0));
        // Only the part before the nickname is compared.
        assertEquals("login 1 " + BDGameSDK.getLoginUid(), login.substring(0, login.indexOf(" null")));
    }

    @Test
    public void logoutAndSwitchAccountLogInAgain() {
        login();
        events.clear();
        String before = BDGameSDK.getLoginUid();
        // Logout reports code 1, and the callback's login then brings a different account.
        NdlhAPI.Logout();
        waitFor("login 1");
        assertEquals("logout 1", events.get(0));
        String afterLogout = BDGameSDK.getLoginUid();
        assertFalse(afterLogout.equals(before));

        events.clear();
        // LoginType 1, the switch, also goes through a code 1 logout and ends with a new account.
        myLogin(1);
        waitFor("login 1");
        assertEquals("logout 1", events.get(0));
        String afterSwitch = BDGameSDK.getLoginUid();
        assertFalse(afterSwitch.equals(afterLogout));

        events.clear();
        // A switch from the float view is reported as logout 2 at once; the new login comes only
        // after the looper runs another 500 ms.
        BDGameSDK.switchAccountInFloatView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logout 2]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(waitFor("login 1").startsWith("login 1 " + BDGameSDK.getLoginUid() + " "));
        assertFalse(BDGameSDK.getLoginUid().equals(afterSwitch));
    }

    @Test
    public void chargeGetsAnOrderThenReportsTheSdkAnswer() {
        login();
        GameServer.clear();
        // MyNdlhAPI.myCharge(1, 6, 2, 3, "cd", "role7", "p1", "gems") with coin name "coin", description "desc"
        NdlhAPI.Charge(1200, "coin", 2, "p1", "gems", "desc", 3, "role7", "cd");
        // With paid false the SDK answers with a failure, yet the order request to the server is
        // made first.
        assertEquals("recharge 0 fail", waitFor("recharge"));
        String order = GameServer.received("/order").get(0).text();
        // The amount 1200 goes out as TotalRmbCent, and the other arguments appear in the form
        // body unchanged.
        assertEquals("PlatformId=1&AppId=0&AccountId=" + BDGameSDK.getLoginUid() + "&RoleId=role7&GameServerId=3"
                + "&TotalRmbCent=1200&Count=2&ProductId=p1&ProductName=gems&ProductDesc=desc&CustomData=cd", order);

        events.clear();
        BDGameSDK.paid = true;
        NdlhAPI.Charge(1200, "coin", 2, "p1", "gems", "desc", 3, "role7", "cd");
        assertEquals("recharge 1 success", waitFor("recharge"));
    }

    @Test
    public void chargeFailsWhenTheGameServerIsUnreachable() throws Exception {
        // Port 0 picks a free port, and the try-with-resources closes the socket, so connections
        // to that port are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("lh.domain", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Initialised again, so NdlhAPI uses the new domain.
        NdlhAPI.InitAPI(activity, callBack);
        login();
        NdlhAPI.Charge(1200, "coin", 2, "p1", "gems", "desc", 3, "role7", "cd");
        assertEquals("recharge 0 GetOrder failed!", waitFor("recharge"));
    }

    @Test
    public void emptyDomainGivesNoInit() {
        events.clear();
        System.setProperty("lh.domain", "");
        NdlhAPI.InitAPI(activity, callBack);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty domain stops InitAPI before any callback.
        assertEquals("[]", events.toString());
    }

    @Test
    public void exitReportsOnExit() {
        NdlhAPI.Exit();
        assertEquals("exit 1 success", waitFor("exit"));
    }

    @Test
    public void realNameQueryGivesTheVerifiedState() {
        login();
        events.clear();
        NdlhAPI.SendMessage("MSG_ID_VERIFY_ID_CARD", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[extra 1000 2]", events.toString());
    }

    @Test
    public void bindCheckOpensTheBindDialogWhichBindsAndCloses() {
        login();
        NdlhAPI.SendMessage("MSG_ID_CHECK_NEED_BIND", "");
        Dialog dialog = waitForDialog();
        // The exit message closes the open bind dialog.
        NdlhAPI.SendMessage("MSG_ID_EXIT_ACCOUNT_BIND", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        NdlhAPI.SendMessage("MSG_ID_CHECK_NEED_BIND", "");
        dialog = waitForDialog();
        ((EditText) dialog.findViewById(SdkR.id("id", "nd_bind_account"))).setText("game42");
        // Without a verification code, confirming only shows a toast and the dialog stays open.
        dialog.findViewById(SdkR.id("id", "nd_bind_confirm")).performClick();
        waitForToast();
        assertEquals("account and verification needed", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(SdkR.id("id", "nd_bind_verification"))).setText("1234");
        dialog.findViewById(SdkR.id("id", "nd_bind_confirm")).performClick();
        waitForToast();
        assertEquals("account bound", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        NdlhAPI.SendMessage("MSG_ID_CHECK_NEED_BIND", "");
        waitForToast();
        assertEquals("account already bound", ShadowToast.getTextOfLatestToast());
        // Once the account is bound, the check only shows a toast; the latest dialog is still the
        // earlier one.
        assertSame("no second bind dialog", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void phoneBindingCheckGivesTheServersAnswer() throws Exception {
        login();
        events.clear();
        NdlhAPI.SendMessage("MSG_ID_CHECK_NEED_BIND_MOBILE_THIRD_PLATFORM", "");
        // substring(10) removes the 10 characters of "extra 110 ", leaving the JSON message.
        JSONObject check = new JSONObject(waitFor("extra 110 ").substring(10));
        assertEquals("1", check.getString("code"));
        assertEquals("0", check.getString("isbind"));

        NdlhAPI.SendMessage("MSG_ID_OPEN_BIND_MOBILE_THIRD_PLATFORM", "");
        Dialog dialog = waitForDialog();
        ((EditText) dialog.findViewById(SdkR.id("id", "nd_bind_phone"))).setText("13800138000");
        dialog.findViewById(SdkR.id("id", "nd_bind_confirm")).performClick();
        JSONObject bind = new JSONObject(waitFor("extra 111 ").substring(10));
        assertEquals("1", bind.getString("code"));
        assertFalse(dialog.isShowing());

        events.clear();
        NdlhAPI.SendMessage("MSG_ID_CHECK_NEED_BIND_MOBILE_THIRD_PLATFORM", "");
        check = new JSONObject(waitFor("extra 110 ").substring(10));
        assertEquals("1", check.getString("isbind"));
        assertEquals("13800138000", check.getString("number"));
        // The server records the current date as the bind date.
        assertEquals(LocalDate.now().toString(), check.getString("bindDate"));
    }

    @Test
    public void promoterBindingIsKeptByTheServer() throws Exception {
        login();
        events.clear();
        NdlhAPI.SendMessage("MSG_ID_IS_BIND_EXTENSION_ACCOUNT", "");
        assertEquals(0, new JSONObject(waitFor("extra 113 ").substring(10)).getInt("result"));

        NdlhAPI.SendMessage("MSG_ID_OPEN_BIND_EXTENSION_ACCOUNT", "");
        AlertDialog dialog = (AlertDialog) waitForDialog();
        // The promoter dialog's custom view is itself the EditText.
        EditText promoter = (EditText) shadowOf(dialog).getView();
        promoter.setText("promoter9");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, new JSONObject(waitFor("extra 112 ").substring(10)).getInt("result"));

        events.clear();
        NdlhAPI.SendMessage("MSG_ID_IS_BIND_EXTENSION_ACCOUNT", "");
        assertEquals("promoter9", new JSONObject(waitFor("extra 113 ").substring(10)).getString("data"));
    }

    @Test
    public void dynamicClassDoesNothingWithoutItsClass() {
        NdDynamicClass dynamicClass = new NdDynamicClass();
        dynamicClass.setMethod("GetTheme");
        // With no class loaded, the calls return null instead of throwing.
        assertNull(dynamicClass.callStaticMethodReturn());
        assertFalse(dynamicClass.loadClass(activity, "com.lh.cn.NoSuchCreator", false));
        dynamicClass.staticMethod("Login");
        assertNull(dynamicClass.callStaticMethodReturn());
    }

    @Test
    public void reflectUtilsCallsPrivateMethods() {
        // Private methods are found with their exact parameter types, so sum needs int.class, not
        // Integer.class; its int result comes back boxed.
        assertEquals("ab", ReflectUtils.callReflectMethod(new Target(), "join", new Class<?>[]{String.class, String.class}, "a", "b"));
        assertEquals(3, ReflectUtils.callStaticReflectMethod(Target.class.getName(), "sum", new Class<?>[]{int.class, int.class}, 1, 2));
    }

    /** Methods reached only through ReflectUtils. */
    private static class Target {
        private String join(String a, String b) {
            return a + b;
        }

        private static int sum(int a, int b) {
            return a + b;
        }
    }

    /** MyNdlhAPI.myLogin. */
    private static void myLogin(int type) {
        // 0 is a plain login; 1 is the switch, as logoutAndSwitchAccountLogInAgain uses it.
        NdlhAPI.LoginType = type;
        NdlhAPI.Login();
    }

    /** Logs in (logging out first when logged in) and returns the login reported. */
    private String login() {
        myLogin(0);
        return waitFor("login 1");
    }

    /** Runs the UI thread until an event starting with prefix arrives, and returns it. */
    private String waitFor(String prefix) {
        // A 10 s deadline in wall time; the SDK and server answer from other threads, so idling
        // the looper once would not be enough.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The first matching event wins, so an older match left in events would be returned
            // instead of the new one.
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            sleep();
        }
        // fail throws, so the return after it is never reached.
        fail("no " + prefix + " in " + events);
        return null;
    }

    private Dialog waitForDialog() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog counts only while it is showing, so an earlier closed one keeps
            // the wait going.
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            sleep();
        }
        fail("no dialog");
        return null;
    }

    private void waitForToast() {
        // Reset first, so only a toast shown after this call ends the wait.
        ShadowToast.reset();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null) {
            // The deadline is checked on each pass, failing with "no toast" once 10 s are over.
            assertTrue("no toast", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
