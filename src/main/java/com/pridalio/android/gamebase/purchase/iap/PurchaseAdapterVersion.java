/*
 * Holds the adapter version string that init writes to the log.
 */
package com.pridalio.android.gamebase.purchase.iap;

public class PurchaseAdapterVersion {
  public static final String BUILD = "2.0.0";
}
