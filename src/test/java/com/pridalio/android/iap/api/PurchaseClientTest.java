/*
 * Robolectric tests call PurchaseClient against an IapServer started for each test at
 * IapServer.REAL_URL, with app 1000002 and service zone REAL. They cover item listing, the
 * reserve, verify, list, consume and status-change steps of one purchase, and server refusals.
 * Each IapException keeps the server's result code in getResult(). An unreachable server gives
 * ApiResult.CODE_1.
 */
package com.pridalio.android.iap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.zenviren.mummy.standin.IapServer;
import com.zenviren.mummy.standin.StandInServers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseClientTest {
    private IapServer server;
    private PurchaseClient client;

    @Before
    public void startServer() throws Exception {
        // Started at REAL_URL to match the REAL service zone the client is built with.
        server = IapServer.start(IapServer.REAL_URL);
        client = new PurchaseClient.PurchaseClientBuilder()
                .setAppSeq("1000002").setStoreCode("ONESTORE").setServiceZone("REAL").build();
    }

    @After
    public void stopServer() throws Exception {
        StandInServers.stopAll();
    }

    @Test
    public void itemListHoldsOnlyPurchasableItemsUnlessAllAreAsked() throws Exception {
        // True asks for purchasable items only, which gives 2 of the server's 3 items.
        List<ItemInfo> purchasable = client.queryItems(true);
        assertEquals(2, purchasable.size());
        assertEquals("onestore_gem_s", purchasable.get(0).getMarketItemId());
        assertEquals(3, client.queryItems(false).size());
        // takeRequest returns the oldest recorded request, which is the first call. There the
        // argument true was sent as isAllItem=false.
        assertEquals("/item/list/1000002?isAllItem=false", server.server().takeRequest().getPath());
    }

    @Test
    public void purchaseRunsReserveVerifyListConsumeAndFinish() throws Exception {
        // The reservation supplies the payment sequence and access token that the later steps
        // reuse.
        PurchaseInfo2 reservation = client.reservePurchase(ReserveInfo.builder()
                .setItemId("onestore_gem_l").setUserId("user-1").setCountryCode("KR").build());
        assertEquals("2000002", reservation.getItemSeq());

        // Verification joins the payment to the receipt, price and currency, and returns a
        // purchase token.
        PurchaseInfo verified = client.verifyPurchase(PurchaseVerifyInfo.builder()
                .setAppSeq("1000002").setPaymentSeq(reservation.getPaymentSeq()).setSignature("sig")
                .setReceipt(new JSONObject().put("productId", "onestore_gem_l"))
                .setPrice("5500").setCurrency("KRW").setUserKey("user-1").build());
        assertNotNull(verified.getPurchaseToken());

        // The verified purchase now appears as unconsumed for user-1, at its verified price.
        List<PurchaseInfo> unconsumed = client.queryPurchases("user-1");
        assertEquals(1, unconsumed.size());
        assertEquals("5500", unconsumed.get(0).getPrice());

        client.consumePurchase(unconsumed.get(0));
        assertEquals(0, client.queryPurchases("user-1").size());

        // FINISH is sent with the reservation's access token, after which the server's record for
        // the payment reads FINISH.
        client.changePurchaseStatus(PurchaseStatusInfo.builder().setPaymentSeq(reservation.getPaymentSeq())
                .setPurchaseStatus(PurchaseStatusInfo.StatusChangeReason.FINISH)
                .setAccessToken(reservation.getAccessToken()).build());
        assertEquals("FINISH", server.payment(reservation.getPaymentSeq()).getString("status"));
    }

    @Test
    public void serverRefusalsKeepTheServersCode() throws Exception {
        try {
            // The server refuses this item with 3001, and the exception keeps that code.
            client.reservePurchase(ReserveInfo.builder()
                    .setItemId("onestore_old_bundle").setUserId("user-1").setCountryCode("KR").build());
            fail();
        } catch (IapException e) {
            assertEquals(3001, e.getResult().getCode());
        }
        PurchaseInfo2 reservation = client.reservePurchase(ReserveInfo.builder()
                .setItemId("onestore_gem_s").setUserId("user-1").setCountryCode("KR").build());
        try {
            // The receipt names onestore_gem_l although onestore_gem_s was reserved, and
            // verification fails with 5005.
            client.verifyPurchase(PurchaseVerifyInfo.builder()
                    .setAppSeq("1000002").setPaymentSeq(reservation.getPaymentSeq()).setSignature("sig")
                    .setReceipt(new JSONObject().put("productId", "onestore_gem_l"))
                    .setPrice("1100").setCurrency("KRW").setUserKey("user-1").build());
            fail();
        } catch (IapException e) {
            assertEquals(5005, e.getResult().getCode());
        }
    }

    @Test
    public void asyncStatusChangeReportsASecondChangeAsFailure() throws Exception {
        PurchaseInfo2 reservation = client.reservePurchase(ReserveInfo.builder()
                .setItemId("onestore_gem_s").setUserId("user-1").setCountryCode("KR").build());
        PurchaseStatusInfo close = PurchaseStatusInfo.builder().setPaymentSeq(reservation.getPaymentSeq())
                .setPurchaseStatus(PurchaseStatusInfo.StatusChangeReason.USER_CLOSE)
                .setAccessToken(reservation.getAccessToken()).build();
        // Each callback writes its own slot, chosen by the loop index captured in n, and counts
        // the latch down.
        final ApiResult[] results = new ApiResult[2];
        final CountDownLatch done = new CountDownLatch(2);
        // The same USER_CLOSE change is sent twice for one payment.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            client.changePurchaseStatusAsync(close, new PurchaseClient.StatusChangeCallback() {
                @Override
                public void onStatusChanged(ApiResult result) {
                    results[n] = result;
                    done.countDown();
                }
            });
        }
        done.await(10, TimeUnit.SECONDS);
        // The first request succeeds with 0, and the repeat is refused with CODE_5024.
        assertEquals(0, results[0].getCode());
        assertEquals(ApiResult.CODE_5024, results[1].getCode());
    }

    @Test
    public void unreachableServerIsAnIoError() throws Exception {
        // With every server stopped the client cannot connect, and it reports CODE_1 inside an
        // IapException.
        StandInServers.stopAll();
        try {
            client.queryItems();
            fail();
        } catch (IapException e) {
            assertEquals(ApiResult.CODE_1, e.getResult().getCode());
        }
    }
}
