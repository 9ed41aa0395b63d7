package com.pridalio.android.unity.core;

import android.app.Activity;

import com.pridalio.android.unity.core.uri.ToastUnityUri;

/**
 * One request handler of the bridge, registered in UnityActionRegistry under the URI that getUri
 * gives. onMessage keeps the request's transaction id for the reply, then runs action.
 */
public abstract class UnityAction {
    private volatile String mTransactionId;

    protected abstract ToastUnityUri getUri();

    protected abstract NativeMessage action(ToastUnityRequest request);

    String onMessage(UnityMessage message) {
        ToastUnityRequest request = new ToastUnityRequest(this, message);
        mTransactionId = request.getTransactionId();
        NativeMessage reply = action(request);
        return reply != null ? reply.toString() : null;
    }

    /** The transaction id of the last request this action received. */
    public String getTransactionId() {
        return mTransactionId;
    }

    protected Activity getUnityActivity() {
        return UnityReflection.getUnityActivity();
    }
}
