package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An item for sale, as the IAP console and the store list it.
 */
public class PurchasableItem extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String itemName;
    public String marketItemId;
}
