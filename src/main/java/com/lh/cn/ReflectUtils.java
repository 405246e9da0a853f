/*
 * Creates objects and calls methods by name through reflection, caching resolved Class and Method
 * objects in one shared map. Class entries are keyed by class name and Method entries by a
 * signature string, so both kinds sit side by side. Every value is a WeakReference and may be
 * cleared, in which case the lookup simply resolves again. Each failure is printed and turned into
 * a null result, so callers cannot tell a failed call from a method that returned null or void.
 */
package com.lh.cn;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 反射工具类，缓存反射得到的类和方法
 **/

public class ReflectUtils {
    // 以类名或方法签名为key，用弱引用WeakReference<Object>缓存类和方法
    private static Map<String, WeakReference<Object>> weakReferences = Collections.synchronizedMap(new HashMap<String, WeakReference<Object>>());

    /**
     * Only the Class is cached; the public constructor matching parameterTypes is looked up again
     * on every call. Returns null if loading, lookup or construction fails.
     */
    public static Object constructReflectObject(String className, Class<?>[] parameterTypes, Object... argv) {
        Object oRet = null;
        WeakReference<Object> weakReference = weakReferences.get(className);
        Object clz;
        try {
            // The instanceof test also rejects a cleared reference, because null is not an
            // instance of Class.
            if (weakReference != null && (clz = weakReference.get()) instanceof Class) {
                Class<?> cls = (Class<?>)clz;
                Constructor<?> ctor = cls.getConstructor(parameterTypes);
                oRet = ctor.newInstance(argv);
            } else {
                Class<?> cls = Class.forName(className);
                weakReferences.put(className, new WeakReference<Object>(cls));
                Constructor<?> ctor = cls.getConstructor(parameterTypes);
                oRet = ctor.newInstance(argv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oRet;
    }

    public static Object callReflectMethod(Object object, String methodName, Class<?>[] paraType, Object... argv) {
        Object oRet = null;
        if (object == null) {
            return null;
        }
        // The name is that of the object's runtime class, and getDeclaredMethod finds only methods
        // declared on that class itself, not inherited ones.
        String className = object.getClass().getName();
        String key = getMethodSignature(className, methodName, paraType);
        WeakReference<Object> weakReference = weakReferences.get(key);
        Object clz;
        try {
            if (weakReference != null && (clz = weakReference.get()) instanceof Method) {
                Method method = (Method)clz;
                oRet = method.invoke(object, argv);
            } else {
                // On a Method cache miss, a cached Class is reused before falling back to the
                // object's own class. Both paths store the resolved Method under the signature key,
                // so the next call takes the first branch.
                weakReference = weakReferences.get(className);
                if (weakReference != null && (clz = weakReference.get()) instanceof Class) {
                    Class<?> cls = (Class<?>)clz;
                    Method method = cls.getDeclaredMethod(methodName, paraType);
                    method.setAccessible(true);
                    weakReferences.put(key, new WeakReference<Object>(method));
                    oRet = method.invoke(object, argv);
                } else {
                    Class<?> cls = object.getClass();
                    weakReferences.put(className, new WeakReference<Object>(cls));
                    Method method = cls.getDeclaredMethod(methodName, paraType);
                    method.setAccessible(true);
                    weakReferences.put(key, new WeakReference<Object>(method));
                    oRet = method.invoke(object, argv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oRet;
    }

    public static Object callStaticReflectMethod(String className, String methodName, Class<?>[] paraType, Object... argv) {
        Object oRet = null;
        // Static variant: the Method is invoked with a null receiver, so it must be a static
        // method declared on the named class.
        String key = getMethodSignature(className, methodName, paraType);
        WeakReference<Object> weakReference = weakReferences.get(key);
        Object clz;
        try {
            if (weakReference != null && (clz = weakReference.get()) instanceof Method) {
                Method method = (Method)clz;
                oRet = method.invoke(null, argv);
            } else {
                weakReference = weakReferences.get(className);
                if (weakReference != null && (clz = weakReference.get()) instanceof Class) {
                    Class<?> cls = (Class<?>)clz;
                    //参数类型的话，如果是基本类型要传递基本类型不要传递拆箱的对象
                    //int尽量不传递Integer，boolean不传递Boolean以此类推（也有可以的取决于getDeclaredMethod）返回的方法是否能够支持
                    Method method = cls.getDeclaredMethod(methodName, paraType);
                    method.setAccessible(true);
                    weakReferences.put(key, new WeakReference<Object>(method));
                    oRet = method.invoke(null, argv);
                } else {
                    Class<?> cls = Class.forName(className);
                    weakReferences.put(className, new WeakReference<Object>(cls));
                    Method method = cls.getDeclaredMethod(methodName, paraType);
                    method.setAccessible(true);
                    weakReferences.put(key, new WeakReference<Object>(method));
                    oRet = method.invoke(null, argv);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oRet;
    }

    /**
     * Builds keys such as a.B.f(java.lang.String;int;) for types {String.class, int.class}. Null
     * entries are skipped, and a null array gives a.B.f(), the same key as an empty array.
     */
    private static String getMethodSignature(String className, String methodName, Class<?>[] paraType) {
        StringBuilder builder = new StringBuilder();
        builder.append(className).append(".").append(methodName).append("(");
        if (paraType != null) {
            for (Class<?> type : paraType) {
                if (type != null) {
                    builder.append(type.getName()).append(";");
                }
            }
        }
        builder.append(")");
        return builder.toString();
    }
}
