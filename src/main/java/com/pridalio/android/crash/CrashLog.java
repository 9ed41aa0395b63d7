/*
 * Turns an uncaught Throwable into a fatal log entry whose type records whether the app was
 * active. Callers get a Builder through create, give it the throwable and ids, and call build. The
 * constructor then maps those values onto an ExceptionLog.Builder with the shared style and
 * symbol, and adds the session id as an extra field.
 */
package com.pridalio.android.crash;

import android.content.Context;
import android.util.Base64;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * 크래시 로깅을 위한 클래스
 */
public class CrashLog extends ExceptionLog {
    public static final class Builder {
        private final Context context;
        private final boolean active;

        private String message;
        private String dumpData;
        private String sessionId;
        private String transactionId;
        private Map<String, Object> userFields;

        private Builder(final Context context, boolean active) {
            this.context = context;
            this.active = active;
        }

        public Builder setThrowable(final Throwable throwable) {
            // The message and the dump both come only from this call, so build fails unless it was
            // made. The dump is the device report plus the stack trace, UTF-8 encoded and Base64
            // encoded without line breaks.
            dumpData = Base64.encodeToString(CrashReport.reportBytes(context, throwable), Base64.NO_WRAP);
            message = throwable.toString();

            return this;
        }

        public Builder setSessionId(final String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setTransactionId(final String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserFields(final Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        public CrashLog build() {
            Validate.notNull(message, "Log message cannot be null.");
            Validate.notNull(dumpData, "Dump data cannot be null.");
            // A session id is required only for an active crash, while a transaction id is
            // required in both cases.
            if (active) {
                Validate.notNullOrEmpty(sessionId, "Session id cannot be null or empty.");
            }
            Validate.notNullOrEmpty(transactionId, "Transaction id cannot be null or empty.");

            return new CrashLog(this);
        }
    }

    private static String crashType(boolean active) {
        return active ? "CRASH" : "CRASH_FROM_INACTIVATED_STATE";
    }

    private CrashLog(final Builder builder) {
        // The ExceptionLog.Builder goes straight to the parent constructor without its build step,
        // so the checks in build above are the only ones applied to these values.
        super(new ExceptionLog.Builder()
                .setLogType(crashType(builder.active))
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(builder.message)
                .setStyle(defaultStyle)
                .setSymbol(defaultSymbol)
                .setDumpData(builder.dumpData)
                .setTransactionId(builder.transactionId)
                .setUserField(builder.userFields));

        setSessionId(builder.sessionId);
    }

    public static Builder create(final Context context, boolean active) {
        return new Builder(context, active);
    }
}
