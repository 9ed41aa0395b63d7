/*
 * Passes a provider name to PushFactory.newPushable and returns the Pushable it creates, letting
 * any ReflectionException through.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ReflectionException;

public class PushProvider {
    public static Pushable newPushable(final String provider) throws ReflectionException {
        return PushFactory.newPushable(provider);
    }

}
