package com.nhnent.mobill.api.core;

/** Test-only: makes the billing stand-in's purchases paid. */
public final class PaidStore {
    private PaidStore() {
    }

    public static void setPaid(boolean paid) {
        NEIAP.paid = paid;
    }
}
