/*
 * Produces one hashed device identifier and passes it to a callback. It uses the IMEI if there is
 * one, else the OAID, else the Android ID, each lowercased and run through Md5Utils.getMD5. The
 * IMEI path answers at once on the calling thread. The OAID path answers from OAIDProxyInvoke
 * whenever the OAID classes, loaded by name through reflection, report back, or at once when
 * loading them fails. Each lookup catches its own exceptions, so a missing class moves the chain
 * on to the next source.
 */
package com.nd.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NdDeviceUtils {

	private static String TAG = "NdDeviceUtils";
	
	/**
	 * deviceCallback can receive "" when no source yields a value, since getDeviceIdMd5 maps empty
	 * input to "".
	 */
	public static void getUnionDeviceId(final Context context, final DeviceCallback deviceCallback)
	{
		String imei = getImei(context);
		if(!TextUtils.isEmpty(imei)){
			Log.d(TAG, "getUnionDeviceId->from imei");
			deviceCallback.onResult(getDeviceIdMd5(imei));
			return ;
		}
		
		Log.d(TAG, "getUnionDeviceId->from oaid");
		getOaid(context, new OAIDProxyInvoke.InvokeCallback() {
			@Override
			public void onSuccess(String oaid) {
				Log.d(TAG, "getOaid->onSuccess:"+oaid);
				deviceCallback.onResult(getDeviceIdMd5(oaid));
			}			
			@Override
			public void onFailed(String errString) {
				Log.d(TAG, "getOaid->onFailed:"+errString);
				deviceCallback.onResult(getDeviceIdMd5(getAndroidId(context)));
			}
		});
	}
	
	//获取imei oaid的md5 
	private static String getDeviceIdMd5(String imeiOrOaid)
	{
		// Null or empty input returns "" without hashing, so a missing ID is reported as "" rather
		// than as a hash.
		if(TextUtils.isEmpty(imeiOrOaid)){
			return "";
		}
		// Lowercasing first makes IDs that differ only in letter case hash to the same value.
		String orgin = imeiOrOaid.toLowerCase();
		String md5 = Md5Utils.getMD5(orgin);
		Log.d(TAG, "getDeviceIdMd5->orgin="+orgin+",md5="+md5);
		return md5;
	}
	
	/**
	 * 获取imei
	 */
	public static String getImei(Context context)
	{
		String imei = "";
		try {
			// Reached by reflection so this class needs no compile-time reference to
			// PhoneUtils. Any failure, including a missing class, leaves "".
			Class phoneUtilsClass = Class.forName("com.lh.cn.PhoneUtils");
			Method method = phoneUtilsClass.getMethod("getImei", Context.class);
			method.setAccessible(true);
			Log.d(TAG,"getImei->success");
			Object result = method.invoke(null, context);
			if (result != null) {
				imei = result.toString();
			}
		} catch (Exception e) {
			Log.d(TAG,"getImei->Exception e"+e);
		}
		return imei;
	}
	
	/**
	 * 获取OAID
	 */
	public static void getOaid(final Context context, final OAIDProxyInvoke.InvokeCallback callback) {
		try {
			// Class.forName and getDeclaredMethod throw when a name is not found, so a missing
			// class or method lands in the catch below and is reported as "init oaid err:" plus
			// the message.
			Class JLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
			if (JLibraryClass != null) {
				Method initEntryMethod = JLibraryClass.getDeclaredMethod("InitEntry", Context.class);
				if (initEntryMethod != null) {
					initEntryMethod.setAccessible(true);
					// InitEntry runs with the context before any MdidSdk instance is made or
					// InitSdk is called.
					initEntryMethod.invoke(null, context);
					Class MdidSdkClass = Class.forName("com.bun.miitmdid.core.MdidSdk");
					Class IIdentifierListenerClass = Class.forName("com.bun.supplier.IIdentifierListener");
					if (MdidSdkClass == null || IIdentifierListenerClass == null) {
						Log.e(TAG, "com.bun.miitmdid.core.MdidSdk is unfound!");
						callback.onFailed("com.bun.miitmdid.core.MdidSdk is unfound!");
						return;
					}
					OAIDProxyInvoke invoke = new OAIDProxyInvoke(callback);
					ClassLoader classLoader = IIdentifierListenerClass.getClassLoader();
					// A dynamic proxy implements the listener interface at run time, so this code
					// needs no compile-time reference to it. Every call on the proxy goes to
					// OAIDProxyInvoke, which forwards the outcome to callback.
					Object proxy = Proxy.newProxyInstance(classLoader,
							new Class[]{IIdentifierListenerClass}, invoke);
					Method initMethod = MdidSdkClass.getDeclaredMethod("InitSdk", Context.class,
							IIdentifierListenerClass);
					if (initMethod != null) {
						initMethod.setAccessible(true);
						// newInstance needs an accessible no-argument constructor. The OAID result
						// arrives later through the proxy listener, not from this call.
						Object sdk = MdidSdkClass.newInstance();
						initMethod.invoke(sdk, context, proxy);
					} else {
						Log.e(TAG, "InitSdk is unfound!");
						callback.onFailed("InitSdk is unfound!");
					}
				} else {
					callback.onFailed("com.bun.miitmdid.core.JLibrary.InitEntry() is unfound!");
				}
			} else {
				callback.onFailed("com.bun.miitmdid.core.JLibrary is unfound!");
			}
		} catch (Throwable e) {
			Log.e(TAG, "init oaid err:" + e.getMessage());
			callback.onFailed("init oaid err:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	// 获取andorid id
	public static String getAndroidId(Context context) {
		String androidID = "";
		try {
			// Gives "" if the lookup throws. A null from the lookup is passed on and is treated as
			// empty by getDeviceIdMd5.
			androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		Log.d(TAG,"getAndroidId->"+androidID);
		return androidID;
	}
}
