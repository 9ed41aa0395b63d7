/*
 * Robolectric tests drive Gamebase.WebView from a plain host activity. Each test calls
 * showWebView, takes the WebViewActivity intent that the host started for a result, and builds
 * that activity from a parcelled copy of the intent, so the page sees only what survives
 * parcelling. The tests then inspect the page's views and its WebViewClient by feeding URLs to
 * shouldOverrideUrlLoading and clicking buttons. The callback fields count what reaches the game:
 * scheme URLs collect in messages, and onClose raises closed once Gamebase.onActivityResult
 * delivers the page's result.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GamebaseWebViewTest {
    private Activity activity;
    /**
     * Holds each URL that the page hands to the game, in arrival order. The first test compares
     * the whole list, so an extra or repeated delivery fails it.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * A counter rather than a flag, so a second close call for one page would show as 2.
     */
    private int closed;

    private final GamebaseDataCallback<String> onMessage = new GamebaseDataCallback<String>() {
        @Override
        public void onCallback(String data, GamebaseException exception) {
            messages.add(data);
        }
    };

    private final GamebaseCallback onClose = new GamebaseCallback() {
        @Override
        public void onCallback(GamebaseException exception) {
            closed++;
        }
    };

    @Before
    public void setUp() {
        // A fresh host activity for each test keeps started-intent queues from carrying over
        // between tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the started page as a device does: from a copy of the intent that went through a Parcel. */
    private WebViewActivity open(ShadowActivity.IntentForResult started) {
        Parcel parcel = Parcel.obtain();
        // After this round trip the page sees only the extras that Intent can write to a Parcel
        // and read back.
        started.intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so reading must start again from offset 0.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so it is returned to the pool.
        parcel.recycle();
        return Robolectric.buildActivity(WebViewActivity.class, copy).setup().get();
    }

    @Test
    public void showWebViewHandsTheGamesSchemesToItAndClosesWithItsCallback() {
        GamebaseWebViewConfiguration configuration = new GamebaseWebViewConfiguration.Builder().setTitleText("Event")
                .setScreenOrientation(4).setNavigationBarColor(0xFF336699).setNavigationBarHeight(56)
                .setCloseButtonImageResource(R.drawable.gamebase_webview_browser_back_button).build();
        // Two forms are registered: a bare scheme name and a scheme with a host. The checks below
        // show that each one matches URLs beginning with it.
        Gamebase.WebView.showWebView(activity, "https://example.com/event", configuration, onClose,
                Arrays.asList("mygame", "shop://buy"), onMessage);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        WebViewActivity page = open(started);
        WebView view = page.findViewById(R.id.webview);
        assertEquals("https://example.com/event", shadowOf(view).getLastLoadedUrl());
        assertEquals("Event", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
        // The configuration value 4 is expected to reach the page as SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        View bar = page.findViewById(R.id.navigation_bar);
        assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());
        // The height of 56 is in dp. The expected pixel height uses the activity's own conversion,
        // so the check holds at any screen density.
        assertEquals((int) WebViewActivity.convertDpToPixel(56, page), bar.getLayoutParams().height);
        ImageView close = page.findViewById(R.id.close_button_image);
        assertEquals(R.drawable.gamebase_webview_browser_back_button, shadowOf(close.getDrawable()).getCreatedFromResId());

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "mygame://reward?id=3"));
        assertTrue(client.shouldOverrideUrlLoading(view, "shop://buy?item=7"));
        assertFalse(client.shouldOverrideUrlLoading(view, "other://reward"));
        assertEquals(Arrays.asList("mygame://reward?id=3", "shop://buy?item=7"), messages);

        // closeWebView finishes the page, but the close callback waits for the activity result.
        // The test delivers that result by hand, using the request code the page was started with.
        Gamebase.WebView.closeWebView(activity);
        assertTrue(page.isFinishing());
        assertEquals(0, closed);
        Gamebase.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, closed);
    }

    @Test
    public void marketAndIntentLinksOpenTheirApps() {
        // This overload takes no callbacks, so messages must stay empty even though the links
        // below are handled.
        Gamebase.WebView.showWebView(activity, "https://example.com/links");
        WebViewActivity page = open(shadowOf(activity).getNextStartedActivityForResult());
        WebView view = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A market link goes to the system as an ACTION_VIEW intent that carries the same URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.game"));
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "intent://open/#Intent;scheme=example;package=com.example.game;end"));
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals("com.example.game", app.getPackage());
        assertEquals("example://open/", app.getDataString());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void backStepsWithinThePageCloseEndsItAndOpenWebBrowserLeavesTheGame() {
        Gamebase.WebView.showWebView(activity, "https://example.com/page");
        WebViewActivity page = open(shadowOf(activity).getNextStartedActivityForResult());
        WebView view = page.findViewById(R.id.webview);
        View back = page.findViewById(R.id.back_button);
        // With no history yet, the button starts INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, back.getVisibility());

        // With history the back button shows and steps back within the page.
        shadowOf(view).setCanGoBack(true);
        // The button state is checked after a page load finishes, so the load event is fired after
        // canGoBack is set.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/page2");
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // Stepping back within the page keeps the activity open.
        assertFalse(page.isFinishing());

        page.findViewById(R.id.close_button).performClick();
        assertTrue(page.isFinishing());
        // The close button finishes with RESULT_OK, which the caller's onActivityResult receives.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The browser is started from the host activity, not from the page, as an ACTION_VIEW
        // intent.
        Gamebase.WebView.openWebBrowser(activity, "https://example.com/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
    }
}
