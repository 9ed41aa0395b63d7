/*
 * Represents one log entry: the caller's LogObject fields plus the project key and version.
 * Collected device fields, the entry's position in a batch and its send time are added later.
 * Entries are created only through the Builder, which requires a project key and version.
 */
package com.pridalio.android.iap.logger.internal.log;

import com.pridalio.android.iap.logger.LogObject;
import com.pridalio.android.iap.util.Validate;

import java.util.Map;

public class LogData extends LogObject {

    private LogData(LogData.Builder builder) {
        super(builder.mLog);
        // The project key is stored under the field name "projectName", which is what
        // getProjectKey reads back.
        put("projectName", builder.mProjectKey);
        put("projectVersion", builder.mProjectVersion);
    }

    String getProjectKey() {
        return (String) get("projectName");
    }

    String getProjectVersion() { return (String) get("projectVersion"); }

    void setCollectionData(Map<? extends String, ?> collectionData) {
        putAll(collectionData);
    }

    int getBulkIndex() {
        // Expects setBulkIndex to have run first, because the stored value is cast and unboxed.
        return (Integer) get("lncBulkIndex");
    }

    public void setBulkIndex(int index) {
        put("lncBulkIndex", index);
    }

    long getSendTime() {
        return (Long) get("sendTime");
    }

    public void setSendTime(long millis) {
        put("sendTime", millis);
    }

    /**
     * Measures the character length of the backing map's string form; BulkLog sums these lengths
     * to size a batch.
     */
    public long size() {
        return get().toString().length();
    }

    public long sizeOfMap() {
        return toString().length();
    }

    @Override
    public String toString() {
        return get().toString();
    }

    public static class Builder {
        private LogObject mLog;
        private String mProjectKey;
        private String mProjectVersion;
        private String mUserId;

        public Builder(LogObject log) {
            mLog = log;
        }

        public LogData.Builder setProjectKey(String key) {
            mProjectKey = key;
            return this;
        }

        public LogData.Builder setProjectVersion(String version) {
            mProjectVersion = version;
            return this;

        }
        public LogData.Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public LogData build() {
            // Both checks throw before construction, so no entry exists without a key and a
            // version.
            Validate.notNullOrEmpty(mProjectKey, "Project key cannot be null or empty.");
            Validate.notNullOrEmpty(mProjectVersion, "Project version cannot be null or empty.");

            return new LogData(this);
        }
    }
}
