package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 用于根据日志类型过滤日志的过滤器。
 */
public class LogTypeFilter extends LogFilter {
    private static final String FILTER_NAME = "LogTypeFilter";

    /**
     * Iteration in filter walks a snapshot of this set, so types added or removed meanwhile cause
     * no ConcurrentModificationException. Repeated types are stored once.
     */
    private final Set<String> types = new CopyOnWriteArraySet<>();

    /**
     * LogData[Type] 过滤器的构造函数。
     *
     * @param name 过滤器的名称
     * @param types 日志类型列表
     * @param enabled 启用/禁用过滤器
     */
    public LogTypeFilter(String name, List<String> types, boolean enabled) {
        super(name, enabled);

        // A null list leaves the set empty, and an empty set accepts every log.
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * LogData[Type] 过滤器的构造函数。
     *
     * @param name 过滤器的名称
     * @param type 日志类型
     * @param enabled 启用/禁用过滤器
     */
    LogTypeFilter(String name, String type, boolean enabled) {
        this(name, (type != null) ? Collections.singletonList(type) : null, enabled);
    }

    /**
     * LogData[Type] 过滤器的构造函数。
     *
     * @param type 日志类型
     * @param enabled 启用/禁用过滤器
     */
    LogTypeFilter(String type, boolean enabled) {
        this(FILTER_NAME, type, enabled);
    }

    /**
     * LogData[Type] 过滤器的构造函数。
     *
     * @param types 日志类型列表
     * @param enabled 启用/禁用过滤器
     */
    LogTypeFilter(List<String> types, boolean enabled) {
        this(FILTER_NAME, types, enabled);
    }

    /**
     * LogData[Type] 过滤器的构造函数。 <br>
     * 使用null作为类型配置创建，不将类型数据添加到列表。
     *
     * @param enabled 启用/禁用过滤器
     */
    public LogTypeFilter(boolean enabled) {
        // The cast picks the single-type constructor over the List one; a null type registers
        // nothing.
        this(FILTER_NAME, (String) null, enabled);
    }

    /**
     * 获取当前已注册的日志类型列表。
     *
     * @return 注册的日志类型列表
     */
    List<String> getTypes() {
        // Returns null, not an empty list, when no type is registered; otherwise a new copy.
        return types.isEmpty() ? null : new ArrayList<>(types);
    }

    /**
     * 设置要过滤日志类型设置。 <br>
     * 如果已经有已注册的日志类型，则清除现有的日志类型，然后添加该日志类型。
     *
     * @param type 日志类型
     */
    private void setType(String type) {
        setTypes((type != null) ? Collections.singletonList(type) : null);
    }

    /**
     * 设置要过滤的日志类型列表。 <br>
     * 如果已经有已注册的日志类型，则清除现有的日志类型，然后添加该日志类型。
     *
     * @param types 日志类型列表
     */
    public void setTypes(List<String> types) {
        // A null list only clears, leaving a filter that accepts every log.
        if (!this.types.isEmpty()) {
            this.types.clear();
        }

        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * 将日志类型添加到过滤器列表。
     *
     * @param type 日志类型
     */
    void addType(String type) {
        types.add(type);
    }

    /**
     * 将日志类型列表添加到过滤列表。
     *
     * @param types 日志类型列表
     */
    void addTypes(List<String> types) {
        // No null check, unlike setTypes: addAll of a null list throws NullPointerException.
        this.types.addAll(types);
    }

    /**
     * 从列表中删除日志类型。
     *
     * @param type 日志类型
     */
    void removeType(String type) {
        types.remove(type);
    }

    /**
     * 从将记录的日志中检查日志类型，并确定当前日志类型是否与过滤器列表相匹配。
     *
     * @param log          将记录的日志
     * @return 如果匹配则返回{@link #DENY}，否则返回{@link #ACCEPT}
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

            for (String filterType : types) {
                // Listed types are blocked, so a match denies. equals(null) is false, so a log
                // with no type is accepted. The break below leaves only the loop.
                if (filterType.equals(log.ttbc())) {
                    filterResult = DENY;
                    break;
                }
            }
        } while (false);

        return filterResult;
    }
}
