package com.pridalio.android.pushsdk.internal;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the device token for a sender id from Google's instance-id service. It blocks, so it
 * runs off the main thread.
 */
public final class GoogleInstanceId {
    private GoogleInstanceId() {
    }

    public static TokenResult getToken(Context context, String senderId) {
        try {
            return new TokenResult(InstanceID.getInstance(context).getToken(senderId, "GCM"), "success");
        } catch (Exception e) {
            Logger2.logException("Fail to get a token from instance id", e);
            return new TokenResult(null, String.valueOf(e.getMessage()));
        }
    }

    public static final class TokenResult {
        public final String token;
        public final String resultMessage;

        TokenResult(String token, String resultMessage) {
            this.token = token;
            this.resultMessage = resultMessage;
        }
    }
}
