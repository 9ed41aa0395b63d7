/*
 * Defines a runtime exception that carries an error domain and an integer code alongside the
 * message, plus an optional map of extra values. It can wrap another exception as its cause; the
 * getDetail* methods read the domain, code or message of that cause. toJson turns the whole chain
 * into one JSONObject: a GamebaseException cause becomes a nested "error" object, serialized
 * recursively, and any other cause contributes only its message. toString, toJsonString and
 * toPrettyJsonString all build on toJson.
 */
package com.pridalio.android.gamebase.base;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseException extends RuntimeException {
    static final long serialVersionUID = 1L;

    protected final String mDomain;
    protected final int mCode;
    /**
     * Stays null until the first putExtra or putExtras call, so getExtra returns null both when no
     * extras exist and when the key is absent.
     */
    protected Map<String, Object> mExtras;

    public GamebaseException(String domain, int code, String detailMessage) {
        super(detailMessage);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(String domain, int code, Throwable cause) {
        super(cause);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(String domain, int code, String format, Object... args) {
        // The message is built with String.format, so a format string that does not match its args
        // throws before the fields are set.
        this(domain, code, String.format(format, args));
    }

    public GamebaseException(String domain, int code, String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        mDomain = domain;
        mCode = code;
    }

    public String getDomain() {
        return mDomain;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public String getDetailDomain() {
        Throwable cause = getCause();
        // Returns the domain only when the cause is a GamebaseException; any other cause, or no
        // cause, gives null.
        return cause instanceof GamebaseException && false == isCauseIsMe() ? ((GamebaseException) cause).getDomain() : null;
    }

    public int getDetailCode() {
        Throwable cause = getCause();
        // Returns 0 for a missing or non-Gamebase cause, so 0 cannot tell that case apart from a
        // cause whose own code is 0.
        return cause instanceof GamebaseException && false == isCauseIsMe() ? ((GamebaseException) cause).getCode() : 0;
    }

    public String getDetailMessage() {
        Throwable cause = getCause();
        return cause != null ? cause.getMessage() : null;
    }

    public void putExtra(String key, Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }

        mExtras.put(key, value);
    }

    public void putExtras(Map<String, Object> extras) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }

        mExtras.putAll(extras);
    }

    public Object getExtra(String key) {
        return mExtras == null ? null : mExtras.get(key);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("domain", getDomain());
            json.put("code", getCode());
            json.put("message", getMessage());

            JSONObject jsonExtras = new JSONObject();
            if (mExtras != null) {
                Set<String> extrasKeys = mExtras.keySet();
                for (String key : extrasKeys) {
                    jsonExtras.put(key, mExtras.get(key));

                    // 트랜잭션 ID는 최상위 항목에도 함께 넣음.
                    if (key.equalsIgnoreCase("transactionId")) {
                        json.put(key, mExtras.get(key));
                    }
                }
            }

            json.put("extras", jsonExtras);

            Throwable cause = getCause();
            // For example, outer code 1 wrapping a GamebaseException with code 2 gives
            // {"code":1,...,"error":{"code":2,...}}.
            if (cause instanceof GamebaseException) {
                if (cause != null && false == isCauseIsMe()) {
                    json.put("error", ((GamebaseException) cause).toJson());
                }
            } else {
                if (cause != null) {
                    json.put("cause", cause.getMessage());
                }
            }
        } catch (Exception e) {
            // On any failure the partly filled object is still returned, not null.
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        String prettyJsonStr = null;
        try {
            // Indents by 2 spaces; returns null if serialization fails.
            prettyJsonStr = toJson().toString(2);
        } catch (JSONException e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }
        return prettyJsonStr;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private boolean isCauseIsMe() {
        Throwable cause = getCause();
        return cause == this;
    }
}
