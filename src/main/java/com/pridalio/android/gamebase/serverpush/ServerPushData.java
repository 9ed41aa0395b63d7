/*
 * Carries one server push message: the four identifying strings fixed when its Builder is created,
 * plus flags and optional data that tell a handler what to do. The Builder starts with disconnect,
 * stop-heartbeat and popup on and logout off, so callers only set what differs. build() copies
 * every Builder field into public fields, which stay mutable afterwards.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

public final class ServerPushData extends ValueObject {
    public String type;
    public String stamp;
    public String version;
    public String data;
    public boolean isDisconnect;
    public boolean isStopHeartbeat;
    public boolean isPopup;
    public boolean isLogout;
    /**
     * Shared by reference with the Builder, not copied. KickoutEventHandler reads a
     * defaultLanguage string and a messages map keyed by language code from it.
     */
    public Map<String, Object> popupMap;
    public String extraData;

    /**
     * Leaves every field at the Java default, null or false, so an instance made this way does not
     * get the Builder's true defaults.
     */
    private ServerPushData() {
    }

    public ServerPushData(Builder builder) {
        this.type = builder.type;
        this.stamp = builder.stamp;
        this.version = builder.version;
        this.data = builder.data;
        this.isDisconnect = builder.isDisconnect;
        this.isStopHeartbeat = builder.isStopHeartbeat;
        this.isPopup = builder.isPopup;
        this.isLogout = builder.isLogout;
        this.popupMap = builder.popupMap;
        this.extraData = builder.extraData;
    }

    public static class Builder {
        private final String type;
        private final String stamp;
        private final String version;
        private final String data;
        /**
         * With these defaults the kickout handler disconnects the socket, stops the heartbeat and
         * shows a popup unless they are cleared, and it logs out only when isLogout is set.
         */
        private boolean isDisconnect = true;
        private boolean isStopHeartbeat = true;
        private boolean isPopup = true;
        private boolean isLogout = false;
        private Map<String, Object> popupMap;
        private String extraData;


        public Builder(String type, String stamp, String version, String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        public Builder isDisconnect(boolean isDisconnect) {
            this.isDisconnect = isDisconnect;
            return this;
        }

        public Builder isStopHeartbeat(boolean isStopHeartbeat) {
            this.isStopHeartbeat = isStopHeartbeat;
            return this;
        }

        public Builder isPopup(boolean isPopup) {
            this.isPopup = isPopup;
            return this;
        }

        public Builder isLogout(boolean isLogout) {
            this.isLogout = isLogout;
            return this;
        }

        public Builder popupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public Builder extraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
