/*
 * Maps the push type's provider name to a RegistrationProvider: ADM shares one instance, GCM and
 * TENCENT get a new one per call, and any other name throws UnsupportedOperationException.
 */
package com.pridalio.android.pushsdk.provider;

import com.pridalio.android.pushsdk.PushType;

public final class ProviderFactory {
    private ProviderFactory() {
    }

    public static RegistrationProvider create(PushType pushType) {

        String provider = pushType.getProvider();

        // A null provider name throws NullPointerException from the string switch.
        switch (provider) {
            case "ADM":
                return AdmProvider.AdmProviderHolder.INSTANCE;
            case "GCM":
                return new GcmProvider(pushType);
            case "TENCENT":
                return new TencentProvider(pushType);
            default:
                throw new UnsupportedOperationException("Not yet implements type : ".concat(String.valueOf(provider)));
        }
    }
}
