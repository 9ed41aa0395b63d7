/*
 * Holds the login credential an IdP returns, as a string-keyed map with the keys provider_name,
 * access_token, access_token_secret and authorization_code. The constructors fill that map from a
 * caller's map, from a token and secret pair, or from an authorization code, and the getters read
 * it back.
 */
package com.pridalio.android.gamebase.base.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthProviderCredential {
    private final Map<String, Object> mCredentials;
    
    // provider_name 을 받아 사용하는 경우에 소문자로 변경하는 코드
    public AuthProviderCredential(Map<String, Object> credentials) {
        String providerName = null;
        // Lower-cases provider_name in the caller's own map before keeping it, so "Google" is
        // stored as "google"; the map must be non-null and this value must be a String.
        if(credentials.get("provider_name") != null) {
            providerName = (String)credentials.get("provider_name");
            providerName = providerName.toLowerCase();
            credentials.put("provider_name", providerName);
        }
        // The given map is kept without copying, so later changes made by the caller show through
        // the getters.
        mCredentials = credentials;
    }
    
    private AuthProviderCredential (
            String providerName,
            String accessToken,
            String accessTokenSecret,
            String authorizationCode
    ) {
        mCredentials = new HashMap<String, Object>();
        // providerName must be non-null here; the fields a constructor does not use are stored as
        // null entries.
        mCredentials.put("provider_name", providerName.toLowerCase());
        mCredentials.put("access_token", accessToken);
        mCredentials.put("access_token_secret", accessTokenSecret);
        mCredentials.put("authorization_code", authorizationCode);
    }
    
    public AuthProviderCredential (
            String providerName,
            String accessToken,
            String accessTokenSecret
    ) {
        this(providerName, accessToken, accessTokenSecret, null);
    }
    
    public AuthProviderCredential (
            String providerName,
            String authorizationCode
    ) {
        this(providerName, null, null, authorizationCode);
    }
    
    public String getProviderName() {
        // The name is lower-cased again on read, so a credential built from a map without
        // provider_name makes this call throw.
        return ((String)mCredentials.get("provider_name")).toLowerCase();
    }
    
    public String getAccessToken() {
        return (String)mCredentials.get("access_token");
    }
    
    public String getAccessTokenSecret() {
        return (String)mCredentials.get("access_token_secret");
    }
    
    public String getAuthorizationCode() {
        return (String)mCredentials.get("authorization_code");
    }
    
    @Override
    public String toString() {
        return mCredentials.toString();
    }
}
