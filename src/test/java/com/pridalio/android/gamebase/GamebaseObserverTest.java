/*
 * Checks that connectivity broadcasts reach every observer registered with Gamebase and update
 * Gamebase.Network. setUp starts on a mobile network, points Gamebase at the application and
 * registers two observers, each appending every message it gets to its own list. Each test changes
 * the active network through connect and then checks both Network and the lists. tearDown removes
 * the observers so the next test's setUp starts with only its own two.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GamebaseObserverTest {
    private final List<ObserverMessage> first = new CopyOnWriteArrayList<>();
    private final List<ObserverMessage> second = new CopyOnWriteArrayList<>();
    private Application application;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected before the observers are added, so the lists only ever see changes a test
        // makes, and Network starts at type 0, mobile.
        connect(ConnectivityManager.TYPE_MOBILE);
        Gamebase.activeApp(application);
        Gamebase.addObserver((Observer) first::add);
        Gamebase.addObserver((Observer) second::add);
    }

    @After
    public void tearDown() {
        Gamebase.removeAllObserver();
    }

    /**
     * A negative type clears the active network instead of creating one. The main looper is idled
     * so the receivers run before the caller checks anything.
     */
    private void connect(int type) {
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNetworkChangeReachesEveryObserver() {
        // 0 is TYPE_MOBILE from setUp. After the switch, 1 is TYPE_WIFI, and each observer holds
        // exactly that one message, with the type as code and its name as message.
        assertEquals(0, Gamebase.Network.getType());
        connect(ConnectivityManager.TYPE_WIFI);

        assertTrue(Gamebase.Network.isConnected());
        assertEquals(1, Gamebase.Network.getType());
        assertEquals("wifi", Gamebase.Network.getTypeName());
        for (List<ObserverMessage> messages : java.util.Arrays.asList(first, second)) {
            assertEquals(1, messages.size());
            assertEquals("network", messages.get(0).type);
            assertEquals(1, messages.get(0).data.get("code"));
            assertEquals("wifi", messages.get(0).data.get("message"));
        }
    }

    @Test
    public void losingTheNetworkIsTypeMinusOne() {
        connect(-1);
        assertFalse(Gamebase.Network.isConnected());
        assertEquals("undefined", Gamebase.Network.getTypeName());
        // The lost network comes as code -1. It is the first and only message because setUp's
        // mobile connection happened before the observers were added.
        assertEquals(-1, first.get(0).data.get("code"));
    }

    @Test
    public void aRemovedObserverHearsNoMore() {
        // Drops setUp's two observers, so only the added-then-removed one could have written to
        // first.
        Gamebase.removeAllObserver();
        Observer observer = first::add;
        Gamebase.addObserver(observer);
        Gamebase.removeObserver(observer);
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(first.isEmpty());
    }
}
