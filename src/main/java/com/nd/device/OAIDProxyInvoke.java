/*
 * Handles the calls made on the run-time proxy that NdDeviceUtils.getOaid registers as the OAID
 * listener, turning them into InvokeCallback results. For a call named OnSupport it reads getOAID
 * from the second argument and reports success only when the value is non-empty. Any other method,
 * or any failure, goes to onFailed.
 */
package com.nd.device;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * oaid回调接口
 */
public class OAIDProxyInvoke implements InvocationHandler{

    private static final String TAG = "OAIDProxyInvoke";
    private InvokeCallback mCallback;

    private OAIDProxyInvoke() {}

    public OAIDProxyInvoke(InvokeCallback callback) {
        mCallback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            if (method.getName().equals("OnSupport")) {
            	// Index 1 is read from both the parameter types and args, so an OnSupport call
            	// with fewer than two arguments throws and ends in onFailed.
            	Class idsSupplier = method.getParameterTypes()[1];
            	Object supplier = args[1];
               Method getOAID = idsSupplier.getDeclaredMethod("getOAID");
               if (getOAID != null && supplier != null) {
                   getOAID.setAccessible(true);
                   String oaid = (String) getOAID.invoke(supplier);
                   Log.d(TAG, "get oaid:" + oaid);
                   if (TextUtils.isEmpty(oaid)) {
                       mCallback.onFailed("oaid is empty");
                   } else {
                       mCallback.onSuccess(oaid);
                   }
               } else {
                   mCallback.onFailed("getOAID is unfound");
               }
            } else {
                mCallback.onFailed("getOAID is not supported");
            }
        } catch (Throwable e) {
            Log.e(TAG, "get oaid err:" + e.getMessage());
            mCallback.onFailed(e.getMessage());
        }
        // Returns null for every call, which suits void listener methods; a primitive return type
        // would make the proxy throw.
        return null;
    }

    public interface InvokeCallback {
        void onSuccess(String oaid);
        void onFailed(String errString);
    }
}
