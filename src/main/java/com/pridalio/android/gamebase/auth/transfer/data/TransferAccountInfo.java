package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An issued transfer account (response root "transfer"): the account id and password to give on
 * the new device.
 */
public class TransferAccountInfo extends ValueObject {
    Account account;

    public static class Account extends ValueObject {
        String id;
        String password;
    }
}
