/*
 * Manages a player's promoter on the platform's server. One method asks the user for a promoter
 * account in an AlertDialog and posts a bind request. Another posts a query for whether the player
 * is already bound. A third opens a WebView dialog on a page under Constant.API_HOST, with the
 * player's fields as query parameters. Both server calls go through the shared post helper, which
 * sends to Constant.API_URL and forwards the raw body to the caller's Handler through
 * NdlhUi.onExtraData, under the code the caller picks. initPlugin and setDebug only log.
 */
package com.lh.cn.plugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;

import com.lh.cn.NdlhUi;
import com.lh.cn.net.Constant;
import com.lh.cn.net.util.NdlhAPIHttpUtil;
import com.lh.cn.r.SdkR;

/**
 * The promoter (extension account) of a player, kept by the platform's server: binding the player
 * to a promoter, asking whether it is bound, and the promoter page. Server answers go to the
 * caller's Handler as extra data, as the server sent them ("" when none came).
 */
public class NdPromoterPlugin {

    private static final String TAG = "NdPromoterPlugin";
    /**
     * Passed to NdlhUi.onExtraData as the code, so the Handler can tell a bind answer (0x70) from
     * a query answer (0x71).
     */
    public static final int MSG_ON_BIND_EXTENSION_ACCOUNT_RESULT = 0x70;
    public static final int MSG_ON_IS_BIND_EXTENSION_ACCOUNT_RESULT = 0x71;

    public void initPlugin(Context context) {
        Log.d(TAG, "initPlugin");
    }

    /** The promoter calls use Constant's addresses, which NdlhUi.setDebug has already switched. */
    public void setDebug() {
        Log.d(TAG, "setDebug");
    }

    /** Asks for the promoter's account and binds the player to it. */
    public void openBindExtensionAccount(Context context, final Handler handlerCallBack, final String platformId, final String accountId, final String appId,
                                         final String sessionId, final String accountName) {
        // The promoter field exists only inside this AlertDialog. Its text is read when the
        // positive button is pressed, so an empty entry is still posted as ExtensionAccount "".
        final EditText promoter = new EditText(context);
        promoter.setHint(SdkR.id("string", "nd_promoter_hint"));
        new AlertDialog.Builder(context).setView(promoter)
                .setPositiveButton(SdkR.id("string", "nd_bind_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bind answer arrives under MSG_ON_BIND_EXTENSION_ACCOUNT_RESULT. No
                        // negative button is set, so dismissing the dialog any other way sends no
                        // request.
                        post(handlerCallBack, MSG_ON_BIND_EXTENSION_ACCOUNT_RESULT, "bindExtension", platformId, accountId, appId,
                                sessionId, accountName, promoter.getText().toString());
                    }
                }).show();
    }

    public void isBindAccount(Context context, Handler handlerCallBack, String platformId, String accountId, String appId, String sessionId, String accountName) {
        // The query reuses the bind request's fields with an empty promoter, so both calls share
        // one helper; only the Act value tells them apart.
        post(handlerCallBack, MSG_ON_IS_BIND_EXTENSION_ACCOUNT_RESULT, "isBindExtension", platformId, accountId, appId, sessionId, accountName, "");
    }

    /** Shows the promoter page of the player in a dialog. */
    public void openExtensionDialog(Context mContext, String _appid, String _appKey, String accountId, String appId, String sessionId, String appUid, String userName,
                                    String roleId, String thirdToken, String accountName, String appOrderId, String sessionCert) {
        // Uri.Builder percent-encodes each query value. The page's AppId comes from _appid, and
        // the AccountId and SessionId come from the matching parameters.
        String url = Uri.parse(Constant.API_HOST + "/extension").buildUpon().appendQueryParameter("AppId", _appid)
                .appendQueryParameter("AccountId", accountId).appendQueryParameter("SessionId", sessionId)
                .appendQueryParameter("AppUid", appUid).appendQueryParameter("UserName", userName)
                .appendQueryParameter("RoleId", roleId).appendQueryParameter("ThirdToken", thirdToken)
                .appendQueryParameter("AccountName", accountName).appendQueryParameter("AppOrderId", appOrderId)
                .appendQueryParameter("SessionCert", sessionCert).build().toString();
        // Loading starts before the dialog is shown. The WebView is referenced only by the
        // dialog's content view.
        WebView page = new WebView(mContext);
        page.loadUrl(url);
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(page);
        dialog.show();
    }

    /**
     * The body is forwarded unchanged under code, so a failed request reaches the Handler as ""
     * rather than being handled here.
     */
    private static void post(final Handler handlerCallBack, final int code, String act, String platformId, String accountId, String appId,
                             String sessionId, String accountName, String promoter) {
        NdlhAPIHttpUtil.post(Constant.API_URL, new NdlhAPIHttpUtil.CallBack() {
            @Override
            public void onNet(int userData, String data) {
                NdlhUi.onExtraData(handlerCallBack, code, data);
            }
        }, "Act", act, "PlatformId", platformId, "AccountId", accountId, "AppId", appId, "SessionId", sessionId,
                "AccountName", accountName, "ExtensionAccount", promoter);
    }
}
