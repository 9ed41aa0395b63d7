package com.pridalio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nhnent.mobill.api.core.InAppServer;
import com.nhnent.mobill.api.core.PaidStore;
import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest {
    private final Object[] answer = new Object[2];
    private Activity activity;

    @Before
    public void register() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppPurchases.InAppPurchase.registerServerPhase(InAppServer.REAL);
        InAppPurchases.InAppPurchase.registerAppId(1001);
        InAppPurchases.InAppPurchase.registerMarketId("gg");
        InAppPurchases.InAppPurchase.registerUserId("user-1");
    }

    @After
    public void unpaid() {
        PaidStore.setPaid(false);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private InAppPurchase.PurchaseCallback purchaseCallback() {
        return new InAppPurchase.PurchaseCallback() {
            @Override
            public void onCallback(JSONObject result, InAppPurchaseException exception) {
                answer[0] = result;
                answer[1] = exception;
            }
        };
    }

    @Test
    public void itemListOfTheRegisteredMarket() throws Exception {
        InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {
            @Override
            public void onCallback(JSONArray result, InAppPurchaseException exception) {
                answer[0] = result;
            }
        });
        idle();
        JSONArray items = (JSONArray) answer[0];
        assertEquals(2, items.length());
        assertEquals(0.99, items.getJSONObject(0).getDouble("price"), 1e-6);
    }

    @Test
    public void anUnpaidPurchaseIsThePurchaseError() {
        InAppPurchases.InAppPurchase.requestPurchase(activity, 1000001, purchaseCallback());
        idle();
        assertNull(answer[0]);
        assertEquals(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), ((InAppPurchaseException) answer[1]).getErrorCode());
    }

    @Test
    public void aPaidPurchaseGivesTheReceipt() throws Exception {
        PaidStore.setPaid(true);
        InAppPurchases.InAppPurchase.requestPurchase(activity, 1000002, purchaseCallback());
        idle();
        JSONObject receipt = (JSONObject) answer[0];
        assertEquals(1000002, receipt.getLong("itemSeq"));
        assertEquals("USD", receipt.getString("currency"));
    }
}
