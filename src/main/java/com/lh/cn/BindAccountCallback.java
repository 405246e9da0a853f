package com.lh.cn;

/**
 * What the user entered in a bind dialog: the account to bind and its verification.
 */
public interface BindAccountCallback {
    void response(String accountId, String verification);
}
