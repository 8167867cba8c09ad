/*
 * Looks up classes by name and calls their public static methods reflectively. Each failure turns
 * into null, false or "", so callers need no try blocks. The typed helpers all go through
 * invokeStaticMethod, so a failed call is logged once, under the tag ReflectionUtils.
 */
package com.cydero.ads.utils;

import android.util.Log;

/**
 * Reaches classes and static methods by name, so that a network left out of the app makes its
 * calls no-ops instead of failing to link.
 */
public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /** The class, or null when it is not in the app. */
    public static Class<?> getClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The method's result, or null when the call fails; a failure is logged, not thrown. */
    public static Object invokeStaticMethod(Class<?> targetClass, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            // getMethod finds only public methods, and parameterTypes must match the declared
            // types exactly; invoke takes a null target for a static method. Exceptions thrown by
            // the method itself arrive wrapped and are caught here too.
            return targetClass.getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (Exception e) {
            Log.e(TAG, targetClass.getName() + "." + methodName + " failed", e);
            return null;
        }
    }

    /** False when the call fails. */
    public static boolean invokeStaticMethodReturnBoolean(Class<?> targetClass, String methodName, Class<?>[] parameterTypes, Object[] args) {
        // A Boolean.FALSE result and a failure both give false, so callers cannot tell them apart.
        return Boolean.TRUE.equals(invokeStaticMethod(targetClass, methodName, parameterTypes, args));
    }

    /** "" when the call fails. */
    public static String invokeStaticMethodReturnString(Class<?> targetClass, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Object result = invokeStaticMethod(targetClass, methodName, parameterTypes, args);
        return result instanceof String ? (String) result : "";
    }
}
