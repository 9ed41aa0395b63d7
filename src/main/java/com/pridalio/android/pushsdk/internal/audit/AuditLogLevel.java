/*
 * Severity attached to an audit log; AuditReporter sets ERROR on each log it sends.
 */
package com.pridalio.android.pushsdk.internal.audit;

public enum AuditLogLevel {
    ERROR
}
