package com.lh.cn;

/**
 * Answer of NdlhAPICreatorbase.VerifiedCheckV2, the real-name check.
 */
public interface OnVerifiedCheckCallback {
    void onSuccess(int error_code, String error_msg);

    void onFailed(int error_code, String error_msg);
}
