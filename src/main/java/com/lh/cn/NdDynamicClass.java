package com.lh.cn;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls the static methods of a class loaded by name. setMethod picks a public method, declared or
 * inherited, by name and parameter types; the next call runs it. Before loadClass has succeeded,
 * or when the method is not there, every call does nothing and returns null.
 */
public class NdDynamicClass {

    private static final String TAG = "NdDynamicClass";
    private boolean mDebug = false;
    private Class<?> mClass = null;
    private Method mMethod = null;

    public void setDebug() {
        mDebug = true;
    }

    /**
     * Loads className with the context's class loader; initialize as in Class.forName.
     */
    public boolean loadClass(Context context, String className, boolean initialize) {
        try {
            mClass = Class.forName(className, initialize, context.getClassLoader());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "loadClass " + className + " failed", e);
            mClass = null;
            return false;
        }
    }

    /** Calls the static method name() that takes no parameters. */
    public void staticMethod(String name) {
        setMethod(name);
        callStaticMethod();
    }

    public void setMethod(String name, Class<?>... parameterTypes) {
        mMethod = null;
        if (mClass == null) {
            return;
        }
        try {
            mMethod = mClass.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, mClass.getName() + " has no method " + name);
        }
    }

    public void callStaticMethod(Object... args) {
        callStaticMethodReturn(args);
    }

    public Object callStaticMethodReturn(Object... args) {
        if (mMethod == null) {
            return null;
        }
        if (mDebug) {
            Log.d(TAG, "call " + mMethod.getName());
        }
        try {
            return mMethod.invoke(null, args);
        } catch (Exception e) {
            Log.e(TAG, "call " + mMethod.getName() + " failed", e);
            return null;
        }
    }
}
