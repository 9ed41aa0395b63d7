/*
 * The example that the start runs: it plays the Unity game's part against the running program and
 * prints each call and its result.
 */
package com.zenviren.mummy.host;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.push.fcm.CustomPushFCMListener;
import com.pridalio.android.unity.core.ToastUnity;
import com.unity3d.player.UnityPlayer;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.IapServer;
import com.zenviren.mummy.standin.PushServers;
import com.zenviren.mummy.MummyApplication;
import com.zenviren.mummy.standin.LaunchingServer;
import com.zenviren.mummy.standin.LogCollector;
import com.zenviren.mummy.standin.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private GatewayServer gateway;
    private static final int[] TYPE_CODES = {2, 3, 101, 102, 103, 7};

    @Test
    public void play() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        print("application", application.getClass().getName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        print("launcher activity", String.valueOf(UnityPlayer.currentActivity));

        mummyApplication(application);
        gamebase(application);
        gamebaseAuth();
        gamebasePush();
        gamebasePurchase();
        unityCore();
        gamebaseWebView();
        unityLogger();
        gamebaseEvents(application);
        pushNotification(application);
    }

    /** The game's logger requests through the Unity bridge, and the listener's messages back. */
    private void unityLogger() throws Exception {
        SettingsServer.start();
        String[] requests = {
                "{\"uri\":\"toast://logger/initialize\",\"header\":{\"transactionId\":\"log-1\"},"
                        + "\"payload\":{\"projectKey\":\"mummy-logs\",\"serviceZone\":\"REAL\"}}",
                "{\"uri\":\"toast://logger/setLoggerListener\",\"header\":{\"transactionId\":\"log-2\"},"
                        + "\"payload\":{\"success\":\"OnLogSuccess\",\"filter\":\"OnLogFilter\","
                        + "\"save\":\"OnLogSave\",\"error\":\"OnLogError\"}}",
                "{\"uri\":\"toast://logger/log\",\"header\":{\"transactionId\":\"log-3\"},"
                        + "\"payload\":{\"level\":\"INFO\",\"message\":\"stage 1 cleared\"}}",
                "{\"uri\":\"toast://logger/log\",\"header\":{\"transactionId\":\"log-4\"},"
                        + "\"payload\":{\"level\":\"ERROR\",\"message\":\"save file missing\"}}",
                "{\"uri\":\"toast://logger/setUserField\",\"header\":{\"transactionId\":\"log-5\"},"
                        + "\"payload\":{\"key\":\"stage\",\"value\":\"2\"}}",
                "{\"uri\":\"toast://logger/exception\",\"header\":{\"transactionId\":\"log-6\"},"
                        + "\"payload\":{\"logType\":\"CRASH\",\"logLevel\":\"FATAL\",\"message\":\"NullReferenceException\","
                        + "\"dmpData\":\"at Mummy.Walk ()\"}}"};
        int before = UnityPlayer.messages.size();
        for (String request : requests) {
            print("ToastUnity.unityMessage(" + request + ")", ToastUnity.unityMessage(request));
        }
        for (int i = 0; i < 100 && UnityPlayer.messages.size() < before + 3; i++) {
            Thread.sleep(100);
        }
        print("messages sent back to Unity", UnityPlayer.messages.size() - before);
    }

    /** The game's requests to the SDK core through the Unity bridge, and the indicators sent. */
    private void unityCore() throws Exception {
        LogCollector collector = LogCollector.start();
        LaunchingServer.start();
        String[] requests = {
                "{\"uri\":\"toast://core/initialize\",\"header\":{\"transactionId\":\"core-1\"}}",
                "{\"uri\":\"toast://core/setUserId\",\"header\":{\"transactionId\":\"core-2\"},"
                        + "\"payload\":{\"userId\":\"mummy-player\"}}",
                "{\"uri\":\"toast://core/getUserId\",\"header\":{\"transactionId\":\"core-3\"}}",
                "{\"uri\":\"toast://core/unknown\",\"header\":{\"transactionId\":\"core-4\"}}"};
        for (String request : requests) {
            print("ToastUnity.unityMessage(" + request + ")", ToastUnity.unityMessage(request));
        }
        for (int i = 0; i < 50 && collector.entries().size() < 2; i++) {
            Thread.sleep(100);
        }
        for (org.json.JSONObject entry : collector.entries()) {
            print("log collector received", entry.optString("logType") + " for " + entry.optString("projectName"));
        }
    }

    /** What the game calls on MummyApplication: the notification switches and the foreground flag. */
    private void mummyApplication(Application application) {
        for (int type : TYPE_CODES) {
            MummyApplication.SetNotificationEnable(type, false);
            print("SetNotificationEnable(" + type + ", false)", "done");
        }
        for (int type : TYPE_CODES) {
            print("IsNotificationEnable(" + type + ")", MummyApplication.app.IsNotificationEnable(type));
        }
        MummyApplication.Set(application, false);
        print("Set(application, false)", "isInForeground=" + MummyApplication.app.isInForeground);
    }

    /** Gamebase as the game's plugin starts it: activeApp, initialize against the gateway stand-in. */
    private void gamebase(Application application) throws Exception {
        gateway = GatewayServer.start(GatewayServer.REAL_URL);
        Gamebase.activeApp(application);
        print("Gamebase.activeApp(application)", "done");
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder("mummy", "1.0.0")
                .setFCMSenderId("mummy-sender").build();
        AtomicReference<Object> initialized = new AtomicReference<>();
        Gamebase.initialize(UnityPlayer.currentActivity, configuration,
                (launchingInfo, exception) -> initialized.set(exception != null ? exception : launchingInfo));
        GatewayServer.await(() -> initialized.get() != null);
        print("Gamebase.initialize(activity, configuration)", initialized.get() instanceof GamebaseException
                ? initialized.get() : "isInitialized=" + Gamebase.isInitialized());
        print("Gamebase.Launching.getLaunchingStatus()", Gamebase.Launching.getLaunchingStatus());
        print("Gamebase.getSDKVersion()", Gamebase.getSDKVersion());
    }

    /** Gamebase login as the game calls it after initialize: a guest login, then the user id. */
    private void gamebaseAuth() {
        AtomicReference<Object> login = new AtomicReference<>();
        Gamebase.login(UnityPlayer.currentActivity, "guest",
                (authToken, exception) -> login.set(exception != null ? exception : authToken));
        GatewayServer.await(() -> login.get() != null);
        print("Gamebase.login(activity, \"guest\")", login.get());
        print("Gamebase.getUserID()", Gamebase.getUserID());
    }

    /** Gamebase purchase after the login: the store's items, one purchase, then the ONESTORE items. */
    private void gamebasePurchase() throws Exception {
        IapServer.start(IapServer.REAL_URL);
        Activity activity = UnityPlayer.currentActivity;
        AtomicReference<Object> items = new AtomicReference<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, (list, e) -> items.set(e != null ? e : list));
        GatewayServer.await(() -> items.get() != null);
        print("Gamebase.Purchase.requestItemListPurchasable(activity)", items.get());
        AtomicReference<Object> receipt = new AtomicReference<>();
        Gamebase.Purchase.requestPurchase(activity, 1000001, (r, e) -> receipt.set(e != null ? e : r));
        GatewayServer.await(() -> receipt.get() != null);
        print("Gamebase.Purchase.requestPurchase(activity, 1000001)", receipt.get());
        Gamebase.Purchase.setStoreCode("ONESTORE");
        AtomicReference<Object> oneStoreItems = new AtomicReference<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, (list, e) -> oneStoreItems.set(e != null ? e : list));
        GatewayServer.await(() -> oneStoreItems.get() != null);
        print("Gamebase.Purchase.requestItemListPurchasable(activity) with store ONESTORE", oneStoreItems.get());
        Gamebase.Purchase.setStoreCode("GG");
    }

    /** A Gamebase web view with the game's scheme: the page asks a mummy:// URL, then closes. */
    private void gamebaseWebView() {
        Activity activity = UnityPlayer.currentActivity;
        Gamebase.WebView.showWebView(activity, "https://example.com/event", null,
                exception -> print("web view close callback", exception),
                Collections.singletonList("mummy"), (url, exception) -> print("web view scheme callback", url));
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView view = page.findViewById(R.id.webview);
        print("Gamebase.WebView.showWebView(activity, url, ...)", Shadows.shadowOf(view).getLastLoadedUrl());
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mummy://reward?item=1");
        Gamebase.WebView.closeWebView(activity);
        print("Gamebase.WebView.closeWebView(activity)", "page finishing=" + page.isFinishing());
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * Gamebase's background jobs as the game sees them: an observer and a server push listener, the
     * analytics of a logged-in player, then a network change on the device and a kickout from the
     * gateway.
     */
    private void gamebaseEvents(Application application) throws Exception {
        List<Object> received = new CopyOnWriteArrayList<>();
        Gamebase.addObserver((Observer) message -> received.add("observer: " + message));
        Gamebase.addServerPushEvent((ServerPushEvent) message -> received.add("server push: " + message.type));
        Gamebase.Analytics.setGameUserData(new GameUserData(3));
        GatewayServer.await(() -> gateway.lastRequest("presence", "setUserMeta") != null);
        print("Gamebase.Analytics.setGameUserData(level 3)", "sent " + gateway.lastRequest("presence", "setUserMeta").get("payload"));

        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        gateway.kickout("appKickout", true, true, false, true, "Logged in on another device");
        GatewayServer.await(() -> received.size() >= 2 && Gamebase.getUserID() == null);
        for (Object message : received) {
            print("received", message);
        }
        print("Gamebase.getUserID() after the kickout", Gamebase.getUserID());
    }

    /** Gamebase push after login: registers the player's agreements, then queries them back. */
    private void gamebasePush() throws Exception {
        PushServers.start();
        AtomicReference<Object> registered = new AtomicReference<>();
        Gamebase.Push.registerPush(UnityPlayer.currentActivity, new PushConfiguration(true, false, true),
                exception -> registered.set(exception != null ? exception : "done"));
        GatewayServer.await(() -> registered.get() != null);
        print("Gamebase.Push.registerPush(activity, {pushEnabled, adAgreementNight})", registered.get());
        AtomicReference<Object> queried = new AtomicReference<>();
        Gamebase.Push.queryPush(UnityPlayer.currentActivity,
                (configuration, exception) -> queried.set(exception != null ? exception : configuration));
        GatewayServer.await(() -> queried.get() != null);
        print("Gamebase.Push.queryPush(activity)", queried.get());
    }

    /** With the game in the background, a data message reaches the game's FCM listener, which posts the notification. */
    private void pushNotification(Application application) throws Exception {
        PushServers.startImages(64, 64, 0x3366CC, "/icon.png");
        MummyApplication.SetNotificationEnable(101, true);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                application.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(background));
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "Tomb news")
                .putExtra("body", "The pyramid opens at dawn").putExtra("mummy_push_type", "101")
                .putExtra("gamebase_push_icon_url", PushServers.IMAGES_URL + "/icon.png");
        Service listener = Robolectric.buildService(CustomPushFCMListener.class, message).create().startCommand(0, 1).get();
        GatewayServer.await(() -> Shadows.shadowOf(listener).isStoppedBySelf());
        Notification posted = Shadows.shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101);
        print("CustomPushFCMListener.onMessageReceived(" + message.getExtras() + ")", posted == null ? "no notification"
                : "notification 101 on '" + posted.getChannelId() + "': " + posted.extras.get(Notification.EXTRA_TITLE));
    }

    static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
