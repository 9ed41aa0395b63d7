/*
 * Immutable event record made through its Builder: the Builder's constructor requires the type,
 * while code defaults to 0 and message to null when they are not set.
 */
package com.pridalio.android.gamebase.observer;

/**
 * An event for the observers, as its producer reports it.
 */
public class ObserverData {
    public final String type;
    public final int code;
    public final String message;

    private ObserverData(Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
    }

    public static class Builder {
        private final String type;
        private int code;
        private String message;

        public Builder(String type) {
            this.type = type;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each build() creates a new instance from the builder's current values, so one builder
         * can produce several events.
         */
        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
