/*
 * Tests three log filters directly on LogData built by data(), each answering LogFilter.ACCEPT or
 * DENY: the level filter denies levels below its level, the type filter denies the listed types,
 * and the duplicate filter denies a repeat within its expire window.
 */
package com.pridalio.android.logger;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;
import com.pridalio.android.logger.filter.LogTypeFilter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private static LogData data(String type, LogLevel level, String body) {
        LogData data = new LogData();
        // The log type is carried in the tag.
        data.setTag(type);
        data.setLevel(level);
        data.setMessage(body);
        return data;
    }

    @Test
    public void levelsBelowTheFilterLevelAndListedTypesAreDenied() {
        LogLevelFilter levels = new LogLevelFilter(true);
        levels.setLevel(LogLevel.WARN);
        assertEquals(LogFilter.DENY, levels.filter(data("NORMAL", LogLevel.INFO, "a")));
        assertEquals(LogFilter.ACCEPT, levels.filter(data("NORMAL", LogLevel.WARN, "a")));
        // A disabled filter accepts even DEBUG, which is below its WARN level.
        levels.setEnabled(false);
        assertEquals(LogFilter.ACCEPT, levels.filter(data("NORMAL", LogLevel.DEBUG, "a")));

        LogTypeFilter types = new LogTypeFilter(true);
        types.setTypes(Arrays.asList("SESSION", "DEBUG_TYPE"));
        // DEBUG_TYPE is in the list and is denied; NORMAL is not, so it passes.
        assertEquals(LogFilter.DENY, types.filter(data("DEBUG_TYPE", LogLevel.INFO, "a")));
        assertEquals(LogFilter.ACCEPT, types.filter(data("NORMAL", LogLevel.INFO, "a")));
    }

    @Test
    public void aRepeatIsDeniedWithinTheWindowAndAcceptedAfterIt() throws Exception {
        DuplicateLogFilter duplicates = new DuplicateLogFilter(true);
        // Repeats within 200 ms count as duplicates.
        duplicates.setExpireTime(200);
        assertEquals(LogFilter.ACCEPT, duplicates.filter(data("NORMAL", LogLevel.INFO, "same")));
        assertEquals(LogFilter.DENY, duplicates.filter(data("NORMAL", LogLevel.INFO, "same")));
        // The same body at ERROR is accepted, so the level is part of what makes a repeat.
        assertEquals(LogFilter.ACCEPT, duplicates.filter(data("NORMAL", LogLevel.ERROR, "same")));
        // 250 ms is past the 200 ms window, so the same INFO log is accepted again.
        Thread.sleep(250);
        assertEquals(LogFilter.ACCEPT, duplicates.filter(data("NORMAL", LogLevel.INFO, "same")));
    }
}
