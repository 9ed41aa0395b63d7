/*
 * Drives the popups that initialize and login show, pressing their buttons and handing the results
 * of the pages they open back to the activity. Each test initializes with popups enabled and then
 * moves dialog by dialog with nextDialog, which waits for a newer dialog that is showing. The
 * tests check that a page opened from a popup brings that popup back once its result returns. They
 * also check when the game's callback runs relative to the last popup.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopupTest.message;
import static com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopupTest.pageCallback;
import static com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopupTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.zenviren.mummy.MummyActivity;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.StandInServers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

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

/** The screens as the program shows them: from initialize and login, results back through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseScreensTest {
    private GatewayServer gateway;
    private MummyActivity activity;
    /**
     * Holds the initialize result, either the exception or the info, and stays null until that
     * callback runs.
     */
    private final AtomicReference<Object> initialized = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start(GatewayServer.REAL_URL);
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MummyActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stopAll();
    }

    private void initializeWithPopups() {
        // Popups are enabled so the launching notice and status appear as dialogs that the tests
        // can press.
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder("mummy", "1.0.0").enablePopup(true).build();
        Gamebase.initialize(activity, configuration, (info, exception) -> initialized.set(exception != null ? exception : info));
    }

    /** Waits for a dialog other than the one given, as the SDK shows it after the socket answers. */
    private static AlertDialog nextDialog(AlertDialog previous) {
        // Passing null accepts any showing dialog. The reference check against previous tells a
        // reopened popup apart from the one already handled.
        GatewayServer.await(() -> ShadowAlertDialog.getLatestDialog() != previous && ShadowAlertDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Hands the page's result to the launcher, as the system does when the page closes. */
    private void returnFrom(ShadowActivity.IntentForResult started) {
        // Sends RESULT_OK with no data for the intent that started the page.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void theLaunchShowsTheNoticeThenTheStatusPopupAndResultsReturnThroughTheLauncher() throws Exception {
        // Adds a notice to the gateway's launching answer and sets status 300 with its own
        // message, so initialize shows the notice first and the status popup after it.
        gateway.launching().getJSONObject("launching").put("notice",
                new JSONObject().put("title", "News").put("message", "New stage").put("url", "https://example.com/notice"));
        gateway.setLaunchingStatus(300, "Please update");
        initializeWithPopups();

        AlertDialog notice = nextDialog(null);
        assertEquals("New stage", message(notice));
        press(notice, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // The notice's page is started for result with request code 38294.
        assertEquals(38294, page.requestCode);
        assertEquals("https://example.com/notice", new WebViewIntent(page.intent).getUrl());
        returnFrom(page);

        // Returning from the page reopens the notice, and initialize has not called back while it
        // shows.
        AlertDialog again = nextDialog(notice);
        assertNull(initialized.get());
        press(again, DialogInterface.BUTTON_NEGATIVE);

        AlertDialog update = nextDialog(again);
        assertEquals("Please update", message(update));
        // The initialize callback arrives while the status popup is still showing, before its
        // button is pressed.
        GatewayServer.await(() -> initialized.get() != null);
        press(update, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The positive button opens the app's store page under request code 38291.
        assertEquals(38291, store.requestCode);
        assertEquals("market://details?id=com.zenviren.mummy", store.intent.getDataString());
    }

    @Test
    public void aBannedLoginShowsTheBanPopupAndItsDetailPageBeforeItsCallback() throws Exception {
        initializeWithPopups();
        GatewayServer.await(() -> initialized.get() != null);

        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", "guest");
        // The test relies on the gateway answering this credential with a ban.
        credential.put("access_token", "GAMEBASE00000000-0000-0000-0000-0000000000ba");
        AtomicReference<GamebaseException> login = new AtomicReference<>();
        Gamebase.login(activity, credential, (AuthToken token, GamebaseException exception) -> login.set(exception));

        AlertDialog ban = nextDialog(null);
        assertEquals("Your account has been suspended.", message(ban));
        press(ban, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38293, started.requestCode);
        String url = "file:///android_asset/www/ban/gamebase-banInfo.html";
        assertEquals(url, new WebViewIntent(started.intent).getUrl());

        // Builds the ban page from the started intent to check that it loads the asset and answers
        // the page's getBanInfo request.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView view = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // pageCallback gives the callback name the page uses. The request URL carries that name,
        // and the page's client must take the URL over instead of loading it.
        String callback = pageCallback(page, "www/ban/gamebase-banInfo.html", "gamebase://getBanInfo");
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gamebase://getBanInfo?callback=" + callback));
        String script = shadowOf(view).getLastEvaluatedJavascript();
        // The answer is a javascript call of that callback with the title, then the label-value
        // pairs, then the contact last.
        assertTrue(script, script.startsWith("javascript:" + callback + "(\"Suspension details\", "));
        assertTrue(script, script.contains("\"Reason\", \"Cheating\", \"Period\", \"Permanent\""));
        assertTrue(script, script.endsWith("\"support@mummy.example\")"));

        returnFrom(started);
        AlertDialog again = nextDialog(ban);
        // After the page returns, the ban popup shows again and login still has not called back.
        // Only the negative button delivers code 7 and closes the popup.
        assertNull(login.get());
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, login.get().getCode());
        assertFalse(again.isShowing());
    }
}
