/*
 * Logs an exception the app caught itself as a fatal entry of type HANDLED. The caller supplies a
 * message and a throwable, whose device report becomes the dump. No transaction id or session id
 * is set.
 */
package com.pridalio.android.crash;

import android.content.Context;
import android.util.Base64;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * 처리된 예외를 로깅하기 위한 클래스
 */
public class HandledExceptionLog extends ExceptionLog {
    public static final class Builder {
        private final Context context;

        private String message;
        private String dumpData;
        private Map<String, Object> userFields;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * Unlike CrashLog, the message is not taken from the throwable and must be set separately.
         */
        public Builder setThrowable(final Throwable throwable) {
            dumpData = Base64.encodeToString(CrashReport.reportBytes(context, throwable), Base64.NO_WRAP);
            return this;
        }

        public Builder setUserFields(final Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        public HandledExceptionLog build() {
            // Message and dump must both be set and non-empty, while user fields are optional.
            Validate.notNullOrEmpty(message, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(dumpData, "Dump data cannot be null or empty.");

            return new HandledExceptionLog(this);
        }
    }

    private HandledExceptionLog(final Builder builder) {
        // The parent builder is passed without being built, so only the two checks above guard
        // these values.
        super(new ExceptionLog.Builder()
                .setLogType("HANDLED")
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(builder.message)
                .setStyle(ExceptionLog.defaultStyle)
                .setSymbol(ExceptionLog.defaultSymbol)
                .setDumpData(builder.dumpData)
                .setUserField(builder.userFields));
    }
}
