/*
 * Robolectric tests for AnalyticsDataHelper's event store. They cover adding single and batch
 * events, reading them back in pages, and keeping unfinished events in a separate set that can be
 * deleted by event type. Each helper call answers through a QueryCallback, so tests wrap it in
 * Result and call await, which runs the main looper until an answer arrives. freshHelper and event
 * are public static so other test classes can reuse them to reset the singleton and build
 * entities.
 */
package com.nd.analytics.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.SessionEndEntity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDataHelperTest {

    /** Records what a QueryCallback heard; await() runs the main looper until it has. */
    public static final class Result<T> implements AnalyticsDataHelper.QueryCallback<T> {
        /**
         * Volatile so that an answer written on another thread is seen by the loop in await.
         */
        volatile boolean done;
        public T value;
        /**
         * Stays -1 until a callback runs; await checks done, not this code.
         */
        public int code = -1;

        @Override
        public void onSuccess(T object) {
            value = object;
            code = AnalyticsDataHelper.ErrorCode.SUCCESS;
            done = true;
        }

        @Override
        public void onFailure(int errorCode, String reason) {
            // A failure leaves value null and only records the code.
            code = errorCode;
            done = true;
        }

        public Result<T> await() throws InterruptedException {
            // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
            // so callbacks posted to the main thread get to run.
            for (int i = 0; i < 500 && !done; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // Fails the test with "no answer" if neither callback came within the bound.
            assertTrue("no answer", done);
            return this;
        }
    }

    private Context context;
    private AnalyticsDataHelper helper;

    /** A fresh helper on this test's Context: the singleton keeps the first one it was given. */
    public static AnalyticsDataHelper freshHelper(Context context) {
        // The field name must match the helper's static field exactly, so renaming it breaks every
        // test at run time.
        ReflectionHelpers.setStaticField(AnalyticsDataHelper.class, "mInstance", null);
        return AnalyticsDataHelper.getInstance(context);
    }

    /**
     * Returns the same entity, so a test can build and pass it in a single expression.
     */
    public static <T extends BaseSingleEntity> T event(T entity, String eventId, long timestamp) {
        entity.setEventId(eventId);
        entity.setTimestamp(timestamp);
        return entity;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = freshHelper(context);
    }

    /**
     * Returns the error code from the callback, SUCCESS or a failure code.
     */
    private int add(BaseSingleEntity entity) throws InterruptedException {
        Result<Void> added = new Result<>();
        helper.addEvent(entity, added);
        return added.await().code;
    }

    private List<BaseSingleEntity> events() throws InterruptedException {
        Result<List<BaseSingleEntity>> read = new Result<>();
        helper.getEvents(read);
        // Fails here unless the read succeeded, so callers only ever get a list.
        assertEquals("answer code", AnalyticsDataHelper.ErrorCode.SUCCESS, read.await().code);
        return read.value;
    }

    @Test
    public void storedEventsReadBackWithTheirFields() throws Exception {
        PageViewEntity page = event(new PageViewEntity(), "page_view", 1000);
        page.setPageName("shop");
        page.setTimeStampEnd(1500);
        page.setDuration(500);
        page.setExtra("{\"level\":3}");
        page.setSessionId("s1");
        PurchaseEntity purchase = event(new PurchaseEntity(), "in_app_purchase", 2000);
        purchase.setOrderId("order-9");
        purchase.setUserId("u7");
        purchase.setAmount("6");
        purchase.setCategory("pay");
        assertEquals(AnalyticsDataHelper.ErrorCode.SUCCESS, add(page));
        assertEquals(AnalyticsDataHelper.ErrorCode.SUCCESS, add(purchase));
        // A plain BaseSingleEntity with an unknown event id is refused with DATA_ERR and not
        // stored, which is why only two rows read back.
        assertEquals(AnalyticsDataHelper.ErrorCode.DATA_ERR, add(event(new BaseSingleEntity(), "unknown", 1)));

        List<BaseSingleEntity> read = events();
        assertEquals(2, read.size());
        // Rows return in insertion order, each restored as its concrete entity class.
        PageViewEntity pageRead = (PageViewEntity) read.get(0);
        assertEquals("shop", pageRead.getPageName());
        assertEquals(1500, pageRead.getTimeStampEnd());
        assertEquals(500, pageRead.getDuration());
        assertEquals(1000, pageRead.getTimestamp());
        assertEquals("s1", pageRead.getSessionId());
        assertEquals(3, new JSONObject(pageRead.getExtra()).getInt("level"));
        // A field never set on the stored page comes back null.
        assertNull(pageRead.getCategory());
        PurchaseEntity purchaseRead = (PurchaseEntity) read.get(1);
        assertEquals("order-9", purchaseRead.getOrderId());
        assertEquals("u7", purchaseRead.getUserId());
        assertEquals("6", purchaseRead.getAmount());
        assertEquals("pay", purchaseRead.getCategory());
    }

    @Test
    public void rowsPastOneReadStayForTheNext() throws Exception {
        // 25 logins with timestamps 0 to 24 and user ids u0 to u24.
        for (int i = 0; i < 25; i++) {
            LoginEntity login = event(new LoginEntity(), "login_user", i);
            login.setUserId("u" + i);
            add(login);
        }
        // One read returns at most 20 rows and takes them out, so the next read returns the
        // remaining 5, starting at u20.
        assertEquals(20, events().size());
        List<BaseSingleEntity> rest = events();
        assertEquals(5, rest.size());
        assertEquals("u20", ((LoginEntity) rest.get(0)).getUserId());
        Result<List<BaseSingleEntity>> empty = new Result<>();
        helper.getEvents(empty);
        // Once nothing is left, a read fails with EMPTY_DATA instead of succeeding with an empty
        // list.
        assertEquals(AnalyticsDataHelper.ErrorCode.EMPTY_DATA, empty.await().code);
    }

    @Test
    public void aBatchAnswersItsCallbackOnceItsEventsAreStored() throws Exception {
        BatchEntity batch = new BatchEntity();
        batch.setEvents(context, Arrays.<BaseSingleEntity>asList(event(new SessionEndEntity(), "session_end", 1)));
        Result<Void> added = new Result<>();
        helper.addEvent(batch, added);
        assertEquals(AnalyticsDataHelper.ErrorCode.SUCCESS, added.await().code);
        // The same batch is reused with one valid event and one unknown one.
        batch.setEvents(context, Arrays.asList(event(new SessionEndEntity(), "session_end", 2),
                event(new BaseSingleEntity(), "unknown", 3)));
        Result<Void> refused = new Result<>();
        helper.addEvent(batch, refused);
        assertEquals(AnalyticsDataHelper.ErrorCode.DATA_ERR, refused.await().code);
        // Two rows means the refused batch's valid event was still stored next to the first
        // batch's single event.
        assertEquals(2, events().size());
    }

    @Test
    public void unfinishedEventsAreKeptApartAndDeletedByType() throws Exception {
        PageViewEntity page = event(new PageViewEntity(), "page_view", 1000);
        // This add is never awaited; the test only awaits the second add before deleting.
        helper.addUnFinishEvent(page, new Result<Void>());
        Result<Void> added = new Result<>();
        helper.addUnFinishEvent(event(new SessionEndEntity(), "session_end", 1200), added);
        added.await();
        Result<Void> deleted = new Result<>();
        // Deletes every unfinished event whose type is page_view, leaving the session end.
        helper.deleteUnFinishEventByEventType("page_view", deleted);
        assertEquals(AnalyticsDataHelper.ErrorCode.SUCCESS, deleted.await().code);

        Result<List<BaseSingleEntity>> unfinished = new Result<>();
        helper.getUnFinishEvents(unfinished);
        assertEquals(1, unfinished.await().value.size());
        assertTrue(unfinished.value.get(0) instanceof SessionEndEntity);
        Result<List<BaseSingleEntity>> finished = new Result<>();
        helper.getEvents(finished);
        // Unfinished events never show up among the finished ones, so the main store is still
        // empty.
        assertEquals(AnalyticsDataHelper.ErrorCode.EMPTY_DATA, finished.await().code);
    }
}
