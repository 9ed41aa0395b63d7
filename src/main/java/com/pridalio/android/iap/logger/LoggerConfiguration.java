/*
 * Holds the logger's project key in an immutable object. The builder's build passes the key to
 * Validate.notNullOrEmpty before constructing, and getProjectKey returns it unchanged.
 */
package com.pridalio.android.iap.logger;

import com.pridalio.android.iap.util.Validate;

/**
 * Logger 에서 사용할 설정 클래스
 *
 */
public class LoggerConfiguration {

    private final String mProjectKey;

    private LoggerConfiguration(Builder builder) {
        mProjectKey = builder.mProjectKey;
    }

    public String getProjectKey() {
        return mProjectKey;
    }

    public static class Builder {
        private String mProjectKey;

        public Builder setProjectKey(String projectKey) {
            mProjectKey = projectKey;
            return this;
        }

        public LoggerConfiguration build() {
            Validate.notNullOrEmpty(mProjectKey, "Project key cannot be null or empty.");
            return new LoggerConfiguration(this);
        }
    }
}
