/*
 * Carries a purchase's item, amount and ids as public fields that the inherited Gson methods read
 * and write by name.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A completed purchase of one item.
 */
public class PurchasableReceipt extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String paymentSeq;
    public String purchaseToken;
}
