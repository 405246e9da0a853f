/*
 * Robolectric tests that send events through BatchEvent and a BaseEvent subclass to a local stub
 * GameServer. They check what gets posted and what remains in the AnalyticsDataHelper store. setUp
 * resets the helper singleton, points the "com.nd.analytics.url" system property at the stub's
 * event base path and gives client and server the same app key; tearDown clears the property.
 * Requests finish asynchronously, so waitFor and storedEvents poll the main looper and the store
 * until the expected effect appears.
 */
package com.nd.analytics.model.event;

import static com.nd.analytics.database.AnalyticsDataHelperTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.database.AnalyticsDataHelper;
import com.nd.analytics.database.AnalyticsDataHelperTest;
import com.nd.analytics.database.AnalyticsDataHelperTest.Result;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.SessionEndEntity;
import com.nd.common.utils.io.FileUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.EventEndpoints;
import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BatchEventTest {

    /** A single event type, declared as a user of BaseEvent declares one. */
    static class LoginEvent extends BaseEvent<LoginEntity> {
        /**
         * "{}" is passed to BaseEvent as this event's content.
         */
        LoginEvent(Context context) {
            super(context, "{}");
        }

        @Override
        protected String eventId() {
            return "login_user";
        }

        @Override
        protected String key() {
            // The stub server records this event's request under EventEndpoints.BASE plus this
            // key, which refusedEventIsKept counts.
            return "event";
        }
    }

    private Context context;
    private AnalyticsDataHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        helper = AnalyticsDataHelperTest.freshHelper(context);
        // GameServer.start returns the server's base address, and the event path is appended to
        // it.
        System.setProperty("com.nd.analytics.url", GameServer.start() + EventEndpoints.BASE);
        // Client and stub share one key so the server accepts requests; a test changes only the
        // server's key to get a refusal.
        ConstantParam.app_key = "key-1";
        EventEndpoints.appKey = "key-1";
    }

    @After
    public void tearDown() {
        System.clearProperty("com.nd.analytics.url");
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // Same five-second bound as Result.await: 500 rounds of idling the main looper and
        // sleeping 10 ms.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Reads the stored events, waiting for ones stored by a request's callback. */
    private List<BaseSingleEntity> storedEvents() throws Exception {
        // Up to 100 reads, 20 ms apart, since a request's callback may store its events only after
        // a read has already come back EMPTY_DATA.
        for (int i = 0; i < 100; i++) {
            Result<List<BaseSingleEntity>> read = new Result<>();
            helper.getEvents(read);
            if (read.await().code == AnalyticsDataHelper.ErrorCode.SUCCESS) {
                return read.value;
            }
            Thread.sleep(20);
        }
        fail("nothing stored");
        // Never reached after fail; it is there only so the method compiles.
        return null;
    }

    private void store(BaseSingleEntity entity) throws Exception {
        Result<Void> added = new Result<>();
        helper.addEvent(entity, added);
        added.await();
    }

    @Test
    public void acceptedBatchIsSentOnceAndItsThrowableFileDeleted() throws Exception {
        // The entity refers to this file by name only, and the batch reads its text when it sends.
        File throwable = new File(context.getFilesDir(), "crash-1.txt");
        FileUtils.writeFile(throwable, "java.lang.IllegalStateException: boom");
        ExceptionEntity error = event(new ExceptionEntity(), "error", 10);
        error.setFile("crash-1.txt");
        store(error);
        LoginEntity login = event(new LoginEntity(), "login_user", 20);
        login.setUserId("u1");
        store(login);
        // Forgets requests recorded earlier, so the count below covers only this batch.
        GameServer.clear();

        new BatchEvent(context, storedEvents()).request();
        // The file being deleted is the sign that the batch was accepted and handled.
        waitFor("throwable file deleted", () -> !throwable.exists());

        List<GameServer.Request> sent = GameServer.received(EventEndpoints.BASE + "batchEvent");
        assertEquals(1, sent.size());
        JSONArray events = new JSONObject(sent.get(0).text()).getJSONArray("events");
        assertEquals(2, events.length());
        // The crash file's text is sent inline as the event's "throwable" field.
        assertEquals("java.lang.IllegalStateException: boom", events.getJSONObject(0).getString("throwable"));
        assertEquals("u1", events.getJSONObject(1).getString("userId"));
        Result<List<BaseSingleEntity>> left = new Result<>();
        helper.getEvents(left);
        // Events the server accepted are gone from the store.
        assertEquals(AnalyticsDataHelper.ErrorCode.EMPTY_DATA, left.await().code);
    }

    @Test
    public void refusedEventIsKept() throws Exception {
        // The server now expects another key, so it refuses the event and the client stores it
        // instead.
        EventEndpoints.appKey = "another-key";
        new LoginEvent(context).request();
        List<BaseSingleEntity> kept = storedEvents();
        assertEquals(1, kept.size());
        assertEquals("login_user", kept.get(0).getEventId());
        // Exactly one request still reached the server before the event was kept.
        assertEquals(1, GameServer.received(EventEndpoints.BASE + "event").size());
    }

    @Test
    public void batchToUnreachableServerIsKept() throws Exception {
        int closedPort;
        // Binding port 0 yields a free port, and closing the socket right away leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Overrides the stub URL from setUp so the connection is refused.
        System.setProperty("com.nd.analytics.url", "http://127.0.0.1:" + closedPort + "/");
        LoginEntity login = event(new LoginEntity(), "login_user", 30);
        login.setUserId("u2");
        new BatchEvent(context, Arrays.<BaseSingleEntity>asList(login)).request();
        List<BaseSingleEntity> kept = storedEvents();
        assertEquals(1, kept.size());
        assertEquals("u2", ((LoginEntity) kept.get(0)).getUserId());
    }

    @Test
    public void unfinishedBatchMovesEndTimesForwardWhenSaved() throws Exception {
        PageViewEntity page = event(new PageViewEntity(), "page_view", 1000);
        page.setTimeStampEnd(1500);
        SessionEndEntity end = event(new SessionEndEntity(), "session_end", 1200);
        PageViewEntity later = event(new PageViewEntity(), "page_view", 2500);
        later.setTimeStampEnd(3000);
        // Cut-off 2000: page end 1500 becomes 2000 with duration 2000-1000=1000, session end 1200
        // moves to 2000, and the later page ending at 3000 is left as is.
        new BatchEvent.BatchUnFinishEvent(context, Arrays.<BaseSingleEntity>asList(page, end, later), 2000).save();

        List<BaseSingleEntity> saved = storedEvents();
        assertEquals(3, saved.size());
        assertEquals(2000, ((PageViewEntity) saved.get(0)).getTimeStampEnd());
        assertEquals(1000, ((PageViewEntity) saved.get(0)).getDuration());
        assertEquals(2000, saved.get(1).getTimestamp());
        assertEquals(3000, ((PageViewEntity) saved.get(2)).getTimeStampEnd());
    }
}
