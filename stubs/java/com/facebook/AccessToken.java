/*
 * Stand-in for the Facebook SDK: the access token of the signed-in Facebook user, and the SDK's
 * current one.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Renews the current token on the main thread; fails when no user is signed in. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                } else {
                    callback.OnTokenRefreshed(current);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
