package com.zenviren.mummy.standin.store;

import android.content.Intent;

import org.json.JSONException;

/** Test-only: drives the store stand-in's paid state, sign-out and purchase screen. */
public final class StoreTestAccess {
    private StoreTestAccess() {
    }

    public static void setPaid(boolean paid) {
        StoreBillingService.paid = paid;
    }

    public static void signOut() {
        StoreBillingService.signedIn = false;
    }

    /** The purchase screen's result once the user has paid there. */
    public static Intent payOnPurchaseScreen(Intent purchaseIntent) throws JSONException {
        return StoreBillingService.purchaseScreenResult(purchaseIntent);
    }

    public static void reset() {
        StoreBillingService.reset();
    }
}
