/*
 * Rewrites http URLs to https only when the platform's network security policy forbids cleartext
 * for them, and leaves every other URL untouched. upgradeToHttps picks the check by API level: per
 * host from 24, app-wide on 23, and none below that, where the URL is returned as given.
 */
package com.pridalio.android.pushsdk.util;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.pridalio.android.pushsdk.internal.Logger2;

public final class UriUtils {
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";

    private UriUtils() {
    }

    /**
     * The per-host policy overload exists only from API 24, so any call must be guarded by the SDK
     * level.
     */
    @TargetApi(24)
    private static boolean isCleartextPermittedFor(Uri uri) {
        NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
        return policy.isCleartextTrafficPermitted(uri.getHost());
    }

    private static boolean isCleartextPermitted() {
        NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
        return policy.isCleartextTrafficPermitted();
    }

    private static boolean isHttpScheme(final Uri uri) {
        // A URL without a scheme yields null, which equalsIgnoreCase treats as no match, so
        // relative URLs pass through unchanged.
        return HTTP_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    private static String toHttps(final Uri uri) {
        // Only the scheme is replaced; host, port, path, query and fragment are kept.
        final String rewrittenUri = uri.buildUpon().scheme(HTTPS_SCHEME).build().toString();
        Logger2.logDebug(String.format("Change HTTP(%s) to HTTPS(%s)", uri.toString(), rewrittenUri));
        return rewrittenUri;
    }

    public static String upgradeToHttps(final String url) {
        final Uri uri = Uri.parse(url);
        if (!isHttpScheme(uri)) {
            return url;
        }

        String resultUrl = url;

        // API 24 이상
        if (Build.VERSION.SDK_INT >= 24) {
            if (!isCleartextPermittedFor(uri)) {
                resultUrl = toHttps(uri);
            }

            // API 23 이상
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (!isCleartextPermitted()) {
                resultUrl = toHttps(uri);
            }
        }

        return resultUrl;
    }
}
