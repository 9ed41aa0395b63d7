/*
 * Stand-in for the closed billing library's store list: the stores of PurchaseProvider.StoreCode, each
 * under its market id.
 */
package com.nhnent.mobill.api.core;

public enum InAppMarket {
    ONESTORE("ONESTORE"),
    GOOGLE("GG"),
    ONGATE("ONGATE");

    private final String marketId;

    InAppMarket(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketId() {
        return marketId;
    }
}
