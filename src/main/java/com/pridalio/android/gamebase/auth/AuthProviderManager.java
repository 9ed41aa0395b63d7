/*
 * Keeps, for each IdP name, a configuration and, when its adapter module can be loaded, a provider
 * instance, and routes login, logout, withdrawal, token and profile lookups and activity results
 * to them. initialize fills both maps from the launching IdP data, giving each configuration its
 * own map of app and device info. The configuration is stored before the provider is created, so a
 * name can have a configuration without a provider. The update methods and onLaunchingInfoUpdate
 * later rewrite the extras of every stored configuration in place. Both maps are keyed by the
 * exact names in the launching data.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public final class AuthProviderManager implements LaunchingInfoUpdateListener {
    private static final String TAG = AuthProviderManager.class.getSimpleName();
    /**
     * Error domain attached to the errors that login creates.
     */
    private static final String DOMAIN = AuthProviderManager.class.getCanonicalName();

    /**
     * Holds only providers whose adapter was created, so it may have fewer names than the
     * configuration map.
     */
    private final Map<String, AuthProvider> mAuthProviders;
    /**
     * Keyed by every IdP name seen in initialize, including those whose adapter could not be
     * loaded.
     */
    private final Map<String, AuthProviderConfiguration> mAuthProviderConfigurations;


    public AuthProviderManager() {
        mAuthProviders = new HashMap<String, AuthProvider>();
        mAuthProviderConfigurations = new HashMap<String, AuthProviderConfiguration>();
    }

    public void initialize(final Context applicationContext, final Map<String, Object> allIdpInfoMap, Map<String, Object> remoteSettings, boolean isSandbox) {
        // With no IdP data the maps stay unchanged, so login for a name never initialized fails
        // with the invalid-IdP error.
        if (allIdpInfoMap == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        Set<String> keySet = allIdpInfoMap.keySet();

        for (String providerName : keySet) {
            // Each value must itself be a map; anything else throws ClassCastException and ends
            // the loop.
            Map<String, Object> idPInfoMap = (Map<String, Object>) allIdpInfoMap.get(providerName);

            // Built afresh for each provider; the guest token is recomputed each time from the
            // device's guest UUID.
            Map<String, Object> sdkInfo = new HashMap<String, Object>();
            sdkInfo.put("appName", GamebaseSystemInfo.getInstance().getAppName());
            sdkInfo.put("deviceLanguageCode", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            sdkInfo.put("displayLanguageCode", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            sdkInfo.put("zoneType", GamebaseSystemInfo.getInstance().getZoneType());
            sdkInfo.put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode());
            sdkInfo.put("guestAccessToken", getGuestIdPAccessToken());
            sdkInfo.put("isSandbox", isSandbox);

            AuthProviderConfiguration providerConfiguration = new AuthProviderConfiguration(providerName, sdkInfo, idPInfoMap, remoteSettings);

            // Stored before the provider is created so login can tell an unknown IdP (no
            // configuration) from a missing adapter module (configuration but no provider).
            mAuthProviderConfigurations.put(providerName, providerConfiguration);

            try {
                AuthProvider authProvider = newAuthProvider(providerName);
                authProvider.initialize(applicationContext, providerConfiguration);

                mAuthProviders.put(providerName, authProvider);
            } catch (ReflectionException e) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp adapter module.");
            }
        }
    }

    public void updateDeviceLanguageCode(String deviceLanguageCode) {
        updateSdkInfo("deviceLanguageCode", deviceLanguageCode);
    }

    public void updateDisplayLanguageCode(String displayLangaugeCode) {
        updateSdkInfo("displayLanguageCode", displayLangaugeCode);
    }

    public void updateIsDebugMode(boolean isDebugMode) {
        updateSdkInfo("isDebugMode", isDebugMode);
    }

    /**
     * Writes one key into the "sdk" group of every stored configuration.
     */
    private void updateSdkInfo(String key, Object value) {
        updateAuthProviderConfigurationInfo("sdk", key, value);
    }

    @SuppressWarnings("unchecked")
    public void updateLaunchingIdpInfo(Map<String, Object> launchingIdPInfo) {
        for (String providerName : mAuthProviderConfigurations.keySet()) {
            try {
                AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);
                Map<String, Object> launchingInfo = (Map<String, Object>)launchingIdPInfo.get(providerName);

                authProviderConfiguration.putExtras("launching.app.idP", launchingInfo);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }
    }

    /**
     * Replaces the whole remote-settings group, unlike the sdk updates, which change a single key.
     */
    public void updateRemoteSettingsInfo(Map<String, Object> remoteSettings) {
        updateAuthProviderConfigurationInfo("launching.tcgbClient.remoteSettings", remoteSettings);
    }

    @SuppressWarnings("unchecked")
    private void updateAuthProviderConfigurationInfo(String groupName, String key, Object value) {
        for (String providerName : mAuthProviderConfigurations.keySet()) {
            AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);

            // Expects each configuration's extras to hold a mutable map under groupName; if none
            // is there, put throws NullPointerException.
            Map<String, Object> groupedInfo = (Map<String, Object>)authProviderConfiguration.getExtras().get(groupName);
            groupedInfo.put(key, value);
        }
    }

    private void updateAuthProviderConfigurationInfo(String groupName, Object value) {
        for (String providerName : mAuthProviderConfigurations.keySet()) {
            AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);

            authProviderConfiguration.putExtras(groupName, value);
        }
    }

    /**
     * A fixed prefix plus the device's guest UUID; initialize stores it in each configuration's
     * sdk info as guestAccessToken.
     */
    public static String getGuestIdPAccessToken() {
        return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    private boolean isIgnoreProviderName(String providerName) {
        return providerName.equals("")
                ||providerName.equals("iosgamecenter")
                ||providerName.equals("gbid");
    }

    public void login(Activity activity, final String providerName, Map<String, Object> additionalInfo, final GamebaseDataCallback<AuthProviderCredential> callback) {
        Logger.d(TAG, "login()");

        Validate.notNull(activity, "activity");
        Validate.notNullOrEmpty(providerName, "providerName");

        // The configuration is checked first, then the provider: an unknown name gets
        // AUTH_IDP_LOGIN_INVALID_IDP_INFO and a known name without an adapter gets
        // AUTH_NOT_SUPPORTED_PROVIDER, each reported through the callback without calling any
        // provider.
        AuthProvider authProvider = getAuthProvider(providerName);
        final AuthProviderConfiguration providerConfiguration = getAuthProviderConfiguration(providerName);

        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");

            if (callback != null) {
                GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName);
                callback.onCallback(null, gamebaseException);
            }
            return;
        } else {
            Logger.d(TAG, "All AuthProviders : " + mAuthProviders);
        }

        if (authProvider == null) {
            Logger.d(TAG, "Not supported provider.");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            }
            return;
        }

        // Set on the shared configuration, so it replaces whatever an earlier login for the same
        // provider stored.
        providerConfiguration.setUserAdditionalInfo(additionalInfo);
        // The provider's result is adapted to the data callback: success passes the credential and
        // drops the profile, cancel becomes AUTH_USER_CANCELED, and errors pass through unchanged.
        // A null callback is allowed in every branch.
        authProvider.login(activity, providerConfiguration, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");

                if (callback != null) {
                    callback.onCallback(credential, null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Login Cancel");

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED));
                }
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Login Error");

                if (callback != null) {
                    callback.onCallback(null, error);
                }
            }
        });
    }

    /**
     * Each provider's outcome is only logged, never reported to the caller, and providers stay in
     * the map for later logins.
     */
    public void logout() {
        Logger.d(TAG, "logout()");

        for(String providerName : mAuthProviders.keySet()) {
            logout(providerName);
        }
    }

    public void logout(final String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");

        // Names without a created provider are skipped silently.
        AuthProvider authProvider = mAuthProviders.get(providerName);
        if (authProvider != null) {
            authProvider.logout(new AuthProvider.LogoutCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "Logout Success(" + providerName + ")");
                }

                @Override
                public void onCancel() {
                    // Cancellation is logged as a failure; nothing else follows.
                    Logger.d(TAG, "Logout Failed(" + providerName + ")");
                }

                @Override
                public void onError(GamebaseException error) {
                    Logger.d(TAG, "Logout Error(" + providerName + ", " + error.toString() + ")");
                }
            });
        }
    }

    /**
     * Same fan-out as logout; each result is only logged.
     */
    public void withdraw() {
        Logger.d(TAG, "withdraw()");

        for(String providerName : mAuthProviders.keySet()) {
            withdraw(providerName);
        }
    }

    public void withdraw(final String providerName) {
        Logger.d(TAG, "withdraw()");

        AuthProvider authProvider = mAuthProviders.get(providerName);
        if (authProvider != null) {
            authProvider.withdraw(new AuthProvider.WithdrawCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "Withdraw Success(" + providerName + ")");
                }

                @Override
                public void onCancel() {
                    Logger.d(TAG, "Withdraw Failed(" + providerName + ")");
                }

                @Override
                public void onError(GamebaseException error) {
                    Logger.d(TAG, "Withdraw Error(" + providerName + ", " + error.toString() + ")");
                }
            });
        }
    }

    /**
     * Null when no provider was created for the name; the guest provider returns null itself.
     */
    public String getAccessToken(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        return authProvider == null ? null : authProvider.getAccessToken();
    }

    public String getUserId(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        return authProvider == null ? null : authProvider.getUserId();
    }

    public AuthProviderProfile getProfile(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        return authProvider == null ? null : authProvider.getProfile();
    }

    private AuthProvider getAuthProvider(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviders.get(providerName);
    }

    /**
     * Unlike the provider lookup, this also finds IdPs whose adapter failed to load.
     */
    public AuthProviderConfiguration getAuthProviderConfiguration(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        return mAuthProviderConfigurations.get(providerName);
    }

    /**
     * "guest" in any case maps to AuthGuest. Other names are lowercased into a factory class name,
     * e.g. "Google" becomes com.pridalio.android.gamebase.auth.google.AuthProviderFactory, whose
     * static create() builds the provider. Any failure is wrapped in ReflectionException.
     */
    private AuthProvider newAuthProvider(String providerName) throws ReflectionException {
        try {
            if("guest".equalsIgnoreCase(providerName)) {
                return new AuthGuest();
            }

            String className = "com.pridalio.android.gamebase.auth." +
                    providerName.toLowerCase() + ".AuthProviderFactory";

            Class<?> clazz = ClassUtil.getClassForName(className);
            Method method = clazz.getMethod("create");

            if(method != null) {
                // The target is null because create is static; a result that is not an
                // AuthProvider fails the cast and is wrapped like any other failure.
                return (AuthProvider) method.invoke(null);
            }
        } catch(Exception e) {
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every provider receives every result whatever the request code, so each one decides
        // whether the result is its own.
        for(String key : mAuthProviders.keySet()) {
            AuthProvider authProvider = mAuthProviders.get(key);

            if(authProvider != null) {
                authProvider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // IdP info is applied before remote settings, so a JSON failure below still leaves the IdP
        // update in place. Only JSONException is caught; a null client section throws out of this
        // method.
        Map<String, Object> allIdpInfo = launchingInfo.getIdpInfo();
        updateLaunchingIdpInfo(allIdpInfo);

        LaunchingForceRemoteSettings remoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        try {
            Map<String, Object> remoteSettingsMap = JsonUtil.toMap(remoteSettings.toJsonString());
            updateRemoteSettingsInfo(remoteSettingsMap);
        }
        catch (JSONException e) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.");
        }
    }
}
