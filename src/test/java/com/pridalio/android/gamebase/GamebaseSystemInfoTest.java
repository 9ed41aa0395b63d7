/*
 * Checks the device values Gamebase reports, how its display language falls back, and how the
 * launching log policy and debug mode decide whether debug logs are written. Tests that change the
 * default Locale do their work in a private helper and restore the locale in finally, so a failed
 * assertion does not leave another locale in place for later tests. tearDown turns debug mode off
 * and stops any server the language test started.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopupTest;
import com.zenviren.mummy.standin.GatewayServer;
import com.zenviren.mummy.standin.StandInServers;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GamebaseSystemInfoTest {
    @Before
    public void setUp() {
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Gamebase.setDebugMode(false);
        StandInServers.stopAll();
    }

    @Test
    public void deviceCarrierAndCountryComeFromTheDevice() {
        Locale locale = Locale.getDefault();
        // The device's country is read from the default locale, so FRANCE gives FR.
        Locale.setDefault(Locale.FRANCE);
        try {
            deviceValues();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static void deviceValues() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("45005");
        shadowOf(telephony).setSimOperatorName("Stand-in Telecom");
        // The SIM country is set in lower case, and Gamebase reports it as KR.
        shadowOf(telephony).setSimCountryIso("kr");

        assertEquals("2.2.0-alpha2", Gamebase.getSDKVersion());
        assertEquals("45005", Gamebase.getCarrierCode());
        assertEquals("Stand-in Telecom", Gamebase.getCarrierName());
        assertEquals("KR", Gamebase.getCountryCodeOfUSIM());
        assertEquals("FR", Gamebase.getCountryCodeOfDevice());
        // getCountryCode prefers the USIM's country and falls back to the device's once the SIM
        // country is empty.
        assertEquals("KR", Gamebase.getCountryCode());
        shadowOf(telephony).setSimCountryIso("");
        assertEquals("without a USIM the device's country", "FR", Gamebase.getCountryCode());
    }

    @Test
    public void displayLanguageFallsBackThroughTheDeviceLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("de", "AT"));
        try {
            displayLanguages();
        } finally {
            Locale.setDefault(locale);
            // Resets the cached device language and sets en as the display language, so the next
            // test reads the device again and starts from en.
            DisplayLanguage.getInstance().setDeviceLanguageCode(null);
            Gamebase.setDisplayLanguageCode("en");
        }
    }

    private static void displayLanguages() throws Exception {
        GatewayServer.start(GatewayServer.REAL_URL);
        // Checked for null because the instance may not exist before the first initialize.
        if (DisplayLanguage.getInstance() != null) {
            DisplayLanguage.getInstance().setDeviceLanguageCode(null); // read the device anew, as a new process does
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseInitializeTest.initialize(activity, "real");
        // From the de-AT locale, only the language part, de, is reported.
        assertEquals("the gateway answers the device's language", "de", Gamebase.getDeviceLanguageCode());

        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        // A status 201 popup shown with ko must label its positive button with the ko text.
        new LaunchingStatusPopup().show(activity, LaunchingStatusPopupTest.launching(201, "{}"), () -> { });
        AlertDialog popup = LaunchingStatusPopupTest.dialog();
        assertEquals("업데이트", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        Gamebase.setDisplayLanguageCode("xx");
        // xx has no texts, so the display language becomes the device's de rather than the ko set
        // earlier.
        assertEquals("a language without texts falls back to the device's", "de", Gamebase.getDisplayLanguageCode());
    }

    @Test
    public void theLaunchingLogPolicyOverridesDebugMode() {
        // The logger's policy and debug flag decide whether the static Logger.d writes. OFF stays
        // silent even in debug mode, SDK writes only in debug mode, and ON writes even with debug
        // off.
        GamebaseLogger logger = new GamebaseLogger();
        logger.onLaunchingInfoUpdate(policy("OFF"));
        logger.onDebugModeChanged(true);
        assertFalse(logs("debug on, policy OFF"));

        logger.onLaunchingInfoUpdate(policy("SDK"));
        assertTrue(logs("debug on, policy SDK"));
        logger.onDebugModeChanged(false);
        assertFalse(logs("debug off, policy SDK"));

        logger.onLaunchingInfoUpdate(policy("ON"));
        assertTrue(logs("debug off, policy ON"));
    }

    @Test
    public void debugModeReachesSystemInfo() {
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        assertTrue(GamebaseSystemInfo.getInstance().isDebugMode());
    }

    private static LaunchingInfo policy(String policy) {
        // Builds launching info whose only content is the log policy under
        // launching.tcgbClient.forceRemoteSettings.log.
        return ValueObject.fromJson("{\"launching\":{\"tcgbClient\":{\"forceRemoteSettings\":{\"log\":{\"policy\":\""
                + policy + "\"}}}}}", LaunchingInfo.class);
    }

    private static boolean logs(String message) {
        // Clears earlier entries, logs the message at debug level and reports whether that exact
        // message reached the log.
        ShadowLog.clear();
        Logger.d("Test", message);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.DEBUG && message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
