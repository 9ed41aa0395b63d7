package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

/**
 * 用于日志记录级别过滤的类。
 */
public class LogLevelFilter extends LogFilter {
    private static final String FILTER_NAME = "LogLevelFilter";
    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEBUG;

    /**
     * Not final: setLevel replaces it after construction, and the next filter call uses the new
     * value.
     */
    private LogLevel level;

    /**
     * LogData[LogLevel] 过滤器的构造函数
     * @param name         过滤器的名称
     * @param level        过滤的日志级别
     * @param enabled      启用/禁用过滤器
     */
    LogLevelFilter(String name, LogLevel level, boolean enabled) {
        super(name, enabled);
        
        this.level = level;
    }

    /**
     * LogData[LogLevel] 过滤器的构造函数
     * @param level        过滤的日志级别
     * @param enabled      启用/禁用过滤器
     */
    LogLevelFilter(LogLevel level, boolean enabled) {
        this(FILTER_NAME, level, enabled);
    }

    /**
     * LogData[LogLevel] 过滤器的构造函数<br>
     * 使用 {@link LogLevelFilter#DEFAULT_LEVEL} 作为级别来创建。
     *
     * @param enabled      启用/禁用过滤器
     */
    public LogLevelFilter(boolean enabled) {
        this(FILTER_NAME, DEFAULT_LEVEL, enabled);
    }

    /**
     * 更改过滤器的日志记录级别。<br>
     * 优先级低于该级别的日志将被过滤。
     *
     * @param level {@link LogLevel}
     */
    public void setLevel(LogLevel level) {
        this.level = level;
    }

    /**
     * 返回当前过滤器日志记录级别。
     *
     * @return {@link LogLevel}
     */
    LogLevel getLevel() {
        return level;
    }

    /**
     * 检查传递的日志事件的日志级别，并确定该事件是否在记录级别范围之外。
     *
     * @param log          将记录的日志
     * @return 如果低于当前设置的级别 {@link #DENY}, 否则为 {@link #ACCEPT}
     */
    @Override
    @FilterResult
    public int filter(final LogData log) {
        int filterResult = ACCEPT;

        LogLevel logLevel = log.ttbe();
        // Logs without a level, and every log while the filter is disabled, are accepted. Only
        // isLessPriorityThan(level) decides denial, so per setLevel's doc only logs of lower
        // priority than level are dropped.
        if (logLevel != null && isEnabled() && logLevel.isLessPriorityThan(level)) {
            filterResult = DENY;
        }

        return filterResult;
    }
}
