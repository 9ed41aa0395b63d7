package com.pridalio.android.gamebase.base;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Resource lookups by name and constant-class checks.
 */
public final class Utility {
    private Utility() {
    }

    /** The id of the app's resource of that name and type, 0 if there is none. */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static boolean isValidResourceId(int resourceId) {
        return resourceId != 0;
    }

    /** Whether value equals one of the public static String constants of the named class. */
    public static boolean containsStringInClass(String className, String value) {
        if (value == null) {
            return false;
        }
        try {
            for (Field field : Class.forName(className).getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                        && value.equals(field.get(null))) {
                    return true;
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            return false;
        }
        return false;
    }
}
