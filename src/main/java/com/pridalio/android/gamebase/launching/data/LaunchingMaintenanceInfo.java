/*
 * Read-only maintenance details: which page to show and its message, the period as server strings
 * with its timezone, and the period's bounds again as long values.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * launching.maintenance: the page to show (pageTypeCode URL, URL_PARAM, DEFAULT or DEFAULT_HTML),
 * its message and the maintenance period.
 */
public class LaunchingMaintenanceInfo extends ValueObject {
    String url;
    String pageTypeCode;
    String message;
    String beginDate;
    String endDate;
    String timezone;
    /**
     * Both longs stay 0 unless filled in; unlike the string dates above, they can be compared as
     * numbers without parsing.
     */
    long localBeginDate;
    long localEndDate;

    public String getUrl() {
        return url;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getLocalBeginDate() {
        return localBeginDate;
    }

    public long getLocalEndDate() {
        return localEndDate;
    }
}
