/*
 * Stand-in for the iFlytek speech SDK (outside code that no registry serves): a recognition error.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int code, String description) {
        super(code + ": " + description);
    }
}
