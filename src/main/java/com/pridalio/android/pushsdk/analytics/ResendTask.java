package com.pridalio.android.pushsdk.analytics;

import com.pridalio.android.pushsdk.util.UriUtils;

import java.io.Serializable;

/**
 * A simple data class that wraps all information to send analytics.
 */
public class ResendTask implements Serializable {
    /**
     * Keeps tasks already saved in the resend file readable by later builds, as long as the field
     * layout stays compatible.
     */
    final static long serialVersionUID = -7573121810151666113L;

    final String mCollectorUrl;
    final String mEdge;
    final String mAppKey;
    final String mEvent;
    final String mBody;

    /**
     * Initializes with specified information required.
     *
     * @param collectorUrl  a collector url
     * @param edge        a edge path of the collector
     * @param appKey an app key
     * @param event the event of this task
     * @param body      a body of HTTP request
     */
    public ResendTask(String collectorUrl, String edge, String appKey, String event, String body) {
        // The URL is upgraded when the task is built, so the serialized task already carries the
        // upgraded form.
        this.mCollectorUrl = UriUtils.upgradeToHttps(collectorUrl);
        this.mEdge = edge;
        this.mAppKey = appKey;
        this.mEvent = event;
        this.mBody = body;
    }

    private String getEndpointUrl() {
        String url = UriUtils.upgradeToHttps(mCollectorUrl);
        String host = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;

        return String.format("%s%s", host, mEdge);
    }

    private String getCollectorUrl() {
        return mCollectorUrl;
    }

    private String getEdge() {
        return mEdge;
    }

    private String getAppKey() {
        return mAppKey;
    }

    private String getEvent() {
        return this.mEvent;
    }

    private String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();

        b.append("ResendTask{");
        b.append("mCollectorUrl='").append(mCollectorUrl).append('\'');
        b.append(", mEdge='").append(mEdge).append('\'');
        b.append(", mAppKey='").append(mAppKey).append('\'');
        b.append(", mEventKey='").append(mEvent).append('\'');
        b.append(", mBody='").append(mBody).append('\'');
        b.append('}');

        return b.toString();
    }
}
