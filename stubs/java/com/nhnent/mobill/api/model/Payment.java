/*
 * Stand-in for the closed billing library's payment: the item, its store product id, price and
 * payment sequence.
 */
package com.nhnent.mobill.api.model;

public class Payment {
    private final String itemId;
    private final String marketItemId;
    private final float price;
    private final String paymentSeq;

    public Payment(String itemId, String marketItemId, float price, String paymentSeq) {
        this.itemId = itemId;
        this.marketItemId = marketItemId;
        this.price = price;
        this.paymentSeq = paymentSeq;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public float getPrice() {
        return price;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }
}
