/*
 * Holds the fields every analytics event shares and turns them into one JSONObject. toJson writes
 * the shared keys first and then calls putFields, so a subclass adds its own keys to the same
 * object. Subclasses only override putFields.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event. extra is the caller's own JSON text.
 */
public class BaseSingleEntity extends BaseEntity {

    private String eventId;
    private String sessionId;
    private String identityCode;
    private String extra;
    private String category;
    private long timestamp;
    private String appId;

    @Override
    public JSONObject toJson() {
        // putFields runs last, so a subclass key with a shared name would replace the shared
        // value. On a JSONException, the object is still returned with whatever was put before the
        // failure.
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("eventId", eventId);
            json.put("sessionId", sessionId);
            json.put("identityCode", identityCode);
            json.put("category", category);
            json.put("timestamp", timestamp);
            // A null string field is left out, since put with a null value removes the key. extra
            // goes in as a string, not as parsed JSON.
            json.put("extra", extra);
            putFields(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds the fields of the event's own type.
     */
    protected void putFields(JSONObject json) throws JSONException {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
