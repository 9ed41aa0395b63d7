package com.pridalio.android.iap.api;

/**
 * The payment server client's debug log ({@link IapLogger2}) under the name its users switch.
 */
public class ApiLogger extends IapLogger2 {
}
