/*
 * Exercises Gamebase.Util's toast, alerts and permission calls on a plain activity. A permission
 * call starts GetPermissionsActivity with the wanted permissions, and the tests build that screen
 * from the started intent and feed it the user's answer. One shared callback appends success or
 * the error code to answers, so a test can check the whole sequence of outcomes in order. setUp
 * sets the display language to en, which fixes the alert's button text.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamebaseUtilTest {
    /**
     * The started intent and the system request are both compared against this list, so they must
     * carry the permissions in this order.
     */
    private static final List<String> CAMERA_AND_MIC = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    private Activity activity;
    /**
     * Results of the shared callback in arrival order: the string success or the error's integer
     * code.
     */
    private final List<Object> answers = new ArrayList<>();

    private final PermissionsUtil.RequestPermissionCallback callback = new PermissionsUtil.RequestPermissionCallback() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onError(GamebaseException exception) {
            answers.add(exception.getCode());
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayLanguage.initialize(activity, "en");
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as the toast and a dialog's dismissal,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastAndAlertsShow() {
        Gamebase.Util.showToast(activity, "Saved", Toast.LENGTH_SHORT);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        Gamebase.Util.showAlert(activity, "Title", "Plain");
        AlertDialog plain = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The button reads OK because setUp initialized the display language with en.
        assertEquals("OK", plain.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(plain.isShowing());

        // A one-element array lets the anonymous listener count clicks.
        final int[] clicks = {0};
        Gamebase.Util.showAlert(activity, "Title", "With listener", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks[0]++;
            }
        });
        AlertDialog withListener = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The second alert is a new dialog, not the first one reused.
        assertTrue(withListener != plain && withListener.isShowing());
        withListener.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, clicks[0]);
    }

    /** Starts the permission screen that requestPermissions asked for and answers its request. */
    private ActivityController<GetPermissionsActivity> requestCameraAndMic() {
        Gamebase.Util.requestPermissions(activity, CAMERA_AND_MIC, callback);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetPermissionsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CAMERA_AND_MIC, started.getStringArrayListExtra("permissions"));
        ActivityController<GetPermissionsActivity> controller = Robolectric.buildActivity(GetPermissionsActivity.class, started).setup();
        // Setting up the screen sends the system request for the same two permissions.
        assertEquals(CAMERA_AND_MIC, Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions));
        return controller;
    }

    @Test
    public void requestPermissionsReportsTheUsersAnswer() {
        GetPermissionsActivity screen = requestCameraAndMic().get();
        int granted = PackageManager.PERMISSION_GRANTED;
        // With both granted, the screen finishes and the callback reports success.
        screen.onRequestPermissionsResult(1, CAMERA_AND_MIC.toArray(new String[0]), new int[] {granted, granted});
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList("success"), answers);

        screen = requestCameraAndMic().get();
        // One refusal among the two is enough for error code 5.
        screen.onRequestPermissionsResult(1, CAMERA_AND_MIC.toArray(new String[0]), new int[] {granted, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.<Object>asList("success", 5), answers);

        // Closed before the user answered.
        requestCameraAndMic().destroy();
        // Gives the same code 5 as a refusal.
        assertEquals(Arrays.<Object>asList("success", 5, 5), answers);

        // An empty list fails with code 3 during the call itself, because answers already holds it
        // on the next line.
        Gamebase.Util.requestPermissions(activity, Collections.<String>emptyList(), callback);
        assertEquals(Arrays.<Object>asList("success", 5, 5, 3), answers);

        // Asked again from the error callback after a refusal: the new request hears back.
        Gamebase.Util.requestPermissions(activity, CAMERA_AND_MIC, new PermissionsUtil.RequestPermissionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(GamebaseException exception) {
                Gamebase.Util.requestPermissions(activity, CAMERA_AND_MIC, callback);
            }
        });
        // The first screen is refused, so its error callback starts a second request. The next
        // started intent is that second screen, and its grant reaches the shared callback as
        // success.
        int denied = PackageManager.PERMISSION_DENIED;
        screen = Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        screen.onRequestPermissionsResult(1, CAMERA_AND_MIC.toArray(new String[0]), new int[] {denied, denied});
        screen = Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        screen.onRequestPermissionsResult(1, CAMERA_AND_MIC.toArray(new String[0]), new int[] {granted, granted});
        assertEquals(Arrays.<Object>asList("success", 5, 5, 3, "success"), answers);
    }

    @Test
    public void checkPermissionsIsTrueOnlyWhenAllAreGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only CAMERA is granted. The one-element list passes, the pair fails on the microphone,
        // and an empty list gives false.
        assertTrue(Gamebase.Util.checkPermissions(activity, Collections.singletonList(Manifest.permission.CAMERA)));
        assertFalse(Gamebase.Util.checkPermissions(activity, CAMERA_AND_MIC));
        assertFalse(Gamebase.Util.checkPermissions(activity, Collections.<String>emptyList()));
    }
}
