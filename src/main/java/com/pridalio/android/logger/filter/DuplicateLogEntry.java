/*
 * Holds the identity of one log for duplicate filtering: the MD5 of its type, level and body, plus
 * its creation time. Equality and hash code use only the MD5, so two logs with the same text but
 * different times are equal. Ordering uses only the creation time.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.security.Hash;

/**
 * 用于存储重复日志过滤所需信息的类。
 */
class DuplicateLogEntry implements Comparable {
    private final String md5Hash;
    private final long createTime;

    /**
     * Orders by createTime alone, so entries with different hashes but the same time compare as 0
     * even though equals returns false.
     */
    @Override
    public int compareTo(Object another) {
        return compareByCreateTime((DuplicateLogEntry) another);
    }

    /**
     * DuplicateLogEntry 构造函数 <br>
     * 日志的 MD5 散列通过日志类型+日志级别+日志内容的连接值来创建。
     *
     * @param type          日志类型
     * @param level         日志级别
     * @param content       日志正文
     * @param createTime    日志创建时间
     */
    DuplicateLogEntry(String type, LogLevel level, String content, long createTime) {
        // Level is joined through its string form, so the same type, level and body always produce
        // the same hash.
        this.md5Hash = Hash.md5(type + level + content);
        this.createTime = createTime;
    }

    /**
     * 返回已创建日志条目的哈希值。
     *
     * @return MD5 哈希
     */
    private String getMd5Hash() {
        return md5Hash;
    }

    /**
     * 返回创建重复项的时间戳值。
     *
     * @return 创建时间
     */
    long getCreateTime() {
        return createTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built from md5Hash only, matching equals, so hash-based collections treat equal-text
        // logs as one key.
        result = prime * result + md5Hash.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        DuplicateLogEntry other = (DuplicateLogEntry) obj;
        return md5Hash.equals(other.getMd5Hash());
    }

    /**
     * DuplicateLogEntry 类createTime成员变量的比较函数。
     *
     * @param another 目标 DuplicateLogEntry 对象
     * @return 如果目标日志更新，则为 -1；如果目标日志更旧，则为 1；如果生成时间相同，则为 0
     */
    public int compareByCreateTime(DuplicateLogEntry another) {
        // For example, 1000 against 1500 gives -1, 1500 against 1000 gives 1, and equal times give
        // 0.
        return (createTime < another.getCreateTime()) ? -1 : ((createTime > another.getCreateTime()) ? 1 : 0);
    }

    @Override
    public String toString() {
        return "{"
                + "\n\thashMd5= " + md5Hash
                + "\n\tcreateTime= " + createTime
                + "\n}";
    }
}
