/*
 * Represents one log record as a map of standard fields plus an optional map of user fields,
 * created through a Builder and rendered as indented JSON. The Builder keeps defaults and skips
 * null or empty inputs. build() then copies its state into a new entry and stamps the creation
 * time. Subclasses can add fields through putField and copy an entry with the protected
 * constructor, and package code can read the raw map.
 */
package com.pridalio.android.logger;

import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry {
    /**
     * Holds the standard keys logType, logLevel (stored as the level's name), body, createTime and
     * transactionID; the getters cast values back out of this map.
     */
    private final Map<String, Object> fields;

    /**
     * Stays null until a user field is first set, so getUserFields can return null.
     */
    private Map<String, Object> userFields;

    private LogEntry(final Builder builder) {
        fields = new HashMap<String, Object>();

        fields.put("logType", builder.logType);
        fields.put("logLevel", builder.logLevel.name());
        fields.put("body", builder.logMessage);
        // createTime is taken when build() runs, not when the builder was created.
        fields.put("createTime", System.currentTimeMillis());
        fields.put("transactionID", builder.transactionId);

        // The builder's map is copied, so setting user fields on the same builder after build
        // does not change this entry.
        if (builder.userFields != null) {
            userFields = new HashMap<String, Object>(builder.userFields);
        }
    }

    protected LogEntry(LogEntry log) {
        // Both maps are copied shallowly: the copy gets new maps, but the values inside them are
        // shared with the source entry.
        fields = new HashMap<String, Object>(log.fields);

        if (log.userFields != null) {
            userFields = new HashMap<String, Object>(log.userFields);
        }
    }

    public String getLogType() {
        return (String) fields.get("logType");
    }

    public LogLevel getLogLevel() {
        // The level is looked up again by name, which works only while the stored name is a
        // registered LogLevel; putting another string under "logLevel" through putField would make
        // this throw.
        return LogLevel.valueOf((String) fields.get("logLevel"));
    }

    public String getLogMessage() {
        return (String) fields.get("body");
    }

    public long getCreateTime() {
        return (Long) fields.get("createTime");
    }

    public String getTransactionId() {
        return (String) fields.get("transactionID");
    }

    protected void putField(String key, Object value) {
        fields.put(key, value);
    }

    Object getField(String key) {
        return fields.get(key);
    }

    Map<String, Object> getFields() {
        // Returns the live map, not a copy, so changes made through it change this entry.
        return fields;
    }

    public Object getUserField(String key) {
        return (userFields != null && key != null) ? userFields.get(key) : null;
    }

    public Map<String, Object> getUserFields() {
        return userFields;
    }

    public void setUserField(String key, Object value) {
        if (key == null || value == null) {
            return;
        }

        if (userFields == null) {
            userFields = new HashMap<String, Object>();
        }

        userFields.put(key, value);
    }

    public void setUserFields(Map<String, Object> values) {
        if (values == null || values.isEmpty()) {
            return;
        }

        if (userFields == null) {
            userFields = new HashMap<String, Object>();
        }

        userFields.putAll(values);
    }

    @Override
    public String toString() {
        String entry;
        try {
            JSONObject userFieldJson = (userFields != null) ? new Json(userFields).toJsonObject() : null;
            // putOpt skips a null value, so an entry without user fields has no "userFields" key
            // at all; the output is indented by two spaces.
            entry = new JSONObject(fields).putOpt("userFields", userFieldJson).toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            // If JSON conversion fails, this falls back to Object's default class-name-and-hash
            // string.
            entry = super.toString();
        }

        return entry;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String logType;

        private LogLevel logLevel;

        private String logMessage;

        private Map<String, Object> userFields;

        private String transactionId;


        private Builder() {
            logType = "NORMAL";
            logLevel = LogLevel.NONE;
            logMessage = "";
            userFields = null;
            // The transaction id is drawn once per builder, so every entry built from the same
            // builder shares it unless setTransactionId changes it.
            transactionId = UUID.randomUUID().toString();
        }

        public Builder setLogType(String logType) {
            if (logType != null && !logType.isEmpty()) {
                this.logType = logType;
            }

            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            if (logLevel != null) {
                this.logLevel = logLevel;
            }

            return this;
        }

        public Builder setLogMessage(String logMessage) {
            if (logMessage != null) {
                this.logMessage = logMessage;
            }

            return this;
        }

        public Builder setUserField(String key, Object value) {
            if (key != null && value != null) {
                if (this.userFields == null) {
                    this.userFields = new HashMap<String, Object>();
                }

                this.userFields.put(key, value);
            }

            return this;
        }

        public Builder setUserFields(Map<String, Object> values) {
            if (values == null || values.isEmpty()) {
                return this;
            }

            if (this.userFields == null) {
                this.userFields = new HashMap<String, Object>();
            }

            this.userFields.putAll(values);

            return this;
        }

        public Builder setTransactionId(String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.transactionId = transactionId;
            }

            return this;
        }

        public LogEntry build() {
            // Every setter skips null or empty input and the constructor sets valid defaults, so
            // these checks cannot fail for builders made through newBuilder.
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNull(logMessage, "Log message cannot be null.");
            Validate.notNullOrEmpty(transactionId, "Log transaction id cannot be null or empty.");

            return new LogEntry(this);
        }
    }
}
