/*
 * Robolectric tests register push through the adapter from PushProvider.newPushable("FCM") and
 * check the error code that each broken setup yields. setUp starts the push test servers and fills
 * a complete settings map. register() calls registerPush and waits until a callback stores a
 * result, then returns the exception, or null on success. tearDown stops every server after each
 * test.
 */
package com.pridalio.android.gamebase.push.fcm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.pushsdk.PushTesting;
import com.zenviren.mummy.standin.StandInServers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The adapter that GamebasePush loads by name: its settings checks and error codes. */
@RunWith(RobolectricTestRunner.class)
public class PushFCMAdapterTest {
    private Pushable adapter;
    /**
     * Each test changes this map before calling register().
     */
    private Map<String, Object> settings;

    @Before
    public void setUp() throws Exception {
        PushTesting.startServers();
        adapter = PushProvider.newPushable("FCM");
        settings = new HashMap<>();
        settings.put("serverUrl", "https://api-push.cloud.pridalio.com");
        settings.put("analytics_url", "https://collector-push.cloud.pridalio.com");
        settings.put("appKey", "gamebasePushKey");
        settings.put("country", "KR");
        settings.put("channel", "default");
        settings.put("pushType", "GCM");
        settings.put("senderId", "sender-9");
        // The activity is created but not set up, because only its reference goes into the
        // settings.
        settings.put("activity", Robolectric.buildActivity(Activity.class).get());
        settings.put("uid", "gamebase-user");
        settings.put("isNotificationAgreement", true);
        settings.put("isAdAgreement", false);
        settings.put("isNightAdAgreement", true);
        settings.put("language", "ko");
    }

    @After
    public void tearDown() throws Exception {
        StandInServers.stopAll();
    }

    private GamebaseException register() throws Exception {
        // Carries the callback's value to the test, whichever thread the callback runs on.
        final AtomicReference<Object> result = new AtomicReference<>();
        // The adapter gets an unmodifiable view, so it cannot change the test's settings.
        adapter.registerPush(Collections.unmodifiableMap(settings), new Pushable.PushCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onError(GamebaseException exception) {
                result.set(exception);
            }
        });
        // Waits until one of the callbacks has set the reference. On success it holds the string
        // "success".
        PushTesting.await(PushTesting.notNull(result));
        // Success returns null, so tests that call getCode on the result expect a failure.
        return result.get() instanceof GamebaseException ? (GamebaseException) result.get() : null;
    }

    @Test
    public void tencentSettingsNeedTheAccessIdAndKey() throws Exception {
        // This push type gets only accessId and no access key, and registration fails with code 3.
        settings.put("pushType", "TENCENT");
        settings.put("accessId", "2100012345");
        assertEquals(3, register().getCode());
    }

    @Test
    public void aServerFailureBecomes5101() throws Exception {
        // With the servers from setUp stopped, the registration request fails and the adapter
        // reports 5101.
        StandInServers.stopAll();
        assertEquals(5101, register().getCode());
    }
}
