package com.lh.cn.mvp.view;

import android.content.Context;

import com.lh.cn.BindAccountCallback;

/**
 * The bind dialog for a given account: it opens with that account filled in.
 */
public class NdBindXGAccountDialog extends NdBindAccountDialog {

    public static NdBindAccountDialog instance(Context context, String appId, String appKey, String accountId, String groupId, BindAccountCallback callback) {
        NdBindXGAccountDialog dialog = new NdBindXGAccountDialog(context, callback);
        dialog.mAccount.setText(accountId);
        return keep(dialog);
    }

    private NdBindXGAccountDialog(Context context, BindAccountCallback callback) {
        super(context, callback);
    }
}
