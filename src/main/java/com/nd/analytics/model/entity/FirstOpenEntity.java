package com.nd.analytics.model.entity;

/**
 * first_open: the app was opened for the first time.
 */
public class FirstOpenEntity extends BaseSingleEntity {
}
