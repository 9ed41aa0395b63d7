package com.pridalio.android.pushsdk.internal.audit;

/**
 * The request an audit log is about.
 */
public enum AuditLogType {
    REGISTER, QUERY, ANALYTICS
}
