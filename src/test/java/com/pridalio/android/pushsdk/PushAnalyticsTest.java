/*
 * Checks that PushAnalytics reports RECEIVED and OPENED receipts to the collector. It also checks
 * that a receipt taken while offline is saved to a file and sent once the network returns. Each
 * test starts the push servers and initializes PushAnalytics with the collector URL and the app
 * key, and tearDown stops all servers. Receipt counts come from PushServers.receipts.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zenviren.mummy.standin.PushServers;
import com.zenviren.mummy.standin.StandInServers;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {
    private static final String APP_KEY = "pushAppKey";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushTesting.startServers();
        PushAnalytics.initialize(app, "http://" + PushServers.COLLECTOR_URL, APP_KEY);
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stopAll();
    }

    /**
     * Message extras that ask for a delivery receipt and carry the given id as messageId in the
     * receipt data.
     */
    private static Bundle push(String messageId) {
        Bundle extras = new Bundle();
        extras.putString("title", "Title");
        extras.putString("body", "Body");
        extras.putString("messageDeliveryReceipt", "true");
        extras.putString("messageDeliveryReceiptData", "{\"messageId\":\"" + messageId + "\"}");
        return extras;
    }

    /**
     * Counts the receipts whose event field equals the given name. optString returns "" for a
     * missing field, so a receipt without an event is never counted.
     */
    private static int count(String event) {
        int n = 0;
        for (JSONObject receipt : PushServers.receipts) {
            n += event.equals(receipt.optString("event")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void receivedAndOpenedReachTheCollectorAndOpenedIsSentOnce() throws Exception {
        Bundle extras = push("m1");
        Locale locale = Locale.getDefault();
        // Receives under an Arabic locale, so the timestamp must still be written in ASCII digits.
        // The finally block restores the default locale even if onReceived throws.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            PushAnalytics.onReceived(app, extras);
        } finally {
            Locale.setDefault(locale);
        }
        PushTesting.await(PushTesting.receipts(1));
        // The same opened intent is given to onOpened twice, yet only one OPENED receipt may
        // result. m2 adds a second RECEIVED, making three receipts in all.
        Intent opened = PushAnalytics.newIntentForOpenedEvent(new Intent(Intent.ACTION_MAIN), extras);
        PushAnalytics.onOpened(app, opened);
        PushAnalytics.onOpened(app, opened);
        PushAnalytics.onReceived(app, push("m2"));
        PushTesting.await(PushTesting.receipts(3));

        assertEquals(2, count("RECEIVED"));
        assertEquals(1, count("OPENED"));
        JSONObject first = PushServers.receipts.get(0);
        assertEquals(APP_KEY, first.getString("appKey"));
        assertEquals("m1", first.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
        // Four-digit year, month and day, then T, then a time and offset made only of digits and
        // the characters : . + -.
        assertTrue("ASCII digits on an Arabic device", first.getString("eventDateTime").matches("\\d{4}-\\d\\d-\\d\\dT[0-9:.+-]+"));
    }

    @Test
    public void aReceiptTakenOfflineIsSavedAndResentOnceTheNetworkReturns() throws Exception {
        // With ACCESS_NETWORK_STATE granted and no active network, the device reads as offline.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored at the end of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With the servers down as well, the receipt cannot be sent and must be written to
        // tc_push_resend.bin in the files directory.
        StandInServers.stopAll();
        PushAnalytics.onReceived(app, push("m3"));
        final File saved = new File(app.getFilesDir(), "tc_push_resend.bin");
        PushTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.exists();
            }
        });

        // Registering starts the resend thread, which takes the saved receipt and finds no network.
        PushTesting.startServers();
        PushTesting.register(new PushParams.Builder(app, APP_KEY, "user", PushType.fcm("sender-1")).build());
        // The file disappears once the resend thread has taken the receipt out of it.
        PushTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !saved.exists();
            }
        });
        // Half a second with no network must produce no receipt: the receipt that was taken waits
        // for the network rather than being sent or lost.
        Thread.sleep(500);
        assertEquals(0, PushServers.receipts.size());
        // Restoring the network lets the waiting receipt go out as a single RECEIVED.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        PushTesting.await(PushTesting.receipts(1));

        assertEquals("RECEIVED", PushServers.receipts.get(0).getString("event"));
        assertTrue(PushServers.receipts.get(0).getJSONObject("messageDeliveryReceiptData").has("messageId"));
    }
}
