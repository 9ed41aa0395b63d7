/*
 * Answers a web page's request for maintenance details by calling the JavaScript function named in
 * the URL's callback parameter with six strings: the message, the begin date and time, the end
 * date and time, and the detail message. The begin and end values are epoch milliseconds,
 * formatted in the device's default locale and time zone at call time. Like BanDetailProtocol, it
 * is Parcelable through a single Bundle holding all eight fields, including the date strings, time
 * zone and page type code.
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

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class MaintenanceProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getMaintenanceInfo";

    /**
     * Bundle keys; both local dates use putLong and getLong and the rest use strings, and writer
     * and reader must agree on each key and type.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String DETAIL_MESSAGE_KEY = "detail_message";
    private static final String BEGIN_DATE_KEY = "begin_date";
    private static final String END_DATE_KEY = "end_date";
    private static final String TIME_ZONE_KEY = "time_zone";
    private static final String LOCAL_BEGIN_DATE_KEY = "local_begin_date";
    private static final String LOCAL_END_DATE_KEY = "local_end_date";
    private static final String PAGE_TYPE_CODE_KEY = "page_type_code";

    private final String mMessage;
    private final String mDetailMessage;
    private final String mBeginDate;
    private final String mEndDate;
    private final String mTimeZone;
    /**
     * Milliseconds since the epoch, as java.util.Date expects; if the key is missing,
     * Bundle.getLong returns 0, which is the epoch itself.
     */
    private final long mLocalBeginDate;
    private final long mLocalEndDate;
    private final String mPageTypeCode;

    public MaintenanceProtocol(final String message,
                               final String detailMessage,
                               final String beginDate,
                               final String endDate,
                               final String timeZone,
                               final long localBeginDate,
                               final long localEndDate,
                               final String pageTypeCode) {
        mMessage = message;
        mDetailMessage = detailMessage;
        mBeginDate = beginDate;
        mEndDate = endDate;
        mTimeZone = timeZone;
        mLocalBeginDate = localBeginDate;
        mLocalEndDate = localEndDate;
        mPageTypeCode = pageTypeCode;
    }

    // Escapes a value so it stays inside a double-quoted JavaScript string literal.
    private static String escapeJavascriptString(String value) {
        // Backslashes are doubled first, so the escapes added for quotes and line breaks aren't
        // doubled again; a real newline becomes the two characters \n, and null stays null.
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
        // getQueryParameter decodes the value, and returns null when the URL has no callback
        // parameter.
        final String callback = uri.getQueryParameter("callback");

        // The locale is read on each call, so the page gets dates in the device's current
        // language.
        final Locale locale = Locale.getDefault();
        final Date date = new Date(mLocalBeginDate);
        final Date dateEnd = new Date(mLocalEndDate);
        // MEDIUM date style and LONG time style; in many locales the LONG time includes the
        // time-zone name, which shows readers which zone the times are in.
        final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        final DateFormat tf = DateFormat.getTimeInstance(DateFormat.LONG, locale);
        // The end values have their own formatters with the same styles, so begin and end read
        // alike.
        final DateFormat dfEnd = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        final DateFormat tfEnd = DateFormat.getTimeInstance(DateFormat.LONG, locale);
        // All four strings are formatted before the callback check, so formatting runs even when
        // no script is called.
        final String dateFormattedString = df.format(date);
        final String timeFormattedString = tf.format(date);
        final String dateEndFormattedString = dfEnd.format(dateEnd);
        final String timeEndFormattedString = tfEnd.format(dateEnd);

        // A missing or empty callback is only logged; no script runs, and the method still returns
        // true.
        if (TextUtils.isEmpty(callback)) {
            Logger.w("ContentValues", "Maintenance callback parameter is empty.");
        } else {
            // Only the two messages are escaped; the four date and time strings go in as
            // DateFormat produced them, each inside double quotes.
            String action = "javascript:" + callback + "(";
            StringBuffer sb = new StringBuffer(action);
            sb.append("\"" + escapeJavascriptString(mMessage) + "\", ");
            sb.append("\"" + dateFormattedString + "\", ");
            sb.append("\"" + timeFormattedString + "\", ");
            sb.append("\"" + dateEndFormattedString + "\", ");
            sb.append("\"" + timeEndFormattedString + "\", ");
            sb.append("\"" + escapeJavascriptString(mDetailMessage) + "\"");
            sb.append(")");

            action = sb.toString();
            Logger.d("ContentValues", "call " + action);

            // evaluateJavascript exists from KitKat (API 19) on; older versions fall back to
            // loadUrl with the javascript: URL, which gives no result back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(action, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The result arrives as JSON text, for example "null" for a function that
                        // returns nothing, and is logged at error level.
                        Logger.e("ContentValues", value);
                    }
                });
            } else {
                view.loadUrl(action);
            }
        }

        // Always true: the URL counts as handled whether or not a script ran.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, mMessage);
        bundle.putString(DETAIL_MESSAGE_KEY, mDetailMessage);
        bundle.putString(BEGIN_DATE_KEY, mBeginDate);
        bundle.putString(END_DATE_KEY, mEndDate);
        bundle.putString(TIME_ZONE_KEY, mTimeZone);
        // Written with putLong, so createFromParcel must read these keys with getLong; getString
        // on them would return null.
        bundle.putLong(LOCAL_BEGIN_DATE_KEY, mLocalBeginDate);
        bundle.putLong(LOCAL_END_DATE_KEY, mLocalEndDate);
        bundle.putString(PAGE_TYPE_CODE_KEY, mPageTypeCode);

        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {
        @Override
        public MaintenanceProtocol createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(MaintenanceProtocol.class.getClassLoader());
            // The arguments follow the constructor's parameter order, which differs from the order
            // the keys were written in.
            return new MaintenanceProtocol(
                bundle.getString(MESSAGE_KEY),
                bundle.getString(DETAIL_MESSAGE_KEY),
                bundle.getString(BEGIN_DATE_KEY),
                bundle.getString(END_DATE_KEY),
                bundle.getString(TIME_ZONE_KEY),
                bundle.getLong(LOCAL_BEGIN_DATE_KEY),
                bundle.getLong(LOCAL_END_DATE_KEY),
                bundle.getString(PAGE_TYPE_CODE_KEY)
            );
        }

        @Override
        public MaintenanceProtocol[] newArray(int size) {
            return new MaintenanceProtocol[size];
        }
    };
}
