/*
 * Login event: putFields adds userId to the shared keys written by BaseSingleEntity.toJson. A null
 * userId is left out.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login_user: a user logged in.
 */
public class LoginEntity extends BaseSingleEntity {

    private String userId;

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("userId", userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
