package com.nd.analytics.model.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Many single events sent in one request, as a JSON array.
 */
public class BatchEntity extends BaseEntity {

    private List<BaseSingleEntity> events = new ArrayList<BaseSingleEntity>();

    /**
     * Keeps the events and hands the context to those that need one.
     */
    public void setEvents(Context context, List<BaseSingleEntity> events) {
        this.events = events;
        for (BaseSingleEntity event : events) {
            if (event instanceof ContextNecessary) {
                ((ContextNecessary) event).setContext(context);
            }
        }
    }

    public List<BaseSingleEntity> getEvents() {
        return events;
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    @Override
    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (BaseSingleEntity event : events) {
            array.put(event.toJson());
        }
        return array;
    }
}
