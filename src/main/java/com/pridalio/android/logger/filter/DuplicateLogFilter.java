/*
 * Drops a log when an equal type, level and body was accepted within the last expireTime
 * milliseconds. Accepted logs are stored as DuplicateLogEntry objects in a list kept in ascending
 * createTime order. Each filter call first prunes expired entries from the front, then checks for
 * a match by hash. If there is none, it adds the entry, evicting the oldest when full, and
 * re-sorts. The list is plain shared state with no locking.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 用于记录重复日志过滤的类。
 */
public class DuplicateLogFilter extends LogFilter {
    private static final String FILTER_NAME = "DuplicateLogFilter";
    private static final int DEFAULT_CAPACITY = 2048;
    /**
     * In milliseconds, because it is compared against System.currentTimeMillis() in filter.
     */
    private static final long DEFAULT_EXPIRE_TIME = 2000;

    /**
     * Invariant: sorted by createTime ascending after each accepted log. The expiry loop and the
     * eviction of index 0 both depend on this.
     */
    private final List<DuplicateLogEntry> entries = new ArrayList<>();

    private final int capacity;
    private long expireTime;

    /**
     * LogData[Duplicate] 过滤器的构造函数。
     *
     * @param capacity     重复项存储的容量
     * @param expireTime   重复日志有效期（毫秒）
     * @param enabled      启用/禁用过滤器
     */
    DuplicateLogFilter(int capacity, long expireTime, boolean enabled) {
        super(FILTER_NAME, enabled);

        this.capacity = capacity;
        this.expireTime = expireTime;
    }

    /**
     * LogData[Duplicate] 过滤器的构造函数。<br>
     * 使用 {@link #DEFAULT_CAPACITY} 作为容量来创建。
     *
     * @param expireTime   重复日志有效期（毫秒）
     * @param enabled      启用/禁用过滤器
     */
    DuplicateLogFilter(long expireTime, boolean enabled) {
        this(DEFAULT_CAPACITY, expireTime, enabled);
    }

    /**
     * LogData[Duplicate] 过滤器的构造函数。<br>
     * 使用 {@link #DEFAULT_CAPACITY} 作为容量，使用 {@link #DEFAULT_EXPIRE_TIME} 作为重复日志的有效期来创建。
     *
     * @param enabled      启用/禁用过滤器
     */
    public DuplicateLogFilter(boolean enabled) {
        this(DEFAULT_CAPACITY, DEFAULT_EXPIRE_TIME, enabled);
    }

    /**
     * 设置过滤器重复日志数据有效期。<br>
     * 如果重复项创建时间小于(当前时间-有效时间)，则从重复数据中删除重复项。
     *
     * @param expireTime   重复日志有效期（毫秒）
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 返回重复日志数据有效期。
     *
     * @return 重复日志有效期（毫秒）
     */
    long getExpireTime() {
        return expireTime;
    }

    /**
     * 检查日志的过滤器是否处于启用状态，并与重复日志数据进行比较，以确定是否应过滤日志。
     *
     * @param log          将记录的日志
     * @return 如果应记录则返回{@link #ACCEPT}，如果应过滤则返回{@link #DENY}
     */
    @Override
    @FilterResult
    public int filter(final LogData log) {
        int filterResult = ACCEPT;
        do {
            if (!isEnabled()) {
                // 跳过已禁用的过滤器
                break;
            }

            String type = log.ttbc();
            LogLevel level = log.ttbe();
            String body = log.ttbg();
            long time = log.ttbh();
            // A zero time or a missing field makes the log pass unfiltered and leaves the stored
            // entries untouched.
            if (type == null || level == null || body == null || time == 0) {
                // 如果目标日志不满足基本条件，则跳过过滤器
                break;
            }

            // Expiry is measured from the wall clock now, but entries keep the log's own time, so
            // a log stamped far in the past can expire on the next call.
            long filterIn = System.currentTimeMillis();

            // 从重复项中删除过期的日志
            for (Iterator<DuplicateLogEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
                DuplicateLogEntry entry = iterator.next();
                // With expireTime 2000 and filterIn 10000, entries older than 8000 are removed.
                // The loop stops at the first entry that is still valid, because all entries after
                // it are newer.
                if (entry.getCreateTime() < filterIn - expireTime) {
                    iterator.remove();
                } else {
                    break;
                }
            }

            // 创建新的 log entry
            DuplicateLogEntry entry = new DuplicateLogEntry(type, level, body, time);
            // contains uses equals, so the match is by hash alone. A denied log is not stored, so
            // its time does not extend the window.
            if (entries.contains(entry)) {
                // 如果已存在相同的 entry，则拒绝该 log
                filterResult = DENY;
                break;
            }

            // 如果项目数超出容量，则删除最早的项目
            if (entries.size() >= capacity) {
                entries.remove(0);
            }

            entries.add(entry);

            // 按创建时间排序（升序）
            Collections.sort(entries, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareEntries((DuplicateLogEntry) lhs, (DuplicateLogEntry) rhs);
                }

                private int compareEntries(DuplicateLogEntry lhs, DuplicateLogEntry rhs) {
                    return lhs.compareByCreateTime(rhs);
                }
            });
        } while (false);

        return filterResult;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
