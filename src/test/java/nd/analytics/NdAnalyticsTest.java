/*
 * Tests every analytics job through NdAnalytics. Each test drops the SDK singleton and its static
 * settings, points the SDK at GameServer through a system property, and makes Wi-Fi the active
 * network. Calls queue work on the SDK's handler thread. drain idles that thread's looper, and the
 * tests then read the bodies AnalyticsEndpoints recorded for each action number. A session is
 * ended and begun again by moving its stored end time back, instead of waiting out the
 * continuation window.
 */
package nd.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nd.analytics.internal.Constant;
import nd.analytics.internal.NdAnalyticsImpl;
import nd.analytics.internal.NdChannelReader;
import nd.analytics.internal.NdPreferenceFile;
import nd.analytics.internal.protocol.NdMd5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stub.server.AnalyticsEndpoints;
import stub.server.GameServer;

/** Each job of the analytics SDK through NdAnalytics, against the stand-in analytics server. */
@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsTest {
    /**
     * Action numbers of the report header. Tests also pass other action numbers, 3, 4 and 7 to 13,
     * directly.
     */
    private static final int STARTUP = 5, UPLOAD = 6, ENTER = 1, EXIT = 2;
    private Application app;
    private String server;

    @Before
    public void setUp() throws Exception {
        // The URL GameServer returns is kept so a test can switch the SDK away and back.
        server = GameServer.start();
        System.setProperty("nd.analytics.url", server);
        AnalyticsEndpoints.reset();
        // The looper of the previous test's instance is quit before that instance is dropped, so
        // its thread does not carry on.
        if (NdAnalytics.getAnalytics() != null) {
            analyticsLooper().quitSafely();
        }
        // With the singleton cleared, initialize builds a new instance, and calls made before that
        // fail as the last test expects.
        ReflectionHelpers.setStaticField(NdAnalytics.class, "sAnalytics", null);
        // These statics outlive the singleton, so each test starts from the same values.
        Constant.uid = 0;
        Constant.channel = "";
        Constant.serviceName = null;
        Constant.reportStartupOnlyOnceADay = false;
        Constant.continueSessionMills = NdAnalytics.DEFAULT_CONTINUOUS_SESSION_MILLIS;
        NdChannelReader.channelpath = null;
        app = RuntimeEnvironment.getApplication();
        // A device on Wi-Fi (Robolectric's default network has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection because newInstance takes no name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    private static Looper analyticsLooper() throws Exception {
        // mHandler is private, so it is read by reflection to reach the looper of the SDK's worker
        // thread.
        Field handler = NdAnalyticsImpl.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        return ((Handler) handler.get(NdAnalytics.getAnalytics())).getLooper();
    }

    /** Runs everything queued on the analytics thread, sends included. */
    private static void drain() throws Exception {
        shadowOf(analyticsLooper()).idle();
    }

    private void initialize(boolean hookSys) {
        // App id 1001 and key "key" also feed the report check code tested below. Only the crash
        // test passes true for hookSys.
        NdAnalyticsSettings settings = new NdAnalyticsSettings();
        settings.setAppId(1001);
        settings.setAppKey("key");
        settings.setHookSys(hookSys);
        NdAnalytics.initialize(app, settings);
    }

    /** Initializes and starts a session; the startup answer switches collecting on. */
    private void start() throws Exception {
        initialize(false);
        // The game info values are, as the tests read them: server id 7, server name "S1", 42 as
        // Uid, level 3 and player id 900.
        NdAnalytics.setGameInfo(7, "S1", "open7", 42, 3, 900);
        NdAnalytics.onStartSession(app);
        drain();
    }

    /** Stops the session, lets the continuation window pass and starts a new one. */
    private void restart() throws Exception {
        restartAfter(Constant.continueSessionMills + 1000);
    }

    /** Stops the session and starts again as if the stop was millis ago. */
    private void restartAfter(long millis) throws Exception {
        NdAnalytics.onStopSession(app);
        SharedPreferences relay = app.getSharedPreferences("91Analytics_Relay_Session", 0);
        // Subtracting millis from the stored end time makes the stop look that much older, with 0
        // used if nothing is stored. commit writes synchronously, so onStartSession sees the new
        // value.
        relay.edit().putLong("end", relay.getLong("end", 0) - millis).commit();
        NdAnalytics.onStartSession(app);
        drain();
    }

    private static JSONObject last(int action) throws Exception {
        // Fails with the action number if nothing was sent, and otherwise parses the most recent
        // body.
        List<AnalyticsEndpoints.Report> reports = AnalyticsEndpoints.reports(action);
        assertFalse("no report of action " + action, reports.isEmpty());
        return new JSONObject(reports.get(reports.size() - 1).body);
    }

    private static JSONObject first(int action, String list) throws Exception {
        // The first element of the named array in the latest report of that action.
        return last(action).getJSONArray(list).getJSONObject(0);
    }

    @Test
    public void initializeSignsReportsWithAppIdAndKey() throws Exception {
        initialize(false);
        NdAnalytics.startup(app);
        drain();
        AnalyticsEndpoints.Report r = AnalyticsEndpoints.reports(STARTUP).get(0);
        assertEquals(1, r.version);
        assertEquals(2, r.encrypt);
        assertEquals(1001, r.appId);
        assertEquals(4, r.platform);
        // The test expects 0x0a in the network field with Wi-Fi active.
        assertEquals(0x0a, r.network);
        // The check code must be the four hex characters found at checkPos in the MD5 of the app
        // key, the app id and a fixed string.
        String md5 = new NdMd5("key1001OBFUSCATION_CODE_PLACEHOLDER".getBytes("UTF-8")).toHex();
        assertEquals(md5.substring(r.checkPos, r.checkPos + 4), r.checkCode);
        assertEquals("1.0", new JSONObject(r.body).getString("AppVersion"));
    }

    @Test
    public void startupReportKeepsDeviceIdsOutOfTheLog() throws Exception {
        start();
        // The startup body carries the IMEI, while no SDK log message mentions it.
        assertTrue(last(STARTUP).has("IMEI"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("91Analytics")) {
            assertFalse(item.msg, item.msg.contains("IMEI"));
        }
    }

    @Test
    public void packageWithoutVersionNameReportsZero() throws Exception {
        // A package with no version name reports "0.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        start();
        assertEquals("0.0", last(STARTUP).getString("AppVersion"));
    }

    @Test
    public void sessionStartReportsStartupThenFlushesBuffer() throws Exception {
        start();
        // The first startup carries revision 0 and sends no upload, since there is nothing
        // buffered yet.
        assertEquals(0, last(STARTUP).getInt("Revision"));
        assertTrue(AnalyticsEndpoints.reports(UPLOAD).isEmpty());
        NdAnalytics.onEvent(app, 11);
        drain();
        restart();
        assertEquals(1, last(STARTUP).getInt("Revision"));
        JSONObject upload = last(UPLOAD);
        // Uploads use encrypt mode 3, while startup reports use 2.
        assertEquals(3, AnalyticsEndpoints.reports(UPLOAD).get(0).encrypt);
        assertEquals(42, upload.getJSONArray("Sessions").getJSONObject(0).getLong("Uid"));
        assertEquals(11, upload.getJSONArray("Events").getJSONObject(0).getInt("EventID"));
        // A second restart sends another upload without the event, because rows already sent were
        // removed from the buffer.
        restart(); // sent rows left the buffer
        assertFalse(last(UPLOAD).has("Events"));
    }

    @Test
    public void stopThenStartWithinWindowContinuesSession() throws Exception {
        start();
        NdAnalytics.onEvent(app, 1);
        // 10 s is raised to the 30 s minimum, so the 20 s gap below still lies inside the window.
        NdAnalytics.setContinuousSessionMillis(10_000); // clamped up to 30 s
        restartAfter(20_000);
        NdAnalytics.onEvent(app, 2);
        drain();
        // The session continues, so there is no second startup, and both events later show the
        // same Session value.
        assertEquals(1, AnalyticsEndpoints.reports(STARTUP).size());
        restart();
        assertEquals(2, AnalyticsEndpoints.reports(STARTUP).size());
        JSONArray events = last(UPLOAD).getJSONArray("Events");
        assertEquals(events.getJSONObject(0).getLong("Session"),
                events.getJSONObject(1).getLong("Session"));
    }

    @Test
    public void startupOnlyOnceADay() throws Exception {
        initialize(false);
        NdAnalytics.setReportStartupOnlyOnceADay(true);
        NdAnalytics.startup(app);
        // With once-a-day on, two startups send one report. Turning it off lets the next one
        // through.
        NdAnalytics.startup(app);
        drain();
        assertEquals(1, AnalyticsEndpoints.reports(STARTUP).size());
        NdAnalytics.setReportStartupOnlyOnceADay(false);
        NdAnalytics.startup(app);
        drain();
        assertEquals(2, AnalyticsEndpoints.reports(STARTUP).size());
    }

    @Test
    public void customEventsKeepLabelModuleAndTrimmedParams() throws Exception {
        start();
        Map<String, String> params = new LinkedHashMap<>();
        // 12 short pairs plus one long pair make 13 parameters. LinkedHashMap keeps insertion
        // order, so key0 to key2 are the first three and are dropped, leaving 10.
        for (int i = 0; i < 12; i++) {
            params.put("key" + i, "v" + i);
        }
        params.put("k".repeat(25), "w".repeat(25));
        NdAnalytics.onEvent(app, 1, "one");
        NdAnalytics.onEvent(app, 2, "two", params, "extra");
        NdAnalytics.onSubModuleEvent(app, 9, 3);
        restart();
        JSONArray events = last(UPLOAD).getJSONArray("Events");
        assertEquals("one", events.getJSONObject(0).getString("Label"));
        JSONObject sent = events.getJSONObject(1).getJSONObject("Params");
        assertEquals(10, sent.length()); // the first 3 of 13 dropped
        assertFalse(sent.has("key2"));
        // A 25-character key and value are both cut to 20 characters.
        assertEquals("w".repeat(20), sent.getString("k".repeat(20)));
        assertEquals("extra", events.getJSONObject(1).getString("ExtentData"));
        assertEquals(9, events.getJSONObject(2).getInt("ModuleID"));
    }

    @Test
    public void accumulatedEventsAreCountedPerDay() throws Exception {
        start();
        for (int i = 0; i < 3; i++) {
            // Three identical accumulated events become one row with Count 3. The sub-module call
            // adds a separate row for module 2 with Count 1.
            NdAnalytics.onAccumulatedEvent(app, 5, "buy");
        }
        NdAnalytics.onSubModuleAccumulatedEvent(app, 2, 5);
        restart();
        JSONArray totals = last(UPLOAD).getJSONArray("EventTotal");
        assertEquals(3, totals.getJSONObject(0).getInt("Count"));
        assertEquals("buy", totals.getJSONObject(0).getString("Label"));
        assertEquals(2, totals.getJSONObject(1).getInt("ModuleID"));
        assertEquals(1, totals.getJSONObject(1).getInt("Count"));
    }

    @Test
    public void crashIsRecordedPassedOnAndUploaded() throws Exception {
        // The previous default handler is saved and restored in finally, so the recorder does not
        // leak into other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            // The recorder is installed before initialize with hookSys set. Seeing "boom" in
            // passedOn shows that the SDK hands the crash on after recording it.
            initialize(true);
            NdAnalytics.onStartSession(app);
            drain();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join(5000);
            assertEquals("boom", passedOn[0].getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        restart();
        String log = first(UPLOAD, "Exceptions").getString("Log");
        // The upload after the restart carries the crash, starting with the exception's toString.
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void gameEnterReportsLoginAndAppliesServerSettings() throws Exception {
        initialize(false);
        AnalyticsEndpoints.revision = 7;
        // The server's answer sets revision 7 and collect switch 1|32, which is 33. The asserts
        // show this turns on events and role info, leaves recharge off and stops startup upload.
        AnalyticsEndpoints.collectSwitch = 1 | 32;
        AnalyticsEndpoints.sendPolicy = 1;
        AnalyticsEndpoints.sendInterval = 5;
        NdAnalytics.setGameInfo(7, "S1", "open7", 42, 3, 900);
        NdAnalytics.onEnterInforUpload(app);
        drain();
        JSONObject login = first(ENTER, "GameLoginInInfo");
        assertEquals(42, login.getLong("Uid"));
        assertEquals(900, login.getLong("PlayerId"));
        assertEquals("S1", login.getString("ServerName"));
        assertEquals(7, NdPreferenceFile.getRevision());
        assertTrue(NdPreferenceFile.switchEvent() && NdPreferenceFile.switchRoleInfor());
        assertFalse(NdPreferenceFile.switchRechargeInfor());
        assertFalse(NdPreferenceFile.isUploadStartup());
    }

    @Test
    public void gameExitReportsAfterThirtySecondsUnlessSetOut() throws Exception {
        start();
        NdAnalytics.onEnterInforUpload(app);
        NdAnalytics.onOutInforUpload(app, true);
        // setOut suppresses the exit report that would otherwise go out 30 s after
        // onOutInforUpload, so 31 s pass without one.
        NdAnalytics.setOut();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        drain();
        assertTrue(AnalyticsEndpoints.reports(EXIT).isEmpty());

        NdAnalytics.onEnter(app, 0); // clears the out flag
        NdAnalytics.onOutInforUpload(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        drain();
        JSONArray outs = last(EXIT).getJSONArray("GameLoginOutInfo");
        // Two exit records arrive together in one report: the one held back by setOut and the new
        // one.
        assertEquals(2, outs.length());
        assertEquals(42, outs.getJSONObject(0).getLong("Uid"));
        assertEquals(3, outs.getJSONObject(0).getInt("UserLevel"));
        // An enter right after the exit resumes the game session: no second enter report.
        NdAnalytics.onEnterInforUpload(app);
        drain();
        // The enter report count stays at 1.
        assertEquals(1, AnalyticsEndpoints.reports(ENTER).size());
    }

    @Test
    public void accountIsReportedTenSecondsLater() throws Exception {
        start();
        long before = System.currentTimeMillis();
        NdAnalytics.onAccountInforUpload(app, "acc", 77, "hero", 5, 900);
        drain();
        // The account report is held back until the SDK clock has moved 10 s.
        assertTrue(AnalyticsEndpoints.reports(3).isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        drain();
        JSONObject account = first(3, "AccountInformation");
        assertEquals("acc", account.getString("AccountName"));
        assertEquals(77, account.getLong("Uid"));
        // UpdateTime is taken when the record is made, so it is at least the time read before the
        // call.
        assertTrue(account.getLong("UpdateTime") >= before);
    }

    @Test
    public void roleCarriesAppIdLevelAndPlayer() throws Exception {
        start();
        NdAnalytics.setLevel(12);
        NdAnalytics.onRoleInforUpload(app);
        drain();
        JSONObject role = first(4, "PlayerInformation");
        // The app id comes back as the string "1001". Level 12 replaces the 3 set by setGameInfo.
        assertEquals("1001", role.getString("AppID"));
        assertEquals(12, role.getInt("UserLevel"));
        assertEquals(900, role.getLong("PlayerId"));
        assertEquals(7, role.getLong("ServerId"));
    }

    @Test
    public void rechargeFieldsArriveUnderTheirNames() throws Exception {
        start();
        // Argument order as the asserts map it: order id, pay uid, payment type, iap id, an int, a
        // name, currency amount, a label, virtual amount, currency type.
        NdAnalytics.onRechareInforUpload(app, "SN1", 55, "alipay", "iap6", 2, "gem", 6.0,
                "first", 60.0, "CNY");
        drain();
        JSONObject pay = first(7, "RechargeInformation");
        assertEquals("SN1", pay.getString("OrderId"));
        assertEquals(55, pay.getLong("PayUid"));
        // Uid comes from the game info, 42, and is sent as a string.
        assertEquals("42", pay.getString("Uid"));
        assertEquals("S1", pay.getString("ServerName"));
        assertEquals("alipay", pay.getString("PaymentType"));
        assertEquals("CNY", pay.getString("CurrencyType"));
        assertEquals("iap6", pay.getString("IapId"));
        assertEquals(6.0, pay.getDouble("CurrencyAmount"), 0);
        assertEquals(60.0, pay.getDouble("VirtualCurrencyAmount"), 0);
    }

    @Test
    public void virtualCurrencyWithoutRecharge() throws Exception {
        start();
        // The arguments map to amount 50.0, reason "diamond", type 3 and get time 123456.
        NdAnalytics.onGetVirtualInforUpload(app, 50.0, "diamond", 3, 123456);
        drain();
        JSONObject got = first(8, "GetVirtualCurrencyInformation");
        assertEquals(3, got.getLong("VirtualCurrencyType"));
        assertEquals("diamond", got.getString("Reason"));
        assertEquals(123456, got.getLong("GetTime"));
        assertEquals(50.0, got.getDouble("VirtualCurrencyAmount"), 0);
    }

    @Test
    public void virtualConsumption() throws Exception {
        start();
        // The arguments map to time 123456, item 8, price 2.5 and number 3.
        NdAnalytics.onVirtualConsumeUpload(app, 123456, 8, 2.5, 3, 42);
        drain();
        JSONObject used = first(9, "VirtualGoodsConsumptionInfo");
        assertEquals(8, used.getLong("ItemId"));
        assertEquals(3, used.getInt("Number"));
        assertEquals(2.5, used.getDouble("Price"), 0);
        assertEquals(123456, used.getLong("PriceTime"));
    }

    @Test
    public void taskStep() throws Exception {
        start();
        NdAnalytics.onTaskInforUpload(app, 31, 99);
        drain();
        JSONObject step = first(10, "TaskStepLogInfo");
        assertEquals(31, step.getLong("MissionId"));
        assertEquals(99, step.getLong("Process"));
        // The step's level is the 3 from setGameInfo.
        assertEquals(3, step.getLong("Level"));
    }

    @Test
    public void taskRewardsAreGroupedByMission() throws Exception {
        start();
        // A null server name still lets the reward report go out.
        NdAnalytics.setGameInfo(7, null, "open7", 42, 3, 900); // no server name
        NdAnalytics.onTaskRewardInformation(31, 501, 2, 9.5);
        NdAnalytics.onTaskRewardInforUpload(app, 31, 502, 1, 1.0);
        drain();
        JSONObject mission = first(11, "AwardInfoList");
        assertEquals(31, mission.getLong("MissionId"));
        // Two rewards for mission 31, one only stored and one stored and sent, travel in one
        // mission entry.
        assertEquals(2, mission.getJSONArray("AwardInfo").length());
    }

    @Test
    public void accountLoginAndLogout() throws Exception {
        start();
        NdAnalytics.onLoginExInformation(4242);
        NdAnalytics.onLoginExInformationUpload();
        NdAnalytics.onOutExInformation();
        NdAnalytics.onOutExInformationUpload();
        drain();
        // The login and logout records carry the uid they were given, 4242, and login adds app id
        // 1001.
        JSONObject in = first(12, "AccountLoginInInfo");
        assertEquals(4242, in.getLong("Uid"));
        assertEquals(1001, in.getLong("AppId"));
        assertEquals(4242, first(13, "AccountLoginOutInfo").getLong("Uid"));
    }

    @Test
    public void channelFromSdCardThenChannelIni() throws Exception {
        initialize(false);
        // With no channel files, the channel is empty.
        assertEquals("", NdAnalytics.getChannel(app));
        try (FileOutputStream ini = app.openFileOutput("channel.ini", 0)) {
            ini.write(" 3002 \n".getBytes("UTF-8"));
        }
        // channel.ini in the files directory is read, with spaces and the newline trimmed.
        assertEquals("3002", NdAnalytics.getChannel(app));
        File sd = new File(app.getFilesDir(), "NdChannelId.xml");
        try (FileOutputStream xml = new FileOutputStream(sd)) {
            xml.write("<root><CHL> 5001 </CHL></root>".getBytes("UTF-8"));
        }
        NdChannelReader.channelpath = sd.getPath();
        // An XML file at channelpath is used ahead of channel.ini, with its CHL value trimmed.
        assertEquals("5001", NdAnalytics.getChannel(app));
    }

    @Test
    public void unreachableServerKeepsRecordsForNextStart() throws Exception {
        start();
        NdAnalytics.onEvent(app, 21);
        drain();
        // Binding port 0 and closing the socket yields a local port on which nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("nd.analytics.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        restart();
        // The send to the closed port fails, so the startup count stays at 1.
        assertEquals(1, AnalyticsEndpoints.reports(STARTUP).size());
        System.setProperty("nd.analytics.url", server);
        restart();
        assertEquals(1, last(STARTUP).getJSONArray("Logins").length());
        JSONObject upload = last(UPLOAD);
        assertEquals(21, upload.getJSONArray("Events").getJSONObject(0).getInt("EventID"));
        // Once the server answers, the kept records go out: one login, the event, and two
        // sessions, the first and the one started while unreachable.
        assertEquals(2, upload.getJSONArray("Sessions").length());
    }

    @Test
    public void olderBufferIsUpgraded() throws Exception {
        File path = app.getDatabasePath("91analytics_v2.db");
        path.getParentFile().mkdirs();
        // A version-2 database with only an old table stands in for an earlier buffer. Opening it
        // must upgrade it before records can be stored.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE tab_Notrechargeinfor (_id INTEGER PRIMARY KEY)");
        old.setVersion(2);
        old.close();
        start();
        NdAnalytics.onGetVirtualInforUpload(app, 5.0, "0", 1, 1);
        drain();
        assertEquals(5.0, first(8, "GetVirtualCurrencyInformation")
                .getDouble("VirtualCurrencyAmount"), 0);
    }

    @Test
    public void callsBeforeInitializeAreRefused() {
        try {
            // Before initialize, calls throw NullPointerException with a fixed message instead of
            // queuing work.
            NdAnalytics.onEvent(app, 1);
            fail();
        } catch (NullPointerException e) {
            assertEquals("91Analytics : hasn't been initialized.", e.getMessage());
        }
        try {
            NdAnalytics.getChannel(app);
            fail();
        } catch (NullPointerException e) {
            assertEquals("91Analytics : hasn't been initialized.", e.getMessage());
        }
        try {
            // A null settings object is refused with its own message.
            NdAnalytics.initialize(app, null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("91Analytics : settings hasn't been initialized.", e.getMessage());
        }
    }
}
