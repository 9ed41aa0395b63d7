/*
 * Registers with the Tencent XG push service using the access ID and key held by the push type,
 * after checking that the app may write system settings. If writing is not allowed, it opens the
 * system screen for granting that permission and returns 6 without calling the callback; otherwise
 * it configures XG and returns 0, with the token or the error delivered later through the
 * callback.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.internal.Logger2;

import java.lang.reflect.Method;

public final class TencentProvider implements RegistrationProvider {

    private PushType pushType;

    public TencentProvider(PushType pushType) {
        this.pushType = pushType;
    }

    @Override
    public int register(final Context context, final RegistrationCallback callback) {
        int errorCode = 0;

        boolean canWrite = true;
        try {
            // Settings.System.canWrite is looked up by reflection; if the lookup or the call
            // fails, canWrite stays true and registration goes ahead.
            Method method = Settings.System.class.getMethod("canWrite", Context.class);
            canWrite = (boolean) method.invoke(null, context);
        } catch (Exception ignored) {
        }

        Logger2.logDebug("callForXgToken,canWrite=".concat(String.valueOf(canWrite)));

        if (!canWrite) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            // FLAG_ACTIVITY_NEW_TASK is required because the context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            errorCode = 6;
        } else {
            long accessId = (long) pushType.getIdentity("accessId");
            String accessKey = (String) pushType.getIdentity("accessKey");

            if (Logger2.isDebugEnabled()) {
                XGPushConfig.enableDebug(context, true);
            }

            // The access ID and key are set before registerPush so that the registration uses
            // them.
            XGPushConfig.setAccessId(context, accessId);
            XGPushConfig.setAccessKey(context, accessKey);

            XGPushManager.registerPush(context, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    callback.onSuccess(data.toString());
                }

                @Override
                public void onFail(Object data, int errorCode, String message) {
                    Logger2.logError("callForXgToken,failed with error(" + errorCode + ") '" + message + "'!");
                    // The failure text joins the code and the message, so code 2 with 'timeout'
                    // becomes '(2) timeout'.
                    callback.onFailure(String.format("(%d) %s", errorCode, message));
                }
            });
        }

        return errorCode;
    }
}
