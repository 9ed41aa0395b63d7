/*
 * Sets the Logger level from two inputs: the debug flag received as a Debuggable, and the log
 * policy and reason read from launching info. Each input change re-runs setupDebugLogLevel. Policy
 * ON forces VERBOSE, OFF forces WARN, and SDK follows the debug flag.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;

/**
 * Gamebase의 Logger를 관리하는 모듈.
 */
final class GamebaseLogger extends GamebaseModule implements Debuggable{
    public static final boolean DEFAULT_LOG_MODE = false;
    public static final String DEFAULT_LOG_REASON = "SDK";
    public static final LogPolicy DEFAULT_LOG_POLICY = LogPolicy.SDK;

    private final String TAG = GamebaseLogger.class.getSimpleName();

    private boolean isDebugMode = DEFAULT_LOG_MODE;

    private LogPolicy logPolicy = DEFAULT_LOG_POLICY;
    private String logPolicyReason = DEFAULT_LOG_REASON;

    private boolean enableDebugLog = DEFAULT_LOG_MODE;

    public GamebaseLogger() {
        Logger.setMessagePrefix("LogCat", "TCGB");
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo){
        try {
            String policyString = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy();
            // The reason is stored before valueOf, so an unknown policy string keeps this new
            // reason while the policy falls back to SDK.
            logPolicyReason = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getReason();
            logPolicy = LogPolicy.valueOf(policyString);
        }catch (IllegalArgumentException e){
            Logger.d(TAG, "There doesn't exist the following policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            logPolicy = DEFAULT_LOG_POLICY;
        }catch (NullPointerException e){
            Logger.d(TAG, "Launching Information doesn't have the log policy field.");
            logPolicy = DEFAULT_LOG_POLICY;
        }

        setupDebugLogLevel();
    }

    @Override
    public void onDebugModeChanged(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;

        setupDebugLogLevel();
    }

    /**
     * Example: with policy SDK and debug off, level 2 lets the Logger.d message below print, and
     * then enableDebugLog(false) lowers the level to 5.
     */
    private void setupDebugLogLevel(){
        // 2: VERBOSE
        Logger.setLogLevel(2);

        boolean currentEnableDebugLog = DEFAULT_LOG_MODE;
        String reason = DEFAULT_LOG_REASON;
        // There is no default branch, so any other constant keeps the default false and ends at
        // WARN.
        switch (logPolicy){
            case OFF:
                currentEnableDebugLog = false;
                reason = "Launching LogPolicy(" + logPolicy.name() + "), and It is because " + logPolicyReason;
                Logger.d(TAG, "Showing DebugLog is disabled by " + reason);
                break;
            case SDK:
                currentEnableDebugLog = isDebugMode;
                reason = "Launching LogPolicy(" + logPolicy.name() + "), and It is because " + logPolicyReason + ".EnableLog would be " + ( isDebugMode ? "ON by SDK" : "OFF by SDK");
                Logger.d(TAG, "Showing DebugLog would be set by " + reason);
                break;
            case ON:
                currentEnableDebugLog = true;
                reason = "Launching LogPolicy(" + logPolicy.name() + "), and It is because " + logPolicyReason;
                Logger.d(TAG, "Showing DebugLog is enabled by " + reason);
                break;
        }

        enableDebugLog(currentEnableDebugLog);
    }

    private void enableDebugLog(boolean isLog){
        this.enableDebugLog = isLog;
        if(isLog){
            // 2: VERBOSE
            Logger.setLogLevel(2);
            return;
        }

        // 5: WARN
        Logger.setLogLevel(5);
    }

}
