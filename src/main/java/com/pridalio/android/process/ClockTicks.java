package com.pridalio.android.process;

import android.system.Os;
import android.system.OsConstants;

/**
 * The kernel's clock ticks per second (USER_HZ), in which /proc/[pid]/stat counts CPU times.
 */
class ClockTicks {
    private static final long DEFAULT_TICKS = 100;

    static long ticksPerSecond() {
        try {
            long ticks = Os.sysconf(OsConstants._SC_CLK_TCK);
            return ticks > 0 ? ticks : DEFAULT_TICKS;
        } catch (Throwable t) {
            return DEFAULT_TICKS;
        }
    }
}
