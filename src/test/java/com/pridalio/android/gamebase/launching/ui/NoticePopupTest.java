/*
 * Robolectric tests cover NoticePopup, which shows a notice dialog built from a title, a message
 * and an optional URL and reports its end through OnCloseListener. The tests reuse the dialog,
 * message and press helpers of LaunchingStatusPopupTest. A notice page started under request code
 * 38294 is returned by calling onActivityResult on the popup.
 */
package com.pridalio.android.gamebase.launching.ui;

import static com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopupTest.dialog;
import static com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopupTest.message;
import static com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopupTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NoticePopupTest {
    private Activity activity;
    /**
     * JUnit creates a new test object for each test, so each test gets its own popup.
     */
    private final NoticePopup popup = new NoticePopup();
    private int closed;

    private final NoticePopup.OnCloseListener listener = new NoticePopup.OnCloseListener() {
        @Override
        public void onClose() {
            closed++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayLanguage.initialize(activity, "en");
    }

    private static LaunchingNoticeInfo notice(String url) {
        // The url argument is spliced in raw, so callers pass a quoted JSON string or the literal
        // null.
        return ValueObject.fromJson("{\"title\":\"News\",\"message\":\"New stage\",\"url\":" + url + "}", LaunchingNoticeInfo.class);
    }

    @Test
    public void detailOpensTheNoticePageAndTheNoticeReturns() {
        popup.show(activity, notice("\"https://example.com/notice\""), listener);
        AlertDialog first = dialog();
        assertEquals("New stage", message(first));
        // With a URL, the positive button opens the notice page in WebViewActivity.
        press(first, DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38294, page.requestCode);
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("https://example.com/notice", new WebViewIntent(page.intent).getUrl());

        popup.onActivityResult(38294, Activity.RESULT_OK, null);
        // Coming back from the page shows the notice again as a new dialog and leaves the listener
        // uncalled.
        AlertDialog again = dialog();
        assertTrue(again != first && again.isShowing());
        assertEquals(0, closed);
        // Only the negative button ends the notice here.
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, closed);

        // A late result finds the notice closed and shows nothing more.
        popup.onActivityResult(38294, Activity.RESULT_OK, null);
        // The latest dialog is still the same object, so no new dialog was created.
        assertSame(again, dialog());
    }

    @Test
    public void aNoticeWithoutUrlOnlyCloses() {
        // A JSON null url leaves only a Close button.
        popup.show(activity, notice("null"), listener);
        AlertDialog dialog = dialog();
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, closed);
        // Closing a notice that has no URL starts nothing for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
