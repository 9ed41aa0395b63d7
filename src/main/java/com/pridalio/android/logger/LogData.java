package com.pridalio.android.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One log for the collector: its type (the tag), level, message (the body), creation time and
 * transaction id, plus free fields. The filters read the first four through ttbc, ttbe, ttbg and
 * ttbh. Map values under keys that start with '_' are sent as top-level fields.
 */
public class LogData {
    private final Map<String, Object> fields = new HashMap<String, Object>();
    private String logType = "NORMAL";
    private LogLevel logLevel = LogLevel.INFO;
    private String message = "";
    private long createTime = System.currentTimeMillis();
    private String transactionId = UUID.randomUUID().toString();

    public LogData() {
    }

    /** The entry's core values and its other fields; LoggerImpl adds the user fields. */
    static LogData of(LogEntry entry) {
        LogData data = new LogData();
        data.putAll(entry.getFields());
        data.logType = entry.getLogType();
        data.logLevel = entry.getLogLevel();
        data.message = entry.getLogMessage();
        data.createTime = entry.getCreateTime();
        data.transactionId = entry.getTransactionId();
        return data;
    }

    public void putField(String key, Object value) {
        fields.put(key, value);
    }

    public void putAll(Map<String, Object> values) {
        fields.putAll(values);
    }

    public void setTag(String tag) {
        logType = tag;
    }

    public void setLevel(LogLevel level) {
        logLevel = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** True while no free field has been put. */
    public boolean isEmpty() {
        return fields.isEmpty();
    }

    /** The log type. */
    public String ttbc() {
        return logType;
    }

    /** The log level. */
    public LogLevel ttbe() {
        return logLevel;
    }

    /** The body. */
    public String ttbg() {
        return message;
    }

    /** The creation time in milliseconds. */
    public long ttbh() {
        return createTime;
    }

    /** The entry as the collector takes it: free fields first, the core keys over them. */
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>(fields);
        map.put("logType", logType);
        map.put("logLevel", logLevel.name());
        map.put("body", message);
        map.put("createTime", createTime);
        map.put("transactionID", transactionId);
        return map;
    }
}
