/*
 * Extends a generic log entry with crash-specific extras: a dump payload, a crash style and a
 * symbol method. Subclasses in this package hand a filled Builder to the package-private
 * constructor. It builds the base entry from type, level, message, user fields and transaction id,
 * then stores the three extras as named fields. setSessionId can add one more field afterwards.
 */
package com.pridalio.android.crash;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * 예외로그를 생성하기 위한 클래스
 */
public class ExceptionLog extends LogEntry {
    /**
     * Shared defaults that the crash log and the handled-exception log pass as style and symbol.
     */
    static final String defaultStyle = "android-java";

    static final String defaultSymbol = "proguard";

    public static final class Builder {
        private String logType;
        private LogLevel logLevel;
        private String logMessage;
        private String style;
        private String symbol;
        private String dumpData;
        private String transactionId;
        private Map<String, Object> userFields;

        public Builder setLogType(final String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(final LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(final String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setStyle(final String style) {
            this.style = style;
            return this;
        }

        public Builder setSymbol(final String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setDumpData(final String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserField(final Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Rejects null or empty values for every field except transaction id and user fields,
         * which may stay unset.
         */
        public ExceptionLog build() {
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNullOrEmpty(logMessage, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(style, "Style cannot be null or empty.");
            Validate.notNullOrEmpty(symbol, "Symbol cannot be null or empty.");
            Validate.notNullOrEmpty(dumpData, "Dump data cannot be null or empty.");

            return new ExceptionLog(this);
        }
    }

    /**
     * Outside the package this constructor is reached only through Builder.build. CrashLog and
     * HandledExceptionLog pass their builder here directly, so those checks do not run for them.
     */
    ExceptionLog(final Builder builder) {
        super(LogEntry.newBuilder()
                .setLogType(builder.logType)
                .setLogLevel(builder.logLevel)
                .setLogMessage(builder.logMessage)
                .setUserFields(builder.userFields)
                .setTransactionId(builder.transactionId)
                .build());

        // The extras are added under the keys dmpData, CrashStyle and SymMethod, apart from the
        // base builder's own fields.
        putField("dmpData", builder.dumpData);
        putField("CrashStyle", builder.style);
        putField("SymMethod", builder.symbol);
    }

    /**
     * 로그의 부가정보에 세션 ID를 추가
     *
     * @param sessionId 추가할 세션 ID
     */
    public void setSessionId(final String sessionId) {
        // Stored under the key SessionID. CrashLog calls this right after construction.
        putField("SessionID", sessionId);
    }
}
