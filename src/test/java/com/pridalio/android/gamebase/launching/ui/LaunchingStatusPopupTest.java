/*
 * Robolectric tests cover LaunchingStatusPopup, which turns a launching status code into a dialog,
 * a toast or a page and reports the end through OnCloseListener. Each test builds a LaunchingInfo
 * from JSON with launching(), runs the main looper so the dialog appears, presses buttons and
 * checks what the host activity started. Work started for a result ends when the test calls the
 * popup's onActivityResult with the expected request code: 38291 for the store and 38292 for
 * maintenance. Only then does the listener fire. NoticePopupTest also uses the static helpers.
 */
package com.pridalio.android.gamebase.launching.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchingStatusPopupTest {
    /**
     * Install URL placed in every LaunchingInfo. The store tests expect exactly this string as the
     * started intent's data.
     */
    private static final String STORE = "market://details?id=com.zenviren.mummy";

    private Activity activity;
    private LaunchingStatusPopup popup;
    /**
     * Tests that show several popups in turn check that this rises by one each time.
     */
    private int closed;

    private final LaunchingStatusPopup.OnCloseListener listener = new LaunchingStatusPopup.OnCloseListener() {
        @Override
        public void onClose() {
            closed++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // English is set so that the button labels, titles and built-in texts asserted below are
        // the English ones.
        DisplayLanguage.initialize(activity, "en");
        // The same instance receives show and onActivityResult, because results go back to the
        // popup that started the work.
        popup = new LaunchingStatusPopup();
    }

    /**
     * The message is always "status <code>". The maintenance argument is spliced in raw, so
     * callers pass an object literal such as "{}". For code 303 the message "status 303" later
     * comes back through the maintenance page callback.
     */
    public static LaunchingInfo launching(int code, String maintenance) {
        return ValueObject.fromJson("{\"launching\":{\"status\":{\"code\":" + code + ",\"message\":\"status " + code + "\"},"
                + "\"app\":{\"install\":{\"url\":\"" + STORE + "\"}},\"maintenance\":" + maintenance + "}}", LaunchingInfo.class);
    }

    public static AlertDialog dialog() {
        // Dialogs appear through the main looper, so queued work runs first. The method returns
        // the latest dialog of the whole test, which is not necessarily a new one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        // Reads the platform's standard AlertDialog message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets work posted by the click, such as a new dialog or a started activity, run
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callback that the asset page names in its request, after checking that the page defines it. */
    public static String pageCallback(Activity activity, String asset, String request) {
        try (Scanner scanner = new Scanner(activity.getAssets().open(asset), "UTF-8")) {
            // With the \A delimiter, next() returns the whole asset as one string.
            String html = scanner.useDelimiter("\\A").next();
            // Matches request?callback=NAME in the page source. Quoting the request makes its ://
            // and dots literal, and group 1 is the function name.
            Matcher matcher = Pattern.compile(Pattern.quote(request) + "\\?callback=(\\w+)").matcher(html);
            assertTrue(request, matcher.find());
            // The named callback must be defined as a function in the same page, or the test fails
            // here.
            assertTrue(html.contains("function " + matcher.group(1) + "("));
            return matcher.group(1);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void updateRecommendedOpensTheStoreUntilLaterIsChosen() {
        // Code 201 is a recommended update, and its positive button reads Update.
        popup.show(activity, launching(201, "{}"), listener);
        AlertDialog first = dialog();
        assertEquals("Update", first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(first, DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38291, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals(STORE, store.intent.getDataString());

        // Back from the store the recommendation returns; "later" closes it.
        popup.onActivityResult(38291, Activity.RESULT_CANCELED, null);
        // Returning from the store shows a new dialog rather than the first one again, and the
        // listener has not been called yet.
        AlertDialog again = dialog();
        assertTrue(again != first && again.isShowing());
        assertEquals(0, closed);
        // Only the negative choice ends the recommendation, taking closed from 0 to 1.
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, closed);
    }

    @Test
    public void updateRequiredClosesWhenTheStoreReturns() {
        // Code 300 is a required update. The store's return alone ends the popup, with no dialog
        // shown again.
        popup.show(activity, launching(300, "{}"), listener);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(STORE, store.intent.getDataString());
        assertEquals(0, closed);
        popup.onActivityResult(38291, Activity.RESULT_OK, null);
        assertEquals(1, closed);
    }

    @Test
    public void aMessageShowsAsAToastAndPlayGoesOn() {
        // Code 202 opens no dialog. After the looper runs, its message appears as a toast and the
        // listener has been called once.
        popup.show(activity, launching(202, "{}"), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("status 202", ShadowToast.getTextOfLatestToast());
        assertEquals(1, closed);
        assertNull(ShadowAlertDialog.getLatestDialog());

        // Code 200 shows nothing and closes at once, without a looper run.
        popup.show(activity, launching(200, "{}"), listener);
        assertEquals(2, closed);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void blockedUserAndErrorsShowOneButtonDialogs() {
        // Codes 301 and 500 show their server message. The popup does not know 999, so it shows a
        // built-in text with the code in parentheses.
        int[] codes = {301, 500, 999};
        String[] texts = {"status 301", "status 500", "Unknown status code (999)"};
        for (int i = 0; i < codes.length; i++) {
            popup.show(activity, launching(codes[i], "{}"), listener);
            AlertDialog dialog = dialog();
            assertEquals(texts[i], message(dialog));
            // The negative button is hidden, which leaves a single button.
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            // Each press closes one popup, so closed follows the loop: 1, 2, 3.
            assertEquals(i + 1, closed);
        }
        // None of these codes finish the host activity, unlike 302 below.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serviceClosedFinishesTheGame() {
        // Code 302 shows its message, and OK both finishes the host activity and calls the
        // listener.
        popup.show(activity, launching(302, "{}"), listener);
        AlertDialog dialog = dialog();
        assertEquals("status 302", message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(1, closed);
    }

    @Test
    public void maintenanceOpensTheMaintenancePage() {
        // Code 303 with pageTypeCode DEFAULT leads to the bundled maintenance page.
        popup.show(activity, launching(303, "{\"pageTypeCode\":\"DEFAULT\",\"message\":\"detail\"}"), listener);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38292, page.requestCode);
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        String url = "file:///android_asset/www/maintenance/gamebase-maintenance.html";
        // The URL read through WebViewIntent points at the HTML asset under www/maintenance.
        assertEquals(url, new WebViewIntent(page.intent).getUrl());

        // The page asks for the details through its scheme and gets them in its callback.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The title is English because of the language set in setUp.
        assertEquals("Maintenance", ((TextView) web.findViewById(R.id.title_view)).getText().toString());
        // The callback name comes from the asset itself, so the test follows whatever function the
        // page names.
        String callback = pageCallback(web, "www/maintenance/gamebase-maintenance.html", "gamebase://getMaintenanceInfo");
        // Passing the page's request URL to shouldOverrideUrlLoading does what the page's script
        // triggers. True means the client answered it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "gamebase://getMaintenanceInfo?callback=" + callback));
        // The reply calls the callback with six quoted strings: the status message first, four
        // values not checked here, and the maintenance message "detail" last.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript(),
                shadowOf(view).getLastEvaluatedJavascript().matches("javascript:" + callback + "\\(\"status 303\", (\"[^\"]+\", ){4}\"detail\"\\)"));
        assertEquals(0, closed);
        // The page's result under 38292 ends the popup.
        popup.onActivityResult(38292, Activity.RESULT_OK, null);
        assertEquals(1, closed);
    }

    @Test
    public void maintenancePageOfTypeUrlOpensTheBrowser() {
        // pageTypeCode URL sends the URL to the system as ACTION_VIEW, still under request code
        // 38292, so any return from the browser ends the popup.
        popup.show(activity, launching(304, "{\"pageTypeCode\":\"URL\",\"url\":\"https://example.com/check\"}"), listener);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38292, page.requestCode);
        assertEquals(Intent.ACTION_VIEW, page.intent.getAction());
        assertEquals("https://example.com/check", page.intent.getDataString());
        popup.onActivityResult(38292, Activity.RESULT_OK, null);
        assertEquals(1, closed);
    }

    @Test
    public void maintenancePageOfTypeDefaultHtmlShowsTheServersHtml() {
        // DEFAULT_HTML treats the maintenance message as markup and loads it as data.
        popup.show(activity, launching(303, "{\"pageTypeCode\":\"DEFAULT_HTML\",\"message\":\"<p>Back at six</p>\"}"), listener);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals("<p>Back at six</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // No URL is loaded, so the bundled maintenance page is not used for this type.
        assertNull(shadowOf(view).getLastLoadedUrl());
    }
}
