/*
 * Represents one log record as a string-keyed map built through Builder. The builder maps null
 * arguments to defaults and keeps a random UUID as the transaction id unless a non-empty one is
 * given. build checks the fields, then the private constructor copies them into the map together
 * with the log version and creation time. Subclasses can copy a record and add or remove entries
 * through put and putAll.
 */
package com.pridalio.android.iap.logger;

import com.pridalio.android.iap.util.Validate;
import com.pridalio.android.logger.LogLevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LogObject implements Serializable {

    private static final long serialVersionUID = 7560359905297430245L;
    private static final String TAG = LogObject.class.getSimpleName();

    private final Map<String, Object> mData;

    private LogObject(final Builder builder) {
        mData = new HashMap<>();

        mData.put(LogField.LOG_TYPE, builder.mLogType);
        mData.put(LogField.LOG_SOURCE, builder.mLogSource);
        mData.put(LogField.LOG_VERSION, LogVersion.VERSION);
        mData.put(LogField.LOG_LEVEL, builder.mLogLevel.name());
        mData.put(LogField.LOG_MESSAGE, builder.mLogMessage);
        // The creation time is taken when build runs, in milliseconds since the epoch, not when
        // the Builder was created.
        mData.put(LogField.LOG_CREATE_TIME, System.currentTimeMillis());
        mData.put(LogField.LOG_TRANSACTION_ID, builder.mTransactionId);
    }

    protected LogObject(final LogObject log) {
        mData = new HashMap<>(log.get());
    }

    public Object get(String key) {
        return mData.get(key);
    }

    /**
     * Returns the internal map itself, so changes made through it alter this record.
     */
    public Map<String, Object> get() {
        return mData;
    }

    /**
     * A null value removes the key instead of storing null. putAll does not apply this rule and
     * stores map values as given.
     */
    protected void put(String key, Object value) {
        if (value == null) {
            mData.remove(key);
        } else {
            mData.put(key, value);
        }
    }

    protected void putAll(Map<? extends String, ?> map) {
        mData.putAll(map);
    }

    public final static class Builder {
        private String mLogType;
        private String mLogSource;
        private LogLevel mLogLevel;
        private String mLogMessage;
        /**
         * Each Builder gets its own random UUID when it is created, so records built without
         * setTransactionId still carry distinct ids.
         */
        private String mTransactionId = UUID.randomUUID().toString();

        public Builder setLogSource(String logSource) {
            this.mLogSource = logSource == null ? "" : logSource;
            return this;
        }

        public Builder setLogType(String logType) {
            this.mLogType = logType == null ? "" : logType;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            // A null level falls back to DEBUG, while the string setters fall back to an empty
            // string.
            this.mLogLevel = logLevel == null ? LogLevel.DEBUG : logLevel;
            return this;
        }

        public Builder setLogMessage(String message) {
            this.mLogMessage = message == null ? "" : message;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.mTransactionId = transactionId;
            }
            return this;
        }

        public LogObject build() {
            Validate.notNull(mLogType, "Log type cannot be null.");
            Validate.notNull(mLogSource, "Log source cannot be null.");
            Validate.notNull(mLogLevel, "Log level cannot be null.");
            Validate.notNull(mLogMessage, "Log message cannot be null.");
            Validate.notNull(mTransactionId, "Log transaction id cannot be null.");

            return new LogObject(this);
        }

    }
}
