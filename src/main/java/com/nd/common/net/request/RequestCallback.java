package com.nd.common.net.request;

/**
 * Result of one request, called on the UI thread.
 */
public interface RequestCallback {
    /**
     * The server answered; state is "SUCCESS" when it accepted the request.
     */
    void onSuccess(String state, String stateMsg);

    /**
     * No answer: -1 no network, -2 connection or I/O error, -3 HTTP status other than 200,
     * -4 unreadable answer, -6 timeout.
     */
    void onFailed(int code, Exception e);
}
