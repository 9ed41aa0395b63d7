/*
 * Holds the details of a failed account transfer. It is obtained only by reading it back out of a
 * GamebaseException's extras, because the constructor is private.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

public final class TransferAccountFailInfo extends ValueObject {
    /**
     * Gamebase Id
     */
    public String id;

    /**
     * Game App Id
     */
    public String appId;

    /**
     * Fail Count
     */
    public int failCount;

    /**
     * Register Date
     */
    public long regDate;

    /**
     * Block End Date
     */
    public long blockEndDate;

    /**
     * Status Code
     */
    public String status;

    public static TransferAccountFailInfo from(GamebaseException exception) {
        TransferAccountFailInfo transferAccountFailInfo = null;
        try {
            // If the lookup or the cast fails, the exception is swallowed and the result stays
            // null. An extra of another type is one such case, so callers must check for null.
            transferAccountFailInfo = (TransferAccountFailInfo) exception.getExtra("failTransferAccount");
        } catch (Exception e) {
        }
        return transferAccountFailInfo;
    }

    private TransferAccountFailInfo() {
    }
}
