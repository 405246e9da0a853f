/*
 * Event the game defines itself: putFields adds eventCode and eventName to the shared keys, which
 * BaseSingleEntity.toJson writes first.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * advanced_event: an event the game defines, by code and name.
 */
public class CustomEntity extends BaseSingleEntity {

    private String eventCode;
    private String eventName;

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("eventCode", eventCode);
        json.put("eventName", eventName);
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
