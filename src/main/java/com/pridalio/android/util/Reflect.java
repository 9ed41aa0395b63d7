package com.pridalio.android.util;

import java.lang.reflect.InvocationTargetException;

public final class Reflect {
    private Reflect() {
    }

    /**
     * Calls the public static no-argument method of the class named; throws when the class or
     * method is missing or the method throws.
     */
    public static Object invokeStatic(String className, String methodName)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return Class.forName(className).getMethod(methodName).invoke(null);
    }
}
