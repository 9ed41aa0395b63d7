/*
 * Carries the settings of an in-app web view screen as typed extras on an Android Intent. Each
 * setter stores one value under a fixed string key, and the matching getter reads it back, usually
 * with a default the caller passes in. The copy constructor wraps an Intent that already exists,
 * so these getters can read it. Sender and reader only agree through the key constants, so a key's
 * string value must match on both sides.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebProtocol;

public class WebViewIntent extends Intent {

    /**
     * Keys into the Intent's extras Bundle. Changing a string here means values put under the old
     * string are no longer found, and the getters fall back to their defaults.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_LAYOUT_RESOURCE_ID = "layout_resource_id";
    public static final String EXTRA_TITLE_TEXT = "title_text";
    public static final String EXTRA_NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    public static final String EXTRA_NAVIGATION_BAR_COLOR = "navigation_bar_color";
    public static final String EXTRA_BACK_BUTTON_VISIBLE = "back_button_visible";
    public static final String EXTRA_BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";
    public static final String EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";
    public static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";
    @Deprecated
    public static final String EXTRA_WEB_PROTOCOL = "web_protocols";
    public static final String EXTRA_HTML_STRING = "html_string";
    public static final String EXTRA_PAGE_TYPE_CODE = "page_type_code";
    public static final String EXTRA_IS_DEBUG_MODE = "isGamebaseDebugMode";

    /**
     * Returned by getPageTypeCode when no page type extra is present.
     */
    private final String DEFAULT_EXTRA_PAGE_TYPE_CODE = "DEFAULT";

    /**
     * Builds an Intent with no component and no extras. The caller must set a target before it can
     * be started.
     */
    public WebViewIntent() {
    }

    public WebViewIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    /**
     * Intent's copy constructor copies action, data, component and extras, so an Intent that was
     * received can be read through the accessors below.
     */
    public WebViewIntent(Intent intent) {
        super(intent);
    }

    /**
     * Bundle.getInt returns defaultValue when the key is absent, and also when the key holds a
     * value of another type.
     */
    public int getLayoutResourceId(int defaultValue) {
        return getIntExtra(EXTRA_LAYOUT_RESOURCE_ID, defaultValue);
    }

    public void setLayoutResourceId(int layoutResourceId) {
        putExtra(EXTRA_LAYOUT_RESOURCE_ID, layoutResourceId);
    }

    /**
     * getStringExtra gives null when the URL was never set.
     */
    public String getUrl() {
        return getStringExtra(EXTRA_URL);
    }

    public void setUrl(final String url) {
        putExtra(EXTRA_URL, url);
    }

    public String getTitleText() {
        return getStringExtra(EXTRA_TITLE_TEXT);
    }

    public void setTitleText(final String title) {
        putExtra(EXTRA_TITLE_TEXT, title);
    }

    public int getScreenOrientation(int defaultValue) {
        return getIntExtra(EXTRA_SCREEN_ORIENTATION, defaultValue);
    }

    public void setScreenOrientation(int screenOrientation) {
        putExtra(EXTRA_SCREEN_ORIENTATION, screenOrientation);
    }

    public int getNavigationBarColor(int defaultValue) {
        return getIntExtra(EXTRA_NAVIGATION_BAR_COLOR, defaultValue);
    }

    public void setNavigationBarColor(int navigationBarColor) {
        putExtra(EXTRA_NAVIGATION_BAR_COLOR, navigationBarColor);
    }

    public int getNavigationBarHeight(int defaultValue) {
        return getIntExtra(EXTRA_NAVIGATION_BAR_HEIGHT, defaultValue);
    }

    public void setNavigationBarHeight(int height) {
        putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, height);
    }

    /**
     * defaultValue applies only when the key is missing. An explicit false that was stored is
     * returned as false.
     */
    public boolean isBackButtonVisible(boolean defaultValue) {
        return getBooleanExtra(EXTRA_BACK_BUTTON_VISIBLE, defaultValue);
    }

    public void setBackButtonVisible(boolean visible) {
        putExtra(EXTRA_BACK_BUTTON_VISIBLE, visible);
    }

    public int getBackButtonImageResource(int defaultValue) {
        return getIntExtra(EXTRA_BACK_BUTTON_IMAGE_RESOURCE, defaultValue);
    }

    public void setBackButtonImageResource(int resourceId) {
        putExtra(EXTRA_BACK_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    public int getCloseButtonImageResource(int defaultValue) {
        return getIntExtra(EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, defaultValue);
    }

    public void setCloseButtonImageResource(int resourceId) {
        putExtra(EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    /**
     * Null when no HTML was set. The getters do not choose between HTML and URL; the reader
     * decides that.
     */
    public String getHTML() {
        return getStringExtra(EXTRA_HTML_STRING);
    }

    public void setHTML(final String html) {
        putExtra(EXTRA_HTML_STRING, html);
    }

    /**
     * Examples: unset gives "DEFAULT"; setPageTypeCode(null) stores null, which is read back as
     * null and becomes "DEFAULT"; an empty string is returned as it is.
     */
    public String getPageTypeCode() {
        String pageTypeCode = getStringExtra(EXTRA_PAGE_TYPE_CODE);
        return (pageTypeCode == null) ? DEFAULT_EXTRA_PAGE_TYPE_CODE : pageTypeCode;
    }

    public void setPageTypeCode(final String pageTypeCode) {
        putExtra(EXTRA_PAGE_TYPE_CODE, pageTypeCode);
    }

    public void setIsDebugMode(boolean isDebugMode) {
        putExtra(EXTRA_IS_DEBUG_MODE, isDebugMode);
    }

    /**
     * Falls back to false when the extra is absent.
     */
    public boolean getIsDebugMode() {
        return getBooleanExtra(EXTRA_IS_DEBUG_MODE, false);
    }

    @Deprecated
    public WebProtocol getWebProtocol() {
        // The cast of null gives null when nothing was stored. A Parcelable of another type under
        // this key fails the cast.
        return (WebProtocol) getParcelableExtra(EXTRA_WEB_PROTOCOL);
    }

    @Deprecated
    public void setWebProtocol(final WebProtocol webProtocol) {
        putExtra(EXTRA_WEB_PROTOCOL, webProtocol);
    }
}
