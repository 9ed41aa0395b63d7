/*
 * Tests the IAP Purchasable adapter with store code ONESTORE. IapServer stands in for the payment
 * server, and StoreBillingService and StoreTestAccess stand in for the store. setUp starts the
 * server, creates a live activity, and initializes the adapter for app 1000002 and user-1.
 * Callbacks are caught in Answer, and await idles the main looper until one arrives, because the
 * server answers on other threads. Activities that the adapter starts are created by hand with
 * startedActivity, and the store screen's outcome is fed back with receiveResult. The tests cover
 * the item lists, sign-in, refused, paid and canceled purchases, and retrying a row held in the
 * local OneStoreDatabaseHelper table.
 */
package com.pridalio.android.iap.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.Purchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.iap.api.PurchaseClient;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.api.PurchaseInfo2;
import com.pridalio.android.iap.api.PurchaseVerifyInfo;
import com.pridalio.android.iap.api.ReserveInfo;
import com.pridalio.android.iap.legacy.IapServiceLoginActivity;
import com.pridalio.android.iap.legacy.IapServicePurchaseActivity;
import com.pridalio.android.iap.onestore.database.OneStoreDatabaseHelper;
import com.pridalio.android.iap.onestore.response.PurchaseData;
import com.zenviren.mummy.standin.IapServer;
import com.zenviren.mummy.standin.StandInServers;
import com.zenviren.mummy.standin.store.StoreBillingService;
import com.zenviren.mummy.standin.store.StoreTestAccess;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The purchase jobs with store code ONESTORE: the legacy adapter, the store flows, the payment server. */
@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseTest {
    private IapServer server;
    private Activity activity;
    private Purchasable adapter;

    /**
     * Records whichever callback arrives, result or error, and sets done, which await polls.
     */
    static class Answer<T> implements Purchasable.PurchaseCallback<T> {
        T result;
        GamebaseException error;
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(GamebaseException error) {
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = IapServer.start(IapServer.REAL_URL);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = PurchaseProvider.newPurchasable(PurchaseProvider.Type.IAP);
        adapter.initializePurchase("real", false, 1000002, "ONESTORE", "user-1");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the store state that tests change, such as paid or signed out, so it does not
        // carry over.
        StoreTestAccess.reset();
        StandInServers.stopAll();
    }

    /** Runs the main looper until the answer came; the payment server answers on other threads. */
    private static void await(Answer<?> answer) throws InterruptedException {
        // At most 500 rounds of about 10 ms, so roughly 5 seconds, then the assertion fails if
        // nothing came.
        for (int i = 0; i < 500 && !answer.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", answer.done);
    }

    /** Does what Android does with the activity that the caller started: creates it. */
    private static <A extends Activity> A startedActivity(Activity caller, Class<A> type) {
        // Takes the intent the caller started for a result, checks it names the expected class,
        // and builds that activity from it, so the adapter's screen actually runs.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitForStartedActivity(Activity activity) throws InterruptedException {
        // The started screen starts the next activity after asynchronous work, so this waits up to
        // about 5 seconds for it and leaves it for the caller to take; it asserts nothing itself.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * requestPurchase opens IapServicePurchaseActivity; once that screen has started the store's
     * screen, it is returned so the test can answer that screen.
     */
    private IapServicePurchaseActivity purchase(long itemSeq, Answer<PurchasableReceipt> answer) throws Exception {
        adapter.requestPurchase(activity, itemSeq, answer);
        IapServicePurchaseActivity screen = startedActivity(activity, IapServicePurchaseActivity.class);
        waitForStartedActivity(screen);
        return screen;
    }

    @Test
    public void itemListJoinsServerItemsWithStorePrices() throws Exception {
        Answer<List<PurchasableItem>> answer = new Answer<>();
        adapter.requestItemListPurchasable(activity, answer);
        await(answer);
        assertEquals(2, answer.result.size());
        assertEquals(2000001, answer.result.get(0).itemSeq);
        // The item list joins the server's item with the store's price, 1100 in KRW for item
        // 2000001.
        assertEquals(1100f, answer.result.get(0).price, 0);
        assertEquals("KRW", answer.result.get(0).currency);
    }

    @Test
    public void consoleItemsAreTheServersItems() throws Exception {
        Answer<List<PurchasableItem>> answer = new Answer<>();
        adapter.requestItemListAtIAPConsole(activity, answer);
        await(answer);
        assertEquals(2, answer.result.size());
        assertEquals("onestore_gem_l", answer.result.get(1).marketItemId);
    }

    @Test
    public void signInIsAskedWhenTheStoreNeedsIt() throws Exception {
        StoreTestAccess.signOut();
        Answer<List<PurchasableItem>> answer = new Answer<>();
        adapter.requestItemListPurchasable(activity, answer);
        // Idles up to 100 times until the sign-in prompt appears; the positive button leads to
        // IapServiceLoginActivity, which starts the store's sign-in action.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IapServiceLoginActivity login = startedActivity(activity, IapServiceLoginActivity.class);
        waitForStartedActivity(login);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(StoreBillingService.ACTION_SIGN_IN, signIn.intent.getAction());
        // Returning the sign-in result lets the item-list request go on and finish.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, StoreBillingService.signInScreenResult());
        await(answer);
        assertEquals(2, answer.result.size());
    }

    @Test
    public void theStoreRefusesAnUnpaidPurchase() throws Exception {
        Answer<PurchasableReceipt> answer = new Answer<>();
        // Without setPaid the store refuses the purchase, which surfaces as error 4201 with the
        // store's message inside.
        purchase(2000001, answer);
        await(answer);
        assertEquals(4201, answer.error.getCode());
        assertEquals("the store's refusal", "Purchase failed. (6:The store refused the request.)", answer.error.getDetailMessage());
        // queryPurchases returns null when the table has no row for the user.
        assertNull(new OneStoreDatabaseHelper(RuntimeEnvironment.getApplication()).queryPurchases("user-1", "REAL"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndFinished() throws Exception {
        StoreTestAccess.setPaid(true);
        Answer<PurchasableReceipt> answer = new Answer<>();
        IapServicePurchaseActivity screen = purchase(2000002, answer);
        ShadowActivity.IntentForResult storeScreen = shadowOf(screen).getNextStartedActivityForResult();
        // payOnPurchaseScreen builds the result data that a paid store screen returns.
        shadowOf(screen).receiveResult(storeScreen.intent, Activity.RESULT_OK, StoreTestAccess.payOnPurchaseScreen(storeScreen.intent));
        await(answer);

        assertEquals(2000002, answer.result.itemSeq);
        assertEquals(5500f, answer.result.price, 0);
        assertNotNull(answer.result.purchaseToken);
        // After verification and consumption, the server's payment status is FINISH and the local
        // row is gone.
        assertEquals("FINISH", server.payment(answer.result.paymentSeq).getString("status"));
        assertNull(new OneStoreDatabaseHelper(RuntimeEnvironment.getApplication()).queryPurchases("user-1", "REAL"));

        // The finished payment still appears in the not-consumed list, matched by its paymentSeq.
        Answer<List<PurchasableReceipt>> notConsumed = new Answer<>();
        adapter.requestItemListOfNotConsumed(activity, notConsumed);
        await(notConsumed);
        assertEquals(answer.result.paymentSeq, notConsumed.result.get(0).paymentSeq);
    }

    @Test
    public void aCanceledPurchaseIsClosedOnTheServer() throws Exception {
        StoreTestAccess.setPaid(true);
        Answer<PurchasableReceipt> answer = new Answer<>();
        IapServicePurchaseActivity screen = purchase(2000001, answer);
        ShadowActivity.IntentForResult storeScreen = shadowOf(screen).getNextStartedActivityForResult();
        // Canceling the store screen gives error 4002.
        shadowOf(screen).receiveResult(storeScreen.intent, Activity.RESULT_CANCELED, null);
        await(answer);
        assertEquals(4002, answer.error.getCode());
        RecordedRequest last = null;
        // Drains every recorded request without waiting, keeping the last one; its JSON body
        // reports USER_CLOSE.
        for (RecordedRequest request; (request = server.server().takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            last = request;
        }
        assertEquals("USER_CLOSE", new JSONObject(last.getBody().readUtf8()).getString("status"));
    }

    @Test
    public void retryFinishesWhatTheTableHolds() throws Exception {
        // Reserves and verifies a payment straight through PurchaseClient and writes its row into
        // the local table, without going through the adapter; the retry must then finish it.
        PurchaseClient client = new PurchaseClient.PurchaseClientBuilder()
                .setAppSeq("1000002").setStoreCode("ONESTORE").build();
        PurchaseInfo2 reservation = client.reservePurchase(ReserveInfo.builder()
                .setItemId("onestore_gem_s").setUserId("user-1").setCountryCode("KR").build());
        String receipt = new JSONObject().put("orderId", "ORDER-9").put("productId", "onestore_gem_s").toString();
        PurchaseInfo verified = client.verifyPurchase(PurchaseVerifyInfo.builder()
                .setAppSeq("1000002").setPaymentSeq(reservation.getPaymentSeq()).setSignature("sig")
                .setReceipt(new JSONObject(receipt)).setPrice("1100").setCurrency("KRW").setUserKey("user-1").build());
        OneStoreDatabaseHelper table = new OneStoreDatabaseHelper(RuntimeEnvironment.getApplication());
        table.insertPurchase(new PurchaseData(receipt, "sig"), "user-1", reservation.getPaymentSeq(), "1100",
                reservation.getItemSeq(), verified.getPurchaseToken(), reservation.getAccessToken(), "REAL");

        Answer<PurchasableRetryTransactionResult> answer = new Answer<>();
        adapter.requestRetryTransaction(activity, answer);
        await(answer);
        assertEquals(1, answer.result.successList.size());
        // The reserved item onestore_gem_s is item 2000001.
        assertEquals(2000001, answer.result.successList.get(0).itemSeq);
        assertEquals("FINISH", server.payment(reservation.getPaymentSeq()).getString("status"));
        // Finishing the payment removes its row from the local table.
        assertNull(table.queryPurchases("user-1", "REAL"));
    }
}
