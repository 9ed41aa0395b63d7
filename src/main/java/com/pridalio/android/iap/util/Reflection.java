/*
 * Instantiates a class by name through its public no-argument constructor and passes the
 * reflective exceptions up to the caller.
 */
package com.pridalio.android.iap.util;

/**
 * Creates objects from class names.
 */
public final class Reflection {

    private Reflection() {
    }

    public static Object newInstance(String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return Class.forName(className).newInstance();
    }
}
