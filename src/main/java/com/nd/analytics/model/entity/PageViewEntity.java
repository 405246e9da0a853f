/*
 * Page view event: putFields adds the page name, end time and duration to the shared keys. The
 * start time is the shared timestamp.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * page_view: a page shown from the event's timestamp to timeStampEnd.
 */
public class PageViewEntity extends BaseSingleEntity {

    private String pageName;
    private long timeStampEnd;
    /**
     * duration is sent exactly as set; nothing here computes it. For example, with start 1000 and
     * end 4500, the caller must set 3500 itself.
     */
    private long duration;

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("pageName", pageName);
        json.put("timeStampEnd", timeStampEnd);
        json.put("duration", duration);
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public long getTimeStampEnd() {
        return timeStampEnd;
    }

    public void setTimeStampEnd(long timeStampEnd) {
        this.timeStampEnd = timeStampEnd;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
