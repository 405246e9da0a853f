/*
 * Invocation handler for a dynamic proxy that receives a listener call and reports an OAID string
 * through a callback. Only a method named "OnSupport" is handled: its second parameter type is
 * taken as the supplier type, and getOAID is looked up on that type and invoked on the second
 * argument by reflection. Every other method, an empty result or any thrown error is reported
 * through onFailed, and the proxied call always returns null.
 */
package com.nd.common.utils.device;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * @描述 oaid sdk动态调用
 */
public class OAIDProxyInvoke implements InvocationHandler {

    private static final String TAG = "OAIDProxyInvoke";

    private OAIDProxyInvoke(){}

    public OAIDProxyInvoke(InvokeCallback callback) {
        this.mCallback = callback;
    }

    private InvokeCallback mCallback;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            if(!method.getName().equals("OnSupport")){
                mCallback.onFailed("getOAID is not supported");
                return null;
            }
            // Uses the declared parameter type at index 1 for the lookup. A missing method throws
            // NoSuchMethodException, which the catch below turns into onFailed with its message.
            Class<?> idsSupplier = method.getParameterTypes()[1];
            Object supplier = args[1];
            Method getOAID = idsSupplier.getDeclaredMethod("getOAID");
            if(null == getOAID || null == supplier){
                mCallback.onFailed("getOAID is unfound");
                return null;
            }
            // setAccessible lets the call go through even if getOAID is not public.
            getOAID.setAccessible(true);
            String oaid = (String)getOAID.invoke(supplier);
            Log.d(TAG, "get oaid:" + oaid);

            // A null or empty OAID counts as a failure, not a success.
            if(TextUtils.isEmpty(oaid)){
                mCallback.onFailed("oaid is empty");
                return null;
            }

            mCallback.onSuccess(oaid);
        }catch (Throwable err){
            Log.e(TAG, "get oaid err:" + err.getMessage());
            mCallback.onFailed(err.getMessage());
        }
        return null;
    }

    public interface InvokeCallback {
        void onSuccess(String oaid);
        void onFailed(String errMsg);
    }
}
