/*
 * Request object handed to an action, combining a parsed UnityMessage with the action that will
 * handle it. Constructors chain from raw JSON to UnityMessage to individual fields. The path
 * variables are computed once, by matching the request URI against the action's URI pattern.
 */
package com.pridalio.android.unity.core;

import com.pridalio.android.unity.core.uri.ToastUnityUri;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request 에 매핑되는 포멧을 가진다
 */
public class ToastUnityRequest {

    /**
     * Throws JSONException when msg is not a valid JSON object.
     */
    public ToastUnityRequest(UnityAction action, String msg) throws JSONException {
        this(action, new UnityMessage(msg));
    }
    public ToastUnityRequest(UnityAction action, UnityMessage msg) {
        this(action, msg.getTransactionId(), msg.getUri(), msg.getPayload());
    }
    ToastUnityRequest(UnityAction action, String transactionId, String requestUri, JSONObject payload) {
        mTransactionId = transactionId;
        mActionUri = action.getUri();
        mRequestUri = requestUri;
        mPayload = payload;
        // The map is computed eagerly, so getPathVariable is a plain lookup on it.
        mPathVariables = mActionUri.getPathVariables(mRequestUri);
    }

    /**
     * Request 의 TransactionId
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Reqeust 의 URI 정보
     */
    public String getRequestUri() {
        return mRequestUri;
    }

    /**
     * Action 의 URI에 포함된 PathVariable 에 대한 실제 값
     */
    public String getPathVariable(String name) {
        return mPathVariables.get(name);
    }

    /**
     * Action 에서 입력받을 데이터
     */
    public JSONObject getPayload() {
        // Null when the message has no payload object, since UnityMessage reads it with
        // optJSONObject.
        return mPayload;
    }

    // ================================================================================
    // Members
    // ================================================================================

    private String mTransactionId;
    private ToastUnityUri mActionUri;
    private String mRequestUri;
    private JSONObject mPayload;
    private Map<String, String> mPathVariables;
}
