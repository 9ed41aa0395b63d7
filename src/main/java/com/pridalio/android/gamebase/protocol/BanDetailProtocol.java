/*
 * Answers a web page's request for ban details by calling a JavaScript function the page names,
 * with twelve string arguments. The page opens a custom-scheme URL with a callback query
 * parameter, and shouldHandleCustomScheme builds a call of the form callback("title", ...,
 * "email") from the stored fields, escapes each value, and runs it in the WebView. The class is
 * Parcelable: it packs its twelve fields into one Bundle under fixed keys, and CREATOR rebuilds an
 * equal object from it.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

public class BanDetailProtocol implements WebProtocol {
    /**
     * These constants name the scheme and action this protocol serves; shouldHandleCustomScheme
     * itself never compares the URL against them.
     */
    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getBanInfo";

    /**
     * Bundle keys; writeToParcel and createFromParcel must use the same key for each field, or
     * that value comes back null.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_USER_ID_LABEL = "user_id_label";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_REASON_LABEL = "reason_label";
    private static final String KEY_REASON = "reason";
    private static final String KEY_DATE_LABEL = "date_label";
    private static final String KEY_DATE = "date";
    private static final String KEY_DETAIL = "detail";
    private static final String KEY_CS_URL_REPLACE_TEXT = "cs_url_replace_text";
    private static final String KEY_CS_URL = "cs_url";
    private static final String KEY_CS_EMAIL = "cs_email";

    /**
     * All fields are final and may be null; the order of the appends below is the argument order
     * the page's callback receives.
     */
    private final String mTitle;
    private final String mDescription;
    private final String mUserIDLabel;
    private final String mUserID;
    private final String mReasonLabel;
    private final String mReason;
    private final String mDateLabel;
    private final String mDate;
    private final String mDetail;
    private final String mCsUrlReplaceText;
    private final String mCsUrl;
    private final String mCsEmail;

    public BanDetailProtocol(
            final String title,
            final String description,
            final String userIDLabel,
            final String userID,
            final String reasonLabel,
            final String reason,
            final String dateLabel,
            final String date,
            final String detail,
            final String csUrlReplaceText,
            final String csUrl,
            final String csEmail
    ) {
        mTitle = title;
        mDescription = description;
        mUserIDLabel = userIDLabel;
        mUserID = userID;
        mReasonLabel = reasonLabel;
        mReason = reason;
        mDateLabel = dateLabel;
        mDate = date;
        mDetail = detail;
        mCsUrlReplaceText = csUrlReplaceText;
        mCsUrl = csUrl;
        mCsEmail = csEmail;
    }

    // Escapes a value so it stays inside a double-quoted JavaScript string literal.
    private static String escapeJavascriptString(String value) {
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // aren't doubled again; for example, a"b becomes a\"b, and null passes through as null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @Override
    public boolean shouldHandleCustomScheme(final Activity activity, final WebView view, final String url) {
        final Uri uri = Uri.parse(url);
        final String callback = uri.getQueryParameter("callback");
        if (TextUtils.isEmpty(callback)) {
            Logger.w("ContentValues", "BanInfo callback parameter is empty.");
        }
        // The callback name is inserted unquoted and unescaped as the function being called; only
        // the arguments are escaped.
        String action = "javascript:" + callback + "(";
        StringBuffer sb = new StringBuffer(action);
        // Each escaped value is wrapped in double quotes, and string concatenation turns a null
        // field into the text null inside the quotes.
        sb.append("\"" + escapeJavascriptString(mTitle) + "\", ");
        sb.append("\"" + escapeJavascriptString(mDescription) + "\", ");
        sb.append("\"" + escapeJavascriptString(mUserIDLabel) + "\", ");
        sb.append("\"" + escapeJavascriptString(mUserID) + "\", ");
        sb.append("\"" + escapeJavascriptString(mReasonLabel) + "\", ");
        sb.append("\"" + escapeJavascriptString(mReason) + "\", ");
        sb.append("\"" + escapeJavascriptString(mDateLabel) + "\", ");
        sb.append("\"" + escapeJavascriptString(mDate) + "\", ");
        sb.append("\"" + escapeJavascriptString(mDetail) + "\", ");
        sb.append("\"" + escapeJavascriptString(mCsUrlReplaceText) + "\", ");
        sb.append("\"" + escapeJavascriptString(mCsUrl) + "\", ");
        sb.append("\"" + escapeJavascriptString(mCsEmail) + "\"");
        sb.append(")");

        action = sb.toString();
        Logger.d("ContentValues", "call " + action);

        // evaluateJavascript exists from KitKat (API 19) on; older versions run the javascript:
        // URL through loadUrl, which returns no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(action, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Receives the script's result as JSON text, for example "null" when the page
                    // function returns nothing, and logs it at error level.
                    Logger.e("ContentValues", value);
                }
            });
        } else {
            view.loadUrl(action);
        }
        // Returns true to report the URL as handled, whatever the callback parameter held.
        return true;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields go into one Bundle, so reading them back depends on the keys and not on the
        // order they were written.
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, mTitle);
        bundle.putString(KEY_DESCRIPTION, mDescription);
        bundle.putString(KEY_USER_ID_LABEL, mUserIDLabel);
        bundle.putString(KEY_USER_ID, mUserID);
        bundle.putString(KEY_REASON_LABEL, mReasonLabel);
        bundle.putString(KEY_REASON, mReason);
        bundle.putString(KEY_DATE_LABEL, mDateLabel);
        bundle.putString(KEY_DATE, mDate);
        bundle.putString(KEY_DETAIL, mDetail);
        bundle.putString(KEY_CS_URL_REPLACE_TEXT, mCsUrlReplaceText);
        bundle.putString(KEY_CS_URL, mCsUrl);
        bundle.putString(KEY_CS_EMAIL, mCsEmail);
        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<BanDetailProtocol> CREATOR = new Parcelable.Creator<BanDetailProtocol>() {
        @Override
        public BanDetailProtocol createFromParcel(Parcel source) {
            // The class's loader is given for reading the Bundle; the arguments below must follow
            // the constructor's parameter order.
            Bundle bundle = source.readBundle(BanDetailProtocol.class.getClassLoader());
            return new BanDetailProtocol(
                    bundle.getString(KEY_TITLE),
                    bundle.getString(KEY_DESCRIPTION),
                    bundle.getString(KEY_USER_ID_LABEL),
                    bundle.getString(KEY_USER_ID),
                    bundle.getString(KEY_REASON_LABEL),
                    bundle.getString(KEY_REASON),
                    bundle.getString(KEY_DATE_LABEL),
                    bundle.getString(KEY_DATE),
                    bundle.getString(KEY_DETAIL),
                    bundle.getString(KEY_CS_URL_REPLACE_TEXT),
                    bundle.getString(KEY_CS_URL),
                    bundle.getString(KEY_CS_EMAIL)
            );
        }

        @Override
        public BanDetailProtocol[] newArray(int size) {
            return new BanDetailProtocol[size];
        }
    };
}
