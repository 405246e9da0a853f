/*
 * Stand-in for the iFlytek speech SDK (outside code that no registry serves): a recognition error.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
