package com.nd.common.net.request;

/**
 * A POST request: where it goes, its body, and who hears the answer.
 */
public abstract class BaseRequest {

    private RequestCallback callback;

    public abstract String getUrl();

    public abstract byte[] getByteBuffer();

    public RequestCallback getCallback() {
        return callback;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
