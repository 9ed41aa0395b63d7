/*
 * Immutable settings for a Logger: a required project key, LoggerSettings and a ServiceZone. A
 * Builder assembles them, starting from defaults and validating in build().
 */
package com.pridalio.android.logger;

import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.settings.DefaultSettings;
import com.pridalio.android.logger.settings.LoggerSettings;
import com.pridalio.android.util.Validate;

public class LoggerConfiguration {
    private final String projectKey;

    private final LoggerSettings settings;

    private final ServiceZone serviceZone;


    private LoggerConfiguration(Builder builder) {
        projectKey = builder.projectKey;
        settings = builder.settings;
        serviceZone = builder.serviceZone;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public LoggerSettings getSettings() {
        return settings;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }


    public static class Builder {
        private String projectKey;

        private LoggerSettings settings;

        private ServiceZone serviceZone;


        /**
         * The defaults are a fresh DefaultSettings and ServiceZone.REAL, so only the project key
         * has to be supplied.
         */
        public Builder() {
            settings = new DefaultSettings();
            serviceZone = ServiceZone.REAL;
        }

        public Builder setProjectKey(String projectKey) {
            // A null or empty key is ignored, and any key set earlier stays in place;
            // TextUtils.isEmpty treats null and empty the same way.
            if (!TextUtils.isEmpty(projectKey)) {
                this.projectKey = projectKey;
            }

            return this;
        }

        public Builder setSettings(LoggerSettings settings) {
            if (settings != null) {
                this.settings = settings;
            }

            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            if (serviceZone != null) {
                this.serviceZone = serviceZone;
            }

            return this;
        }

        public LoggerConfiguration build() {
            // Only the project key check can fail here, because the other setters ignore null and
            // the constructor sets both defaults; building without a non-empty key fails in
            // Validate.
            Validate.notNullOrEmpty(projectKey, "Project key cannot be null or empty.");
            Validate.notNull(settings, "Logger settings cannot be null.");
            Validate.notNull(serviceZone, "Logger service zone cannot be null.");

            return new LoggerConfiguration(this);
        }
    }
}
