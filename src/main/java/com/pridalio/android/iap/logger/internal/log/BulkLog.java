/*
 * Groups log entries into one transfer unit. Adding an entry stamps it with its position in the
 * batch and adds its serialized length to a running size. Each batch gets a random UUID
 * transaction id, which the pipeline uses to track, store and remove it.
 */
package com.pridalio.android.iap.logger.internal.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class BulkLog {

    private List<LogData> mLogs = new ArrayList<LogData>();
    private String mFileName;
    private long mSize;
    /**
     * Generated per instance, so two batches built from the same entries still get different ids.
     */
    private String mTransactionId= UUID.randomUUID().toString();


    public BulkLog(Collection<? extends LogData> logs) {
        add(logs);
    }

    public void add(Collection<? extends LogData> logs) {
        for (LogData log : logs) {
            add(log);
        }
    }

    public void add(LogData log) {
        if (mLogs == null) {
            mLogs = new ArrayList<>();
        }

        // The index is read before the add, so entries are numbered 0, 1, 2 and so on in insertion
        // order.
        log.setBulkIndex(mLogs.size());

        mLogs.add(log);

        // Size counts the characters of each entry's string form at the moment it is added and is
        // never recomputed.
        mSize += log.size();
    }

    public Collection<LogData> gets() {
        return mLogs;
    }

    public int count() {
        return (mLogs == null) ? 0 : mLogs.size();
    }

    public long size() {
        return (mLogs == null) ? 0 : mSize;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setSendTime(long millis) {
        if (mLogs != null) {
            for (LogData log : mLogs) {
                log.setSendTime(millis);
            }
        }
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    @Override
    public String toString() {
        return mLogs == null ? null : mLogs.toString();
    }
}
