/*
 * Sends or stores many single-event entities together as one BatchEntity, posted to
 * AnalyticsManager.getUrl() + "batchEvent" with the list under the JSON key "events". An empty
 * batch is neither stored nor sent. On a "SUCCESS" reply, any ExceptionEntity in the batch has its
 * throwable file deleted. Other replies are only logged. Failure codes -1, -2, -3 and -6 put the
 * whole batch back into the database; other codes only log. BatchUnFinishEvent pushes page-view
 * and session-end times forward to a given last time before they are saved.
 */
package com.nd.analytics.model.event;

import android.content.Context;

import com.nd.analytics.database.AnalyticsDataHelper;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.SessionEndEntity;
import com.nd.analytics.sdk.inner.AnalyticsManager;
import com.nd.common.net.engine.CNetHttpTransfer;
import com.nd.common.net.request.BaseRequest;
import com.nd.common.utils.AnaLogUtil;

import java.util.List;

public class BatchEvent extends BaseEvent<BatchEntity> {

    public BatchEvent(Context context, List<BaseSingleEntity> events) {
        super(context, null);
        // The entity already exists here because the super constructor created it by reflection.
        entity.setEvents(context, events);
    }

    @Override
    public void save() {
        // Skips storing when the batch holds no events.
        if (entity.isEmpty())
            return;
        super.save();
    }

    @Override
    public void request() {
        if (entity.isEmpty())
            return;
        // Uses the inner request class, which reads the JSON from this instance when the body is
        // needed.
        BatchEventReq request = new BatchEventReq();
        request.setCallback(this);
        CNetHttpTransfer.getInstance().netPostGetData(getContext(), request);
    }

    @Override
    protected String key() {
        return "events";
    }

    private class BatchEventReq extends BaseRequest {

        @Override
        public String getUrl() {
            return AnalyticsManager.getUrl() + "batchEvent";
        }

        @Override
        public byte[] getByteBuffer() {
            return BatchEvent.this.toJson().getBytes();
        }
    }

    @Override
    protected String eventId() {
        // Returns null; the callbacks overridden in this class never read the event id.
        return null;
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        // Unlike BaseEvent, a non-"SUCCESS" reply does not store the batch again; each event's
        // JSON is only logged.
        if ("SUCCESS".equals(state)) {
            AnaLogUtil.d(context, "NdAnalytics", "\u6279\u91cf\u4e0a\u4f20\u6210\u529f");
            for (BaseSingleEntity event : entity.getEvents()) {
                if (event instanceof ExceptionEntity) {
                    ((ExceptionEntity) event).deleteThrowableFile();
                }
            }
        } else {
            AnaLogUtil.e(context, "NdAnalytics", "\u6279\u91cf\u4e0a\u4f20\u5931\u8d251\uff1a" + stateMsg);
            if (this.entity != null) {
                for (BaseSingleEntity event : entity.getEvents()) {
                    AnaLogUtil.e(context, "NdAnalytics", event.toJson().toString());
                }
            }
            AnaLogUtil.e(context, "NdAnalytics", "\u6279\u91cf\u4e0a\u4f20\u5931\u8d252\uff1a" + stateMsg);
        }
    }

    @Override
    public void onFailed(int code, Exception e) {
        // Only these four codes re-store the whole batch entity; for other codes the events are
        // logged and then dropped.
        if (code == -1 || code == -2 || code == -6 || code == -3) {
            AnaLogUtil.e(context, "NdAnalytics", "\u6279\u91cf\u4e0a\u4f20\u5931\u8d25\uff1a\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef\uff0c\u91cd\u65b0\u5b58\u50a8");
            AnalyticsDataHelper.getInstance(getContext()).addEvent(entity, null);
        } else {
            AnaLogUtil.e(context, "NdAnalytics", "\u6279\u91cf\u4e0a\u4f20\u5f02\u5e381\uff1a");
            if (this.entity != null) {
                for (BaseSingleEntity event : entity.getEvents()) {
                    AnaLogUtil.e(context, "NdAnalytics", event.toJson().toString());
                }
            }
            AnaLogUtil.e(context, "NdAnalytics", "\u6279\u91cf\u4e0a\u4f20\u5f02\u5e382\uff1a" + e.getMessage());
        }
    }

    /**
     * 批量未上传的数据，上传时需要修改时间
     */
    public static class BatchUnFinishEvent extends BatchEvent {

        /**
         * Time that page-view end times and session-end timestamps are moved up to when they are
         * earlier.
         */
        private long lastTime;

        public BatchUnFinishEvent(Context context, List<BaseSingleEntity> events, long lastTime) {
            super(context, events);
            this.lastTime = lastTime;
        }

        /**
         * Only raises times, never lowers them; e.g. a page view with timestamp 1000 and end 1500,
         * with lastTime 2000, gets end 2000 and duration 1000.
         */
        @Override
        protected void addExtraData() {

            // 校正页面、应用启动结束的时间

            for (BaseSingleEntity eventEntity : entity.getEvents()) {
                if ("page_view".equals(eventEntity.getEventId())
                        && eventEntity instanceof PageViewEntity) {
                    // 如果同之前时间不挨，校正pageView时间
                    PageViewEntity pageViewEntity = (PageViewEntity) eventEntity;
                    if (lastTime > pageViewEntity.getTimeStampEnd()) {
                        pageViewEntity.setTimeStampEnd(lastTime);
                        pageViewEntity.setDuration(lastTime - pageViewEntity.getTimestamp());
                    }
                } else if ("session_end".equals(eventEntity.getEventId())
                        && eventEntity instanceof SessionEndEntity) {
                    SessionEndEntity sessionEndEntity = (SessionEndEntity) eventEntity;
                    // Replaces the session-end timestamp only when lastTime is later.
                    if (lastTime > sessionEndEntity.getTimestamp()) {
                        sessionEndEntity.setTimestamp(lastTime);
                    }
                }
            }
        }
    }
}
