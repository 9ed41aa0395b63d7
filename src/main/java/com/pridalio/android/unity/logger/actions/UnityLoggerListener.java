/*
 * Forwards logger events to Unity as JSON text messages. Each of the four callbacks builds a
 * message through messageBuilderWithLog, which sets a URI ending in that event's key, stamps the
 * action's transaction id and puts the log entry as JSON under "log". The text is then sent to the
 * Unity method whose name ListenerMethods read for that event. The listener can only be built once
 * ListenerMethods has parsed all four method names from the request parameter.
 */
package com.pridalio.android.unity.logger.actions;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.ToastLoggerListener;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnitySendMessageCallback;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.logger.LogEntryExtension;
import com.pridalio.android.unity.logger.LogFilterExtension;

import org.json.JSONException;
import org.json.JSONObject;

final class UnityLoggerListener implements ToastLoggerListener {
    /**
     * Each key does two jobs: it is the last URI segment of the matching outgoing message, and it
     * is the parameter field that holds the Unity method name for that event. FILTER_KEY also
     * labels the filter object inside the filter message.
     */
    private static final String SUCCESS_KEY = "success";
    private static final String FILTER_KEY = "filter";
    private static final String SAVE_KEY = "save";
    private static final String ERROR_KEY = "error";

    /**
     * Only its transaction id is read, once for every message sent.
     */
    private UnityAction mAction;
    private ListenerMethods mListenerMethods;

    UnityLoggerListener(UnityAction action, ListenerMethods listenerMethods) {
        mAction = action;
        mListenerMethods = listenerMethods;
    }

    @Override
    public void onSuccess(LogEntry logEntry) {
        NativeMessage.Builder builder = messageBuilderWithLog(logEntry, SUCCESS_KEY);
        // A fresh callback is made per event, aimed at the method name that the parameter gave
        // under "success".
        UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getSuccess());
        callback.onCallback(builder.build().toString());
    }

    @Override
    public void onFilter(LogEntry logEntry, LogFilter logFilter) {
        NativeMessage.Builder builder = messageBuilderWithLog(logEntry, FILTER_KEY);
        // The filter message carries both the entry under "log" and the filter that caught it
        // under "filter".
        builder.put(FILTER_KEY, LogFilterExtension.toJsonObject(logFilter));

        UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getFilter());
        callback.onCallback(builder.build().toString());
    }

    @Override
    public void onSave(LogEntry logEntry) {
        NativeMessage.Builder builder = messageBuilderWithLog(logEntry, SAVE_KEY);
        UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getSave());
        callback.onCallback(builder.build().toString());
    }

    @Override
    public void onError(LogEntry logEntry, Exception e) {
        // Only the exception's message text goes to Unity, under "errorMessage"; the stack trace
        // is not sent.
        NativeMessage.Builder builder = messageBuilderWithLog(logEntry, ERROR_KEY).put("errorMessage", e.getMessage());
        UnitySendMessageCallback callback = new UnitySendMessageCallback(mListenerMethods.getError());
        callback.onCallback(builder.build().toString());
    }

    /**
     * Shared start of every message, for example onSave passes "save", so the URI is built from
     * "logger", "listener" and "save".
     */
    private NativeMessage.Builder messageBuilderWithLog(LogEntry logEntry, String callbackMethodKey) {
        ToastUnityUri uri = ToastUnityUri.of("logger", "listener", callbackMethodKey);
        return NativeMessage.newBuilder(uri.toString(), mAction.getTransactionId()).put("log", LogEntryExtension.toJsonObject(logEntry));
    }

    static final class ListenerMethods {
        private String mSuccess;
        private String mFilter;
        private String mSave;
        private String mError;

        /**
         * All four keys are required, because getString throws JSONException when a key is missing
         * and construction then fails.
         */
        ListenerMethods(JSONObject parameter) throws JSONException {
            mSuccess = parameter.getString(SUCCESS_KEY);
            mFilter = parameter.getString(FILTER_KEY);
            mSave = parameter.getString(SAVE_KEY);
            mError = parameter.getString(ERROR_KEY);
        }

        String getSuccess() {
            return mSuccess;
        }

        String getFilter() {
            return mFilter;
        }

        String getSave() {
            return mSave;
        }

        String getError() {
            return mError;
        }
    }
}
