package com.pridalio.android.pushsdk;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Registers the stored params again with a fresh token when the instance-id service says the
 * token was refreshed.
 */
public class GcmIdListener extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        TokenReregistrar.handleInvalidToken(getApplicationContext());
    }
}
