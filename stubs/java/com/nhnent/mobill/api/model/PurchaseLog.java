/*
 * Stand-in for the closed billing library's PurchaseLog: its callers only print it (toString), so it
 * carries its JSON text.
 */
package com.nhnent.mobill.api.model;

public class PurchaseLog {
    private final String json;

    public PurchaseLog(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
