/*
 * Shows a dialog with a phone field. Confirm posts the number together with the account fields
 * read from ConstantParam at click time. The server's answer is turned into a JSON result and sent
 * through NdlhUi.onExtraData to the given Handler. Each instance call builds a new dialog, and
 * nothing tracks earlier ones.
 */
package com.lh.cn.mvp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.lh.cn.NdlhUi;
import com.lh.cn.mvp.model.NdBindPhoneBO;
import com.lh.cn.net.ConstantParam;
import com.lh.cn.net.util.NdlhAPIHttpUtil;
import com.lh.cn.r.SdkR;
import com.lh.cn.r.ThemeR;

import org.json.JSONObject;

/**
 * Asks for a phone number and binds it to the account in ConstantParam. The result goes to the
 * Handler as extra data 0x6F, {"code":"1" bound or "0","number":..,"msg":..}; the dialog closes
 * once the phone is bound.
 */
public class NdBindPhoneDialog extends Dialog {

    public static NdBindPhoneDialog instance(Context context, Handler handlerCallBack) {
        return new NdBindPhoneDialog(context, handlerCallBack);
    }

    private NdBindPhoneDialog(Context context, final Handler handlerCallBack) {
        super(context, ThemeR.style);
        setContentView(SdkR.id("layout", "nd_bind_phone_dialog"));
        final EditText phone = (EditText) findViewById(SdkR.id("id", "nd_bind_phone"));
        findViewById(SdkR.id("id", "nd_bind_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once per click, so the number reported to the Handler is the one that was
                // posted, even if the field changes before the answer arrives.
                final String number = phone.getText().toString();
                NdBindPhoneBO.bindPhone(ConstantParam.platformId, ConstantParam.accountId, ConstantParam.appId,
                        ConstantParam.sessionId, ConstantParam.accountName, number, new NdlhAPIHttpUtil.CallBack() {
                    @Override
                    public void onNet(int userData, String data) {
                        // If the answer is empty or not JSON, the parse throws, bound stays false
                        // and msg is never added, so the Handler gets {"code":"0","number":...}.
                        JSONObject result = new JSONObject();
                        boolean bound = false;
                        try {
                            JSONObject answer = new JSONObject(data);
                            bound = answer.optInt("result", -1) == 1;
                            result.put("msg", answer.optString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Code and number are added after the parse attempt, so they are set on
                        // both the success and the failure path.
                        try {
                            result.put("code", bound ? "1" : "0").put("number", number);
                        } catch (Exception ignored) {
                        }
                        NdlhUi.onExtraData(handlerCallBack, NdlhUi.MSG_ON_OPEN_MOBILE_THIRD_PLATFORM_BIND_RESULT, result.toString());
                        // Only a result of 1 closes the dialog; any other answer leaves it open so
                        // the user can try again.
                        if (bound) {
                            dismiss();
                        }
                    }
                });
            }
        });
    }
}
