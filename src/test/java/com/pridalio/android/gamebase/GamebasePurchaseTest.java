/*
 * Runs the Gamebase.Purchase calls against the gateway and IAP servers that setUp starts. setUp
 * also builds an activity, initializes in the real zone and waits for a guest login, so each
 * request runs as a logged-in user. Each call reports through an Answer whose await blocks until
 * the callback arrives and returns that same Answer, which lets a test chain onto data or error.
 * tearDown sets PaidStore back to unpaid and the store code back to GG, both static settings that
 * a test may change, and stops the servers.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhnent.mobill.api.core.PaidStore;
import com.pridalio.android.gamebase.GamebaseAuthTest.Answer;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.zenviren.mummy.MummyActivity;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.IapServer;
import com.zenviren.mummy.standin.StandInServers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase jobs from Gamebase's public calls, after initialize and a guest login. */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    private GatewayServer gateway;
    private MummyActivity activity;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start(GatewayServer.REAL_URL);
        IapServer.start(IapServer.REAL_URL);
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MummyActivity.class).setup().get();
        GamebaseInitializeTest.initialize(activity, "real");
        Answer<AuthToken> login = new Answer<>();
        Gamebase.login(activity, "guest", login);
        login.await();
    }

    @After
    public void tearDown() throws Exception {
        PaidStore.setPaid(false);
        Gamebase.Purchase.setStoreCode("GG");
        StandInServers.stopAll();
    }

    @Test
    public void purchasableItemsOfTheDefaultStore() {
        Answer<List<PurchasableItem>> answer = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, answer);
        answer.await();
        assertEquals(2, answer.data.size());
        // Prices are floats, so 0.99 is compared within 1e-6.
        assertEquals(0.99f, answer.data.get(0).price, 1e-6);
    }

    @Test
    public void consoleItemsCarryNoPrice() {
        Answer<List<PurchasableItem>> answer = new Answer<>();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, answer);
        answer.await();
        assertEquals("gem_pack_l", answer.data.get(1).marketItemId);
        // Items listed from the console carry an item id but no currency.
        assertNull(answer.data.get(1).currency);
    }

    @Test
    public void nothingIsLeftUnconsumedOrToRetry() {
        Answer<List<PurchasableReceipt>> notConsumed = new Answer<>();
        Answer<PurchasableRetryTransactionResult> retry = new Answer<>();
        // Both requests are sent before either is awaited, so they are in flight together.
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed);
        Gamebase.Purchase.requestRetryTransaction(activity, retry);
        assertTrue(notConsumed.await().data.isEmpty());
        assertTrue(retry.await().data.successList.isEmpty() && retry.data.failList.isEmpty());
    }

    @Test
    public void theStoreRefusesAnUnpaidPurchase() {
        Answer<PurchasableReceipt> answer = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, 1000001, answer);
        // PaidStore is unpaid here because tearDown resets it. The store refuses, and the request
        // ends with code 4201 and the refusal text as its detail.
        assertEquals(4201, answer.await().error.getCode());
        assertEquals("the store's refusal", "The purchase failed. The payment was not made.", answer.error.getDetailMessage());
    }

    @Test
    public void aPaidPurchaseReachesTheGameAndItsServerAndOnlyOneRunsAtATime() throws Exception {
        PaidStore.setPaid(true);
        Answer<PurchasableReceipt> first = new Answer<>();
        Answer<PurchasableReceipt> second = new Answer<>();
        // The same item is requested twice without waiting. The second call fails with 4003 while
        // the first is still running, and the first still completes with a receipt for 1000002.
        Gamebase.Purchase.requestPurchase(activity, 1000002, first);
        Gamebase.Purchase.requestPurchase(activity, 1000002, second);
        assertEquals(4003, second.await().error.getCode());
        assertEquals(1000002, first.await().data.itemSeq);
        // Polls until the gateway has recorded a completePurchase request rather than assuming it
        // arrived with the receipt callback. It then checks that the request names the receipt's
        // paymentSeq.
        GatewayServer.await(() -> gateway.lastRequest("presence", "completePurchase") != null);
        assertTrue(gateway.lastRequest("presence", "completePurchase").toString().contains(first.data.paymentSeq));
    }

    @Test
    public void oneStoreItemsComeFromItsIapAppAndTheStore() {
        // Another store code changes where the items come from. Here the second item is priced
        // 5500 in KRW and compared exactly.
        Gamebase.Purchase.setStoreCode("ONESTORE");
        Answer<List<PurchasableItem>> answer = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, answer);
        answer.await();
        assertEquals(2, answer.data.size());
        assertEquals("KRW", answer.data.get(1).currency);
        assertEquals(5500f, answer.data.get(1).price, 0);
    }

    @Test
    public void requestsNeedALogin() {
        Answer<Void> logout = new Answer<>();
        // After logout, the same item request that succeeds in the other tests fails with code 2.
        Gamebase.logout(activity, logout);
        logout.await();
        Answer<List<PurchasableItem>> answer = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, answer);
        assertEquals(2, answer.await().error.getCode());
    }
}
