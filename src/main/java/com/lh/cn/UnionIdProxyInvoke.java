/*
 * Invocation handler behind the dynamic proxy that getUnionDeviceId passes to the device library
 * as its callback. Every interface call on the proxy lands in invoke, which turns it into
 * onSuccess or onFailed on the wrapped InvokeCallback and returns null. equals, hashCode and
 * toString answer for the proxy itself and report nothing.
 */
package com.lh.cn;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class UnionIdProxyInvoke implements InvocationHandler {
	private InvokeCallback mCallback = null;
	private static final String TAG = UnionIdProxyInvoke.class.getSimpleName();

    @SuppressWarnings("unused")
	private UnionIdProxyInvoke() {
    }

    public UnionIdProxyInvoke(InvokeCallback callback) {
        this.mCallback = callback;
    }

    public interface InvokeCallback {
    	/**
    	 * 获取成功
    	 * @param unionId 返回统一id
    	 */
    	void onSuccess(String unionId);
    	
    	/**
    	 * 获取失败
    	 * @param errMsg 错误信息
    	 */
    	void onFailed(String errMsg);
    }
    
	@Override
	public Object invoke(Object proxy, Method method,
			Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return TAG + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        try {  
            // Only onResult counts as a result. Its first argument is converted with
            // String.valueOf, and null or empty text fails. Any other interface method, and any
            // Throwable raised while handling, is reported as a failure.
            if (method.getName().equals("onResult")) {  
                Object unionId = args[0];  
                if (unionId != null) {  
                    if (TextUtils.isEmpty(String.valueOf(unionId))){
                    	this.mCallback.onFailed("unionId is empty");  //反馈错误日志
                    } else {
                        this.mCallback.onSuccess(String.valueOf(unionId));
                    }
                } else {
                	this.mCallback.onFailed("unionId is empty");  //反馈错误日志
                }
            }  else {
            	this.mCallback.onFailed("unionId is not supported");  //反馈错误日志
            }
        } catch (Throwable e) {  
            Log.e(TAG, "get unionId err:" + e.getMessage());
            this.mCallback.onFailed(e.getMessage());  //反馈错误日志
        }  
        return null;  
	}
}
