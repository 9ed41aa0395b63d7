package com.pridalio.android.iap.onestore.billing.installer;

import android.app.Activity;

import com.pridalio.android.iap.util.SimpleAlertDialog;

/**
 * Tells the user that the store's billing service must be installed or updated.
 */
public final class StoreInstaller {

    private StoreInstaller() {
    }

    public static void showDialog(Activity activity) {
        SimpleAlertDialog.show(activity, "OneStore", "Install or update the OneStore service app to make purchases.");
    }
}
