/*
 * Stand-in for the iFlytek speech SDK (outside code that no registry serves): the SDK's init callback.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
