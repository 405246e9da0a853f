/*
 * Shows a dialog that collects an account and its verification, and passes both texts to a
 * BindAccountCallback when confirm is pressed. One static slot holds the shown dialog. keep closes
 * whatever is in the slot before storing the new dialog, so at most one is referenced at a time. A
 * subclass builds itself through the protected constructor, fills its fields, and then registers
 * through keep.
 */
package com.lh.cn.mvp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lh.cn.BindAccountCallback;
import com.lh.cn.r.SdkR;
import com.lh.cn.r.ThemeR;

/**
 * Asks for the account to bind and its verification, and hands both to the callback. One at a
 * time: instance replaces the one open, closeInstance closes it.
 */
public class NdBindAccountDialog extends Dialog {

    /**
     * The dialog stored by keep; null before the first instance and after closeInstance.
     */
    private static NdBindAccountDialog s_instance = null;
    protected final EditText mAccount;

    public static NdBindAccountDialog instance(Context context, BindAccountCallback callback) {
        return keep(new NdBindAccountDialog(context, callback));
    }

    public static void closeInstance() {
        if (s_instance != null) {
            s_instance.dismiss();
            s_instance = null;
        }
    }

    /**
     * Static and package-visible so a subclass can register after setting its own fields; the
     * previous dialog is dismissed before the new one takes the slot.
     */
    static NdBindAccountDialog keep(NdBindAccountDialog dialog) {
        closeInstance();
        s_instance = dialog;
        return dialog;
    }

    protected NdBindAccountDialog(Context context, final BindAccountCallback callback) {
        super(context, ThemeR.style);
        setContentView(SdkR.id("layout", "nd_bind_account_dialog"));
        mAccount = (EditText) findViewById(SdkR.id("id", "nd_bind_account"));
        final EditText verification = (EditText) findViewById(SdkR.id("id", "nd_bind_verification"));
        findViewById(SdkR.id("id", "nd_bind_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, and the dialog is not dismissed here, so it
                // stays open until closeInstance or a new instance closes it.
                callback.response(mAccount.getText().toString(), verification.getText().toString());
            }
        });
    }
}
