/*
 * Loads classes by name and creates instances through their declared no-argument constructor,
 * which must be accessible. Every reflection failure becomes the checked ReflectionException, with
 * the class name in its message.
 */
package com.pridalio.android.gamebase.base;

/**
 * Loads the adapter modules by class name.
 */
public final class ClassUtil {
    private ClassUtil() {
    }

    public static Class<?> getClassForName(String className) throws ReflectionException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new ReflectionException("Class not found: " + className, e);
        }
    }

    public static Object newInstanceForName(String className) throws ReflectionException {
        try {
            // A missing class already arrives as ReflectionException from getClassForName and
            // passes straight through. ReflectiveOperationException covers a missing constructor,
            // an abstract class, denied access or a constructor that throws.
            return getClassForName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ReflectionException("Cannot create " + className, e);
        }
    }
}
