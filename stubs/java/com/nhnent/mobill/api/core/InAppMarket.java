/*
 * Stand-in for the closed billing library's store list: the store that has a market id of its own.
 */
package com.nhnent.mobill.api.core;

public enum InAppMarket {
    ONESTORE("ONESTORE");

    private final String marketId;

    InAppMarket(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketId() {
        return marketId;
    }
}
