/*
 * Checks one refusal by the IAP adapter: when it is initialised with store code "ts", asking for
 * the purchasable item list fails through onError with code 4201.
 */
package com.pridalio.android.gamebase.purchase.iap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The adapter's own refusal; the jobs themselves are tested from Gamebase (GamebasePurchaseTest). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseIAPAdapterTest {

    @Test
    public void storeCodeTsIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Created by type through PurchaseProvider and initialised before any request.
        Purchasable adapter = PurchaseProvider.newPurchasable(PurchaseProvider.Type.IAP);
        adapter.initializePurchase("real", false, 1000001, "ts", "user-1");
        // A one-element array lets the anonymous callback store the error it receives.
        final GamebaseException[] error = new GamebaseException[1];
        adapter.requestItemListPurchasable(activity, new Purchasable.PurchaseCallback<List<PurchasableItem>>() {
            @Override
            public void onSuccess(List<PurchasableItem> result) {
            }

            @Override
            public void onError(GamebaseException exception) {
                error[0] = exception;
            }
        });
        // The error is read right after the call, so the refusal must reach onError before
        // requestItemListPurchasable returns.
        assertEquals(4201, error[0].getCode());
    }
}
