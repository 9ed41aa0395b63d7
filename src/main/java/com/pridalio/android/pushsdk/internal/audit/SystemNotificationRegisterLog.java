/*
 * Records registration with the system notification service as a REGISTER entry carrying only the
 * common fields and fixed messages.
 */
package com.pridalio.android.pushsdk.internal.audit;

import com.pridalio.android.pushsdk.PushParams;

public final class SystemNotificationRegisterLog extends AuditLog {

    private static final String SUCCESS_MESSAGE = "Successfully registered with system notifications";
    private static final String FAILURE_MESSAGE = "Failed to register with system notifications";

    public SystemNotificationRegisterLog(PushParams params) {
        // No device token is passed, so the entry has no deviceToken key, unlike PushRegisterLog,
        // which shares the same log type.
        super(params.getContext(), null, params.getAppKey(), params.getUserId(), AuditLogType.REGISTER);
    }

    @Override
    protected final String getSuccessMessage() {
        return SUCCESS_MESSAGE;
    }

    @Override
    protected final String getFailMessage() {
        return FAILURE_MESSAGE;
    }
}
