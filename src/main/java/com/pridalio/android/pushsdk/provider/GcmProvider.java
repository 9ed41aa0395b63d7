/*
 * Obtains a GCM registration token asynchronously for the sender ID held by the push type.
 * register starts a GcmTokenTask whose background step calls GoogleInstanceId.getToken and whose
 * post-execute step reports the token or the failure to the callback; register itself always
 * returns 0.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.internal.GoogleInstanceId;

public final class GcmProvider implements RegistrationProvider {
    private String senderId;

    public GcmProvider(PushType pushType) {
        this.senderId = (String) pushType.getIdentity("senderId");
    }

    static final class GcmTokenTask extends AsyncTask<String, Void, GoogleInstanceId.TokenResult> {

        private Context context;
        private RegistrationCallback callback;

        GcmTokenTask(Context context, RegistrationCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        private GoogleInstanceId.TokenResult fetchToken(String... params) {
            // An empty or null sender ID skips the token request and yields a null result, which
            // is reported as a failure with a null message.
            String senderId = params[0];
            return TextUtils.isEmpty(senderId) ? null : GoogleInstanceId.getToken(context, senderId);
        }

        private void dispatchResult(GoogleInstanceId.TokenResult result) {
            // A result whose token is empty also counts as a failure, and its resultMessage is
            // passed on.
            boolean success = result != null && !TextUtils.isEmpty(result.token);

            if (!success) {
                callback.onFailure(result == null ? null : result.resultMessage);
            } else {
                callback.onSuccess(result.token);
            }
        }

        @Override
        protected GoogleInstanceId.TokenResult doInBackground(String... params) {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(GoogleInstanceId.TokenResult result) {
            dispatchResult(result);
        }
    }

    @Override
    public int register(Context context, RegistrationCallback callback) {

        new GcmTokenTask(context, callback).execute(senderId);
        return 0;
    }
}
