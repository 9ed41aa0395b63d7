/*
 * Turns HTML markup into styled text, using the FROM_HTML_MODE_LEGACY flag on API 24 and later and
 * the single-argument overload before that; null or empty input comes back unchanged.
 */
package com.pridalio.android.pushsdk.util;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

public final class HtmlUtils {
    private HtmlUtils() {
    }

    public static CharSequence toHtmlText(final String text) {
        if (!TextUtils.isEmpty(text)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(text);
            }
        } else {
            return text;
        }
    }
}
