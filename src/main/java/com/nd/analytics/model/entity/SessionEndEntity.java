package com.nd.analytics.model.entity;

/**
 * session_end: the session ended at the event's timestamp.
 */
public class SessionEndEntity extends BaseSingleEntity {
}
