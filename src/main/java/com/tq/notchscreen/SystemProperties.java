/*
 * Reads Android system properties by reflecting on android.os.SystemProperties.get(String). The
 * method is looked up once, when the single instance is built. get returns the trimmed value. It
 * returns "" for a null key, a method that could not be found, a null result or any failure during
 * the call.
 */
package com.tq.notchscreen;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemProperties
{
    /**
     * Static, but assigned in the constructor, so getSingle must run before get can return
     * anything but "".
     */
    private static Method getStringProperty = null;

    private static SystemProperties single = null;

    /**
     * Created on the first call. Every later call returns the same instance.
     */
    public static SystemProperties getSingle()
    {
        if (single == null)
        {
            synchronized (SystemProperties.class)
            {               
                single = new SystemProperties();
            }
        }
        return single;
    }

    private SystemProperties()
    {
        getStringProperty = getMethod(getClass("android.os.SystemProperties"));
    }

    /**
     * Class.forName is tried first, then the system class loader. Null comes back if both fail.
     */
    private Class getClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
        	Log.e("sjmy", e.toString());
            try
            {
                return ClassLoader.getSystemClassLoader().loadClass(className);
            }
            catch (ClassNotFoundException e1)
            {
            	Log.e("sjmy", e1.toString());
            }
            catch (Throwable e1)
            {
            	Log.e("sjmy", e1.toString());

            }

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private Method getMethod(Class cls)
    {
        Method method = null;
        if (cls != null)
        {
            try
            {
                method = cls.getMethod("get", String.class);
            }
            catch (Exception e)
            {
            	Log.e("sjmy", e.toString());
            }
            catch (Throwable e1)
            {
            	Log.e("sjmy", e1.toString());

            }
        }
        return method;
    }

    public final String get(String key)
    {
        String value = "";
        if (key == null)
        {
            return value;
        }
        try
        {
            if (getStringProperty != null)
            {
                // The method is static, so invoke takes a null receiver.
                value = (String) getStringProperty.invoke(null, key);
            }
            if (value != null)
            {
                value = value.trim();
            }
            else
            {
                value = "";
            }
        }
        catch (Exception e)
        {
        }
        catch (Throwable e1)
        {
            e1.printStackTrace();
        }
        // Example: a property holding " abc " comes back as "abc".
        return value;
    }
}
