/*
 * Purchase event: putFields adds orderId, userId, purchaseType and amount to the shared keys
 * written by BaseSingleEntity.toJson.
 */
package com.nd.analytics.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * in_app_purchase: an order paid by a user.
 */
public class PurchaseEntity extends BaseSingleEntity {

    private String orderId;
    private String userId;
    private String purchaseType;
    /**
     * amount is text, so it goes into the JSON as a string such as "6.00", not as a number, in
     * whatever format the caller gave.
     */
    private String amount;

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("orderId", orderId);
        json.put("userId", userId);
        json.put("purchaseType", purchaseType);
        json.put("amount", amount);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
