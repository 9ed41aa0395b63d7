/*
 * Robolectric tests of the application class's static state. They check that the application built
 * from the manifest is published in a static field, and that the notification switches for types
 * 2, 3, 101, 102 and 103 read back what was set. They also check that type 7 is ignored and reads
 * true, and that Set clears the foreground flag.
 */
package com.zenviren.mummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MummyApplicationTest {
    @Test
    public void onCreatePublishesTheApplicationFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication(), MummyApplication.app);
    }

    @Test
    public void eachListedTypeReadsBackItsSwitch() {
        for (int type : new int[] {2, 3, 101, 102, 103}) {
            // Each type is switched off and then on, so both directions are read back.
            MummyApplication.SetNotificationEnable(type, false);
            assertFalse("type " + type, MummyApplication.app.IsNotificationEnable(type));
            MummyApplication.SetNotificationEnable(type, true);
            assertTrue("type " + type, MummyApplication.app.IsNotificationEnable(type));
        }
    }

    @Test
    public void anUnlistedTypeIsIgnoredAndReadsTrue() {
        MummyApplication.SetNotificationEnable(7, false);
        assertTrue(MummyApplication.app.IsNotificationEnable(7));
        // This also checks that setting type 7 left the enableNotificationNight field true.
        assertTrue(MummyApplication.app.enableNotificationNight);
    }

    @Test
    public void setMarksTheForeground() {
        MummyApplication.Set(RuntimeEnvironment.getApplication(), false);
        assertEquals(false, MummyApplication.app.isInForeground);
    }
}
