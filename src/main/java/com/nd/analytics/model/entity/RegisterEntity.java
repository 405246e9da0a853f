/*
 * Registration event: putFields adds userId and source to the shared keys, which
 * BaseSingleEntity.toJson writes first. A null field is left out.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * reg_user: a user registered, from source.
 */
public class RegisterEntity extends BaseSingleEntity {

    private String userId;
    private String source;

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("userId", userId);
        json.put("source", source);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
