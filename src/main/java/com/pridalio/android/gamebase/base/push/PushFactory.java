/*
 * Builds a Pushable from a provider name by instantiating the matching adapter class by
 * reflection. Matching ignores case. An unknown name or a null instance ends in a
 * ReflectionException without cause.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

class PushFactory {
    public static Pushable newPushable(final String provider) throws ReflectionException {
        try {
            Object object;

            if ("FCM".equalsIgnoreCase(provider)) {
                object = ClassUtil.newInstanceForName("com.pridalio.android.gamebase.push.fcm.PushFCMAdapter");
                if (object != null) {
                    return (Pushable) object;
                }
            } else if ("TENCENT".equalsIgnoreCase(provider)) {
                object = ClassUtil.newInstanceForName("com.pridalio.android.gamebase.push.tencent.PushTencentAdapter");
                if (object != null) {
                    return (Pushable) object;
                }
            }
        } catch (Exception e) {
            // Any exception during loading or the cast is wrapped, keeping the original as cause.
            throw new ReflectionException("Not supported provider(" + provider + ")", e);
        }
        throw new ReflectionException("Not supported provider(" + provider + ")");
    }

}
