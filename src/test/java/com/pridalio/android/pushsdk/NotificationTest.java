/*
 * Exercises how push messages turn into notifications. The game's CustomPushFCMListener and the
 * SDK's GCM, XG and ADM listeners are started with a message intent, and the test then reads back
 * what NotificationManager holds. setUp starts the push and image servers, points PushAnalytics at
 * the collector and puts the app in the background, so delivery receipts can be checked through
 * PushServers.receipts. Button presses and replies are replayed by handing the intents saved in
 * PendingIntents to NotificationActionReceiver. tearDown stops the servers and turns notification
 * type 101 back on, because one test switches it off.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pridalio.android.gamebase.push.fcm.CustomPushFCMListener;
import com.pridalio.android.pushsdk.listener.DefaultPushSdkADMHandler;
import com.pridalio.android.pushsdk.richmessage.NotificationActionReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.zenviren.mummy.MummyActivity;
import com.zenviren.mummy.MummyApplication;
import com.zenviren.mummy.standin.PushServers;
import com.zenviren.mummy.standin.StandInServers;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Given to PushAnalytics and to every registration; the SDK tests expect it back as the
     * notification channel id.
     */
    private static final String APP_KEY = "pushAppKey";
    /**
     * Receipt data put on every game message; the opened test expects its messageId m-1 in the
     * OPENED receipt.
     */
    private static final String RECEIPT = "{\"messageId\":\"m-1\"}";

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushTesting.startServers();
        // Serves the 64 by 64 images that the messages link to as icon and big picture.
        PushServers.startImages(64, 64, 0x3366CC, "/icon.png", "/picture.png");
        PushAnalytics.initialize(app, "http://" + PushServers.COLLECTOR_URL, APP_KEY);
        // Each test starts with the app in the background, because the foreground test expects
        // nothing to be shown while the app is in front.
        inForeground(false);
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stopAll();
        // Switches type 101 back on, so later tests do not inherit the switch-off from the
        // foreground test.
        MummyApplication.SetNotificationEnable(101, true);
    }

    /**
     * Makes the ActivityManager shadow report a single process for this app, with foreground or
     * cached importance, so code that checks the running processes sees the app in front or in the
     * background.
     */
    private void inForeground(boolean foreground) {
        // the app runs in its default process, named after the package
        app.getApplicationInfo().processName = app.getPackageName();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Builds an FCM messaging event shaped like a game push of type 101: a title colour, icon and
     * big-picture URLs on the image server, high priority and a request for a delivery receipt.
     * Calls differ only in the title, which is how the tests tell two messages apart.
     */
    private static Intent gameMessage(String title) {
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender-1")
                .putExtra("title", title)
                .putExtra("body", "The pyramid opens at dawn")
                .putExtra("mummy_push_type", "101")
                .putExtra("gamebase_push_title_color", "CC0000")
                .putExtra("gamebase_push_icon_url", PushServers.IMAGES_URL + "/icon.png")
                .putExtra("gamebase_push_big_picture_url", PushServers.IMAGES_URL + "/picture.png")
                .putExtra("gamebase_push_notification_priority", "high")
                .putExtra("sound", "localizedstring.json")
                .putExtra("messageDeliveryReceipt", "true")
                .putExtra("messageDeliveryReceiptData", RECEIPT);
    }

    /** Delivers the message as Android does and waits until the service has handled it. */
    private void deliver(Class<? extends Service> service, Intent message) throws Exception {
        // The service may still be working after startCommand returns, so the test polls until the
        // service has stopped itself.
        final Service started = Robolectric.buildService(service, message).create().startCommand(0, 1).get();
        PushTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(started).isStoppedBySelf();
            }
        });
    }

    @Test
    public void theGameListenerPostsTheCustomNotificationAndSendsReceived() throws Exception {
        deliver(CustomPushFCMListener.class, gameMessage("Tomb news"));
        // The receipt reaches the collector on its own schedule, so the test waits for one before
        // reading receipts.get(0).
        PushTesting.await(PushTesting.receipts(1));

        // The game notification is posted with the push type as its id, 101 here, taken from
        // mummy_push_type.
        Notification notification = shadowOf(notifications).getNotification(101);
        assertEquals("Gamebase Notification", notification.getChannelId());
        // The small icon and the custom content view are compared by raw resource id.
        assertEquals(0x7f060087, notification.getSmallIcon().getResId());
        assertEquals(0x7f09003a, notification.contentView.getLayoutId());
        assertEquals("Tomb news", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The "high" priority in the message must give the notification a full-screen intent.
        assertNotNull(notification.fullScreenIntent);
        assertEquals("RECEIVED", PushServers.receipts.get(0).getString("event"));
    }

    @Test
    public void oneNotificationPerTypeTheNewestWins() throws Exception {
        // Both messages have type 101, so the second one replaces the first instead of adding a
        // second notification.
        deliver(CustomPushFCMListener.class, gameMessage("First"));
        deliver(CustomPushFCMListener.class, gameMessage("Second"));

        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Second", shadowOf(notifications).getNotification(101).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void nothingIsShownInTheForegroundOrForATypeSwitchedOff() throws Exception {
        // In the foreground nothing is posted. Back in the background with type 101 switched off,
        // nothing is posted either.
        inForeground(true);
        deliver(CustomPushFCMListener.class, gameMessage("Foreground"));
        inForeground(false);
        MummyApplication.SetNotificationEnable(101, false);
        deliver(CustomPushFCMListener.class, gameMessage("Switched off"));
        // Waiting for two receipts proves both messages were handled, so the empty notification
        // list is not just a delivery that has not happened yet.
        PushTesting.await(PushTesting.receipts(2));

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void openingTheAppFromTheNotificationSendsOpened() throws Exception {
        deliver(CustomPushFCMListener.class, gameMessage("Open me"));
        PushTesting.await(PushTesting.receipts(1));
        // The intent stored in the notification's contentIntent, which is what tapping the
        // notification would launch.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(101).contentIntent).getSavedIntent();

        // Creating MummyActivity with that intent triggers the OPENED receipt, which arrives
        // second, after RECEIVED.
        Robolectric.buildActivity(MummyActivity.class, opened).create();
        PushTesting.await(PushTesting.receipts(2));

        assertEquals("OPENED", PushServers.receipts.get(1).getString("event"));
        assertEquals("m-1", PushServers.receipts.get(1).getJSONObject("messageDeliveryReceiptData").getString("messageId"));
    }

    /**
     * Polls the active notifications until one that is not a group summary appears, and returns
     * the last such one, so the message itself is returned rather than a group summary.
     */
    private Notification sdkNotification() throws Exception {
        // A one-element array lets the anonymous Callable hand its result out, because a captured
        // local variable cannot be reassigned.
        final Notification[] posted = new Notification[1];
        PushTesting.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (android.service.notification.StatusBarNotification sbn : notifications.getActiveNotifications()) {
                    if (!sbn.getNotification().isGroupSummary()) {
                        posted[0] = sbn.getNotification();
                    }
                }
                return posted[0] != null;
            }
        });
        return posted[0];
    }

    private void registerGcm() throws Exception {
        // Registers for GCM with sender-1, the same sender the test messages carry in "from".
        PushTesting.register(new PushParams.Builder(app, APP_KEY, "user", PushType.gcm("sender-1")).build());
    }

    /**
     * Builds a rich message with a remote picture and a remote large icon from the image server,
     * group "news", and four buttons in this order: reply, open app, open URL, dismiss. The button
     * indexes 0 to 3 are what press and the reply test rely on.
     */
    private static Intent richMessage() throws Exception {
        JSONObject rich = new JSONObject()
                .put("media", new JSONObject().put("source", PushServers.IMAGES_URL + "/picture.png").put("sourceType", "REMOTE").put("mediaType", "IMAGE"))
                .put("largeIcon", new JSONObject().put("source", PushServers.IMAGES_URL + "/icon.png").put("sourceType", "REMOTE"))
                .put("group", new JSONObject().put("key", "news").put("description", "Tomb news"))
                .put("buttons", new org.json.JSONArray()
                        .put(new JSONObject().put("name", "Reply").put("buttonType", "REPLY").put("hint", "Say"))
                        .put(new JSONObject().put("name", "Play").put("buttonType", "OPEN_APP"))
                        .put(new JSONObject().put("name", "Site").put("buttonType", "OPEN_URL").put("link", "https://example.com/tomb"))
                        .put(new JSONObject().put("name", "Close").put("buttonType", "DISMISS")));
        // Sent with the C2DM receive action to PushSdk.GcmListener; the title carries HTML markup.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender-1")
                .putExtra("title", "<b>Tomb</b> news")
                .putExtra("body", "The pyramid opens at dawn")
                .putExtra("richMessage", rich.toString());
    }

    @Test
    public void theSdkListenerPostsTheRichMessage() throws Exception {
        registerGcm();
        deliver(PushSdk.GcmListener.class, richMessage());

        Notification notification = sdkNotification();
        // SDK notifications use the app key as their channel id, and posting one must also create
        // that channel.
        assertEquals(APP_KEY, notification.getChannelId());
        assertEquals("news", notification.getGroup());
        // One action for each of the four buttons in richMessage.
        assertEquals(4, notification.actions.length);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notifications.getNotificationChannel(APP_KEY));
    }

    @Test
    public void anAppWithoutALauncherActivityStillGetsTheNotification() throws Exception {
        registerGcm();
        // Removing MummyActivity from the package manager leaves the app with no activity to
        // launch, and the notification must still be posted.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, MummyActivity.class));
        deliver(PushSdk.GcmListener.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender-1").putExtra("title", "No launcher").putExtra("body", "Still shown"));

        assertEquals("No launcher", sdkNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void xgAndAdmMessagesBecomeTheSdkNotification() throws Exception {
        // Grants the WRITE_SETTINGS app-op, without which Tencent registration stops with
        // ERROR_PERMISSION_REQUIRED (see PushSdkTest).
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PushTesting.register(new PushParams.Builder(app, APP_KEY, "user", PushType.tencent(2100L, "XGKEY")).build());
        // XgListener is handed the message directly through onReceive. XG puts the text under
        // "content" rather than "body", and extra data under "custom_content".
        new PushSdk.XgListener().onReceive(app, new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("title", "XG title").putExtra("content", "XG body").putExtra("custom_content", "{\"key\":\"v\"}"));
        assertEquals("XG title", sdkNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Clears the XG notification, so that sdkNotification cannot return it for the ADM check.
        notifications.cancelAll();
        final AtomicReference<PushRegisterResult> adm = new AtomicReference<>();
        PushSdk.register(new PushParams.Builder(app, APP_KEY, "user", PushType.adm()).build(), new PushRegisterCallback() {
            @Override
            public void onRegister(PushRegisterResult r) {
                adm.set(r);
            }
        });
        // ADM registration starts a service. Replaying that intent through
        // DefaultPushSdkADMHandler finishes the registration and sets adm; start ids 1 and 2 keep
        // the two commands apart.
        Robolectric.buildService(DefaultPushSdkADMHandler.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        PushTesting.await(PushTesting.notNull(adm));
        Robolectric.buildService(DefaultPushSdkADMHandler.class, new Intent(ADM.ACTION_RECEIVE)
                .putExtra("title", "ADM title").putExtra("body", "ADM body")).create().startCommand(0, 2);
        assertEquals("ADM title", sdkNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private Intent press(Notification notification, int button) {
        // The intent saved inside the button's PendingIntent, which is what pressing the button
        // sends.
        return shadowOf(notification.actions[button].actionIntent).getSavedIntent();
    }

    @Test
    public void theButtonsOpenTheAppOpenTheUrlAndDismiss() throws Exception {
        registerGcm();
        deliver(PushSdk.GcmListener.class, richMessage());
        Notification notification = sdkNotification();
        // Installs a browser activity with an https VIEW filter, so the open-URL button has an
        // activity to resolve to.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, view);

        // Button 1 (OPEN_APP) must start MummyActivity; button 2 (OPEN_URL) must start a view of
        // the button's link.
        new NotificationActionReceiver().onReceive(app, press(notification, 1));
        assertEquals(MummyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        new NotificationActionReceiver().onReceive(app, press(notification, 2));
        assertEquals("https://example.com/tomb", shadowOf(app).getNextStartedActivity().getDataString());
        // The notification id is read from the dismiss intent before pressing it; after the press,
        // no notification may remain under that id.
        int id = press(notification, 3).getIntExtra("toast.push.richmessage.notification.id", -1);
        new NotificationActionReceiver().onReceive(app, press(notification, 3));
        assertNull(shadowOf(notifications).getNotification(id));
    }

    /**
     * A reply listener handed to the SDK only as a class, so the test reads the typed text back
     * through a static field.
     */
    public static final class Replies implements ReplyActionListener {
        static CharSequence last;

        @Override
        public void onReceive(Context context, ReplyActionResult result) {
            last = result.getUserInput();
        }
    }

    @Test
    public void aReplyReachesTheListenerClassSetOnTheSdk() throws Exception {
        // The listener class is set before the message arrives and before the reply is sent.
        PushSdk.setReplyActionListenerClass(app, Replies.class);
        registerGcm();
        deliver(PushSdk.GcmListener.class, richMessage());
        Notification.Action reply = sdkNotification().actions[0];
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        // Puts the typed text under the result key of the reply button's first RemoteInput, the
        // same way the system fills in a reply.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), intent, typed);

        new NotificationActionReceiver().onReceive(app, intent);

        // String.valueOf turns a missing reply into "null", so the test fails on the comparison
        // instead of throwing.
        assertEquals("On my way", String.valueOf(Replies.last));
    }
}
