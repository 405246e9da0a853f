package com.lh.cn.mvp.model;

import com.lh.cn.net.Constant;
import com.lh.cn.net.util.NdlhAPIHttpUtil;

/**
 * The phone binding of an account, kept by the platform's server.
 */
public class NdBindPhoneBO {

    /** Asks whether the account has a bound phone: {"result":1 bound, 2 or 3 not,"data":number,"BindDate":..}. */
    public static void checkBindPhone(String platformId, String accountId, String appId, String sessionId, String accountName, NdlhAPIHttpUtil.CallBack callBack) {
        NdlhAPIHttpUtil.post(Constant.API_URL, callBack, "Act", "checkBindPhone", "PlatformId", platformId, "AccountId", accountId,
                "AppId", appId, "SessionId", sessionId, "AccountName", accountName);
    }

    /** Binds phone to the account: {"result":1 bound, other not,"msg":..}. */
    public static void bindPhone(String platformId, String accountId, String appId, String sessionId, String accountName, String phone, NdlhAPIHttpUtil.CallBack callBack) {
        NdlhAPIHttpUtil.post(Constant.API_URL, callBack, "Act", "bindPhone", "PlatformId", platformId, "AccountId", accountId,
                "AppId", appId, "SessionId", sessionId, "AccountName", accountName, "Phone", phone);
    }
}
