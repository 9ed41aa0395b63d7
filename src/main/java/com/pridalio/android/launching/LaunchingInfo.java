package com.pridalio.android.launching;

import org.json.JSONObject;

/**
 * The project's launching answer, e.g. {"ready":false, "featureLogEnabled":true,
 * "appDetailLogEnabled":true, "featureNames":[], "appDetailNames":[]}.
 * <p>
 * "ready" tells whether the project is ready for optional policies: when it is, indicators wait
 * for the app's ToastSdk.setOptionalPolicies and leave out the optional ones it does not name;
 * when it is not, they go out at initialization with no optional step.
 */
public class LaunchingInfo {
    private final boolean ready;
    private final LaunchConfig launchConfig;

    LaunchingInfo(JSONObject json) {
        ready = json.optBoolean("ready");
        launchConfig = new LaunchConfig(json);
    }

    public boolean isReady() {
        return ready;
    }

    public LaunchConfig getLaunchConfig() {
        return launchConfig;
    }
}
