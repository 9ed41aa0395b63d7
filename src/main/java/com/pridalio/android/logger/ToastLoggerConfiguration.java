/*
 * Immutable options for ToastLogger.initialize: a required project key, a ServiceZone and a
 * crash-reporter flag, created through newBuilder.
 */
package com.pridalio.android.logger;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

public class ToastLoggerConfiguration {
    private final String projectKey;

    private final ServiceZone serviceZone;

    private final boolean enabledCrashReporter;


    private ToastLoggerConfiguration(Builder builder) {
        this.projectKey = builder.projectKey;
        this.serviceZone = builder.serviceZone;
        this.enabledCrashReporter = builder.enabledCrashReporter;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public boolean isEnabledCrashReporter() {
        return enabledCrashReporter;
    }

    public static Builder newBuilder(String projectKey) {
        // Shortcut that sets the key right away; the key is still checked only in build().
        return new Builder().setProjectKey(projectKey);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String projectKey;

        private ServiceZone serviceZone;

        private boolean enabledCrashReporter;


        /**
         * Private, so builders come only from newBuilder. The defaults are ServiceZone.REAL with
         * crash reporting turned on.
         */
        private Builder() {
            serviceZone = ServiceZone.REAL;
            enabledCrashReporter = true;
        }

        /**
         * Unlike the setters in LoggerConfiguration, these setters store null exactly as given.
         */
        public Builder setProjectKey(String projectKey) {
            this.projectKey = projectKey;
            return this;
        }

        /**
         * setServiceZone(null) overwrites the REAL default and makes build() fail its service zone
         * check.
         */
        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setEnabledCrashReporter(boolean enabledCrashReporter) {
            this.enabledCrashReporter = enabledCrashReporter;
            return this;
        }

        public ToastLoggerConfiguration build() {
            // A builder from newBuilder() with no setProjectKey call, or with a null or empty key,
            // fails here.
            Validate.notNullOrEmpty(projectKey, "Project key cannot be null or empty.");
            Validate.notNull(serviceZone, "Logger service zone cannot be null.");

            return new ToastLoggerConfiguration(this);
        }
    }
}
