package com.pridalio.android.gamebase.purchase.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nhnent.mobill.api.core.PaidStore;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The purchase jobs for every store but ONESTORE: the adapter, the IAP library, the billing library. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseIAPAdapterTest {
    private Activity activity;
    private Purchasable adapter;

    /** Records what a callback got. */
    static class Answer<T> implements Purchasable.PurchaseCallback<T> {
        T result;
        GamebaseException error;
        int calls;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls++;
        }

        @Override
        public void onError(GamebaseException error) {
            this.error = error;
            calls++;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = PurchaseProvider.newPurchasable(PurchaseProvider.Type.IAP);
        adapter.init();
        adapter.initializePurchase("real", false, 1001, "GG", "user-1");
    }

    @After
    public void unpaid() {
        PaidStore.setPaid(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchasableItemsComeFromTheStore() {
        Answer<List<PurchasableItem>> answer = new Answer<>();
        adapter.requestItemListPurchasable(activity, answer);
        idle();
        assertEquals(2, answer.result.size());
        assertEquals(1000001, answer.result.get(0).itemSeq);
        assertEquals(0.99f, answer.result.get(0).price, 1e-6);
    }

    @Test
    public void consoleItemsHaveNoPrice() {
        Answer<List<PurchasableItem>> answer = new Answer<>();
        adapter.requestItemListAtIAPConsole(activity, answer);
        idle();
        assertEquals("gem_pack_l", answer.result.get(1).marketItemId);
        assertNull(answer.result.get(1).currency);
    }

    @Test
    public void nothingIsLeftUnconsumedOrIncomplete() {
        Answer<List<PurchasableReceipt>> notConsumed = new Answer<>();
        Answer<PurchasableRetryTransactionResult> retry = new Answer<>();
        adapter.requestItemListOfNotConsumed(activity, notConsumed);
        adapter.requestRetryTransaction(activity, retry);
        idle();
        assertTrue(notConsumed.result.isEmpty());
        assertTrue(retry.result.successList.isEmpty() && retry.result.failList.isEmpty());
    }

    @Test
    public void anUnpaidPurchaseIsRefused() {
        Answer<PurchasableReceipt> answer = new Answer<>();
        adapter.requestPurchase(activity, 1000001, answer);
        idle();
        assertEquals(4201, answer.error.getCode());
    }

    @Test
    public void aPaidPurchaseGivesAReceiptAndOnlyOneRunsAtATime() {
        PaidStore.setPaid(true);
        Answer<PurchasableReceipt> first = new Answer<>();
        Answer<PurchasableReceipt> second = new Answer<>();
        adapter.requestPurchase(activity, 1000002, first);
        adapter.requestPurchase(activity, 1000002, second);
        assertEquals(4003, second.error.getCode());
        idle();
        assertEquals(1000002, first.result.itemSeq);
        assertEquals("USD", first.result.currency);
        assertEquals(1, first.calls);

        Answer<PurchasableReceipt> third = new Answer<>();
        adapter.requestPurchase(activity, 1000001, third);
        idle();
        assertEquals(1000001, third.result.itemSeq);
    }

    @Test
    public void storeCodeTsIsRefused() {
        adapter.initializePurchase("real", false, 1001, "ts", "user-1");
        Answer<List<PurchasableItem>> answer = new Answer<>();
        adapter.requestItemListPurchasable(activity, answer);
        assertEquals(4201, answer.error.getCode());
    }
}
