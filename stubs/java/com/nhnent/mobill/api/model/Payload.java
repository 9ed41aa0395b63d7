/*
 * Stand-in for the closed billing library's Payload: its callers only print it (toString), so it
 * carries its JSON text.
 */
package com.nhnent.mobill.api.model;

public class Payload {
    private final String json;

    public Payload(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
