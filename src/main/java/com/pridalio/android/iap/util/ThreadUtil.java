package com.pridalio.android.iap.util;

import com.pridalio.android.util.UiThreadHelper;

/**
 * The UI thread helper under the name the in-app purchase library uses.
 */
public class ThreadUtil extends UiThreadHelper {
}
