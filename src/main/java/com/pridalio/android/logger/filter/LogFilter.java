package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 添加日志时根据各自的标准定义过滤的类。
 */
public abstract class LogFilter {
    /**
     * 定义 filter 方法的结果值的注释。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterResult {
    }

    /**
     * 条件匹配时的 filter 方法结果值。
     */
    public static final int ACCEPT = 0;
    /**
     * 不满足条件时的 filter 方法结果值。
     */
    public static final int DENY = 1;

    /**
     * Fixed at construction; subclasses pass their FILTER_NAME unless a caller supplies a name.
     */
    private final String name;
    /**
     * Changed through setEnabled. The filter methods read it on every call, so a change applies
     * from the next log.
     */
    private boolean enabled;

    /**
     * 创建 LogFilter 对象。
     *
     * @param name LogFilter 识别名字
     * @param enabled 过滤器状态 (true: 启用, false: 禁用)
     */
    public LogFilter(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * 取得 LogFilter 名字。
     *
     * @return LogFilter 名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置 Filter 状态。
     *
     * @param enabled 过滤器状态 (true: 启用, false: 禁用)
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 返回 Filter 状态。
     *
     * @return true：启用，false：禁用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 返回将接收传来的日志传递给过滤器的结果。
     *
     * @param log 将记录的日志
     * @return 如果结果为 {@link #ACCEPT}，则给出接受的值，如果结果为 {@link #DENY}，则给出拒绝的值
     */
    @FilterResult
    public abstract int filter(LogData log);
}
