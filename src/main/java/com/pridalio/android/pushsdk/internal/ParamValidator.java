/*
 * Validates the map of a map-based PushSdk call before it is used. After checking appKey, userId,
 * the push type and the server URL, it walks the public fields of PushSdk by reflection, reads
 * each one as a string key and applies that field's RequiredKey or OptionalKey annotation. The
 * first failure is logged and returns false.
 */
package com.pridalio.android.pushsdk.internal;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.PushSdk;
import com.pridalio.android.pushsdk.annotations.OptionalKey;
import com.pridalio.android.pushsdk.annotations.RequiredKey;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * Checks the map of the map-based PushSdk calls against the keys PushSdk declares: the required
 * keys of the push type are there and not empty, and each value has its declared type. Other keys
 * are allowed; the map is only read.
 */
public final class ParamValidator {
    private ParamValidator() {
    }

    public static boolean validateParams(String appKey, String userId, Map<String, Object> params) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId) || params == null) {
            Logger2.logError("validate,appKey, userId and params are required");
            return false;
        }
        Object pushType = params.get(PushSdk.KEY_PUSH_TYPE);
        // The push type must equal one of the three PushSdk constants; a missing entry reads as
        // null and fails here.
        if (!Arrays.asList(PushSdk.PUSH_TYPE_GCM, PushSdk.PUSH_TYPE_TENCENT, PushSdk.PUSH_TYPE_ADM).contains(pushType)) {
            Logger2.logError("validate,unknown " + PushSdk.KEY_PUSH_TYPE + "=" + pushType);
            return false;
        }
        if (!(params.get(PushSdk.KEY_SERVER_URL) instanceof String)) {
            Logger2.logError("validate," + PushSdk.KEY_SERVER_URL + " is required");
            return false;
        }
        for (Field field : PushSdk.class.getFields()) {
            String key;
            try {
                // A non-static field throws on get(null) and a non-String value fails the cast;
                // both are skipped, so only string constants act as keys.
                key = (String) field.get(null);
            } catch (Exception e) {
                continue;
            }
            Object value = params.get(key);
            RequiredKey required = field.getAnnotation(RequiredKey.class);
            if (required != null && (required.pushType().isEmpty() || required.pushType().equals(pushType))) {
                if (value == null || "".equals(value) || !boxed(required.parameterType()).isInstance(value)) {
                    Logger2.logError("validate,required " + key + "=" + value);
                    return false;
                }
            }
            OptionalKey optional = field.getAnnotation(OptionalKey.class);
            if (optional != null && value != null && !boxed(optional.parameterType()).isInstance(value)) {
                Logger2.logError("validate,wrong type of " + key + "=" + value);
                return false;
            }
        }
        return true;
    }

    /**
     * Annotations declare primitive types but map values are boxed, so int.class becomes
     * Integer.class for isInstance; an Integer 5 passes an int key, while a Long 5 does not.
     */
    private static Class<?> boxed(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == int.class) {
            return Integer.class;
        }
        return type;
    }
}
