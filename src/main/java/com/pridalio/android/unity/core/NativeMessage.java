/*
 * Builds the JSON reply that native code hands back to Unity, with a top-level uri, a header
 * holding the transactionId, and an optional body. Builder collects a success flag, result code,
 * result message and free-form extras, then build() merges them into one map and converts it
 * through Json into the body. The three newBuilder factories differ only in where the uri and
 * transactionId come from.
 */
package com.pridalio.android.unity.core;

import com.pridalio.android.util.Json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMessage {
    private final String TAG = NativeMessage.class.getSimpleName();

    public static Builder newBuilder(String uri, String transactionId) {
        return new Builder(uri, transactionId);
    }

    public static Builder newBuilder(ToastUnityRequest rq) {
        return new Builder(rq.getRequestUri(), rq.getTransactionId());
    }

    /**
     * Uses the action's own URI string, not the URI of the request being answered.
     */
    public static Builder newBuilder(UnityAction action) {
        return newBuilder(action.getUri().toUriString(), action.getTransactionId());
    }

    private final String mUri;
    private final String mTransactionId;
    private JSONObject mBody;

    public NativeMessage(String uri, String transactionId) {
        mUri = uri;
        mTransactionId = transactionId;
    }

    /**
     * Serialization happens here on each call, and the result is null if it fails.
     */
    @Override
    public String toString() {
        String ret = null;
        try {
            // putOpt skips null values, so a null uri or transactionId leaves that key out rather
            // than failing.
            JSONObject m = new JSONObject()
                    .putOpt("uri", mUri)
                    .putOpt("header", new JSONObject()
                            .putOpt("transactionId", mTransactionId));

            if (mBody != null) {
                m.put("body", mBody);
            }

            ret = m.toString();
        } catch (JSONException e) {
            UnityLog.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    public static class Builder {
        private final String TAG = Builder.class.getSimpleName();

        public Builder setSuccess(boolean success) {
            mSuccess = success;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            mResultCode = resultCode;
            return this;
        }

        public Builder setResultMessage(String resultMessage) {
            mResultMessage = resultMessage;
            return this;
        }

        public Builder put(String key, Object val) {
            mExtras.put(key, val);
            return this;
        }

        public NativeMessage build() {
            Map<String, Object> message = new HashMap<>();
            message.put("isSuccessful", mSuccess);
            message.put("resultCode", mResultCode);
            message.put("resultMessage", mResultMessage);
            // Extras go in after the defaults, so an extra named isSuccessful, resultCode or
            // resultMessage replaces that field.
            message.putAll(mExtras);

            try {
                // Every build() writes into the same NativeMessage instance, so calling it twice
                // returns one object whose body reflects the latest builder state.
                mNativeMessage.mBody = new Json(message).toJsonObject();
            }  catch (JSONException e) {
                UnityLog.e(TAG, e.getMessage(), e);
            }

            return mNativeMessage;
        }

        private Builder(String uri, String transactionId) {
            mNativeMessage = new NativeMessage(uri, transactionId);
        }

        private final NativeMessage mNativeMessage;

        /**
         * With no setters called, the reply reports isSuccessful true, the SUCCESS code and the
         * message Success.
         */
        private boolean mSuccess = true;
        private int mResultCode = CommonPluginResultCode.SUCCESS.getCode();
        private String mResultMessage = "Success";
        private Map<String, Object> mExtras = new HashMap<>();
    }

}
