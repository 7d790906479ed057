/*
 * Calls a static method by reflection, given a class name, a method name and parameter types. It
 * returns the method's result, or null when any step fails.
 */
package com.calrenor.hexin.android.component;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Invokes static methods through reflection; returns null on failure.
 */
public class StaticMethodInvoker {
    
    public static Object invokeStatic(String fullClassName,
            String methodName,
            Class<?>[] parameterTypes, Object... values) {
        try {
            Class<?> clazz = Class.forName(fullClassName);
            if (clazz != null) {
                // getDeclaredMethod finds only methods declared on this class itself, not
                // inherited ones. The setAccessible call below lets private methods run as well.
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                    Object o = method.invoke(null, values);
                    return o;
                }
            }
        } catch (Exception e) {
            // A failure returns null, the same result as a void method or one that returns null,
            // so callers cannot tell the two apart.
            Log.e("ReflectUtil", "invokeStaticMethod got Exception:", e);
        }
        return null;
    }
}
