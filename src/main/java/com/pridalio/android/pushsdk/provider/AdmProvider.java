package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.util.StringUtils;

/**
 * <p>A class that provides a way to register ADM Service and wrap the result.</p>
 */
public final class AdmProvider implements RegistrationProvider {

    private AdmProvider() {
    }

    private static AdmProvider getInstance() {
        return AdmProviderHolder.INSTANCE;
    }

    /**
     * Non-null while an ADM registration started by register() is pending.
     */
    public RegistrationCallback callback;

    /**
     * Delivers the result once and clears the pending callback so a new registration can start.
     */
    private void notifySuccess(String registrationId) {
        if (callback != null) {
            callback.onSuccess(registrationId);
            callback = null;
        }
    }

    private void notifyFailure(String errorMessage) {
        if (callback != null) {
            callback.onFailure(errorMessage);
            callback = null;
        }
    }

    /**
     * <p>Registers to ADM to get registration ID.</p>
     *
     * @param context an application {@link Context}
     * @return returns fail reason code and {@code 0} if success.
     */
    @Override
    public int register(Context context, RegistrationCallback callback) {
        // Stays 1 when ADM is unsupported or any error is caught. It is 0 when an id was delivered
        // or registration started, and 4 when one is already pending.
        int errorCode = 1;
        try {
            // Throws when the manifest is not set up for ADM, which ends in code 1.
            ADMManifest.checkManifestAuthoredProperly(context);
            ADM adm = new ADM(context);

            if (adm.isSupported()) {
                final String registrationId = adm.getRegistrationId();

                if (!StringUtils.isBlank(registrationId)) {
                    // An existing id goes straight to the given callback and is not stored.
                    callback.onSuccess(registrationId);
                    errorCode = 0;
                } else {
                    if (this.callback != null) {
                        // A registration is already in progress.
                        errorCode = 4;
                    } else {
                        // Kept until ADM reports back, which also blocks concurrent register()
                        // calls with code 4.
                        this.callback = callback;
                        adm.startRegister();
                        errorCode = 0;
                    }
                }
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            // Thrown when the ADM library classes are absent at runtime.
            Logger2.logError("This application is not supported ADM : " + Log.getStackTraceString(noClassDefFoundError));
        } catch (Exception e) {
            Logger2.logError("Fail to register ADM : " + Log.getStackTraceString(e));
        }

        return errorCode;
    }

    /**
     * Initialization-on-demand holder class that helps {@link AdmProvider} to be a singleton instance
     * lazily.
     */
    public static final class AdmProviderHolder {
        public static final AdmProvider INSTANCE = new AdmProvider();

        private AdmProviderHolder() {
        }
    }

}
