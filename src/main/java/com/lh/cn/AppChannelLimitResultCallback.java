package com.lh.cn;

/**
 * Answer of NdlhAPICreatorbase.checkChannelNeedBind: state 0 asks for binding, 1 means the
 * channel has no limit, any other state is a failure; msg is the server's text.
 */
public interface AppChannelLimitResultCallback {
    void onResult(int state, String msg);
}
