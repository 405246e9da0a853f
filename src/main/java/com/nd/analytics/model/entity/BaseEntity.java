package com.nd.analytics.model.entity;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Data of one upload: a single event or a batch of them.
 */
public abstract class BaseEntity {

    /**
     * Entities that need the Context to do their work; BaseEvent and BatchEntity hand it on.
     */
    public interface ContextNecessary {
        void setContext(Context context);
    }

    /**
     * The text the checksum is taken over: the parameters sorted by name, as "name=value" joined
     * by "&".
     */
    public String getSignParameter(Map<String, Object> parameters) {
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(parameters).entrySet()) {
            if (sign.length() > 0) {
                sign.append('&');
            }
            sign.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign.toString();
    }

    /**
     * The payload sent under the event's key: a JSONObject or a JSONArray.
     */
    public abstract Object toJson();

    /**
     * Called once toJson's result has been taken; entities holding something they no longer need
     * release it here.
     */
    public void recycle() {
    }
}
