package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

public final class TransferAccountRenewConfiguration extends ValueObject {
    /**
     * Set RenewalModeType
     */
    private final RenewalModeType renewalModeType;

    /**
     * Set RenewalTargetType
     */
    private final RenewalTargetType renewalTargetType;

    /**
     * Set current password
     */
    private String accoutPassword;

    /**
     * Set current id
     */
    private String accountId;

    /**
     * Parameter order is password before id, which is the reverse of the two-argument public
     * factory.
     */
    private TransferAccountRenewConfiguration(RenewalModeType renewalModeType, RenewalTargetType renewalTargetType, String accoutPassword, String accountId) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accoutPassword = accoutPassword;
        this.accountId = accountId;
    }

    /**
     * use when renewal password<br>
     *
     * @param accountPassword
     * @return TransferAccountRenewConfiguration
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountPassword) {
        // Password-only renewal leaves the account id null.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, accountPassword, null);
    }

    /**
     * use when renewal id and password<br>
     *
     * @param accountId
     * @param accountPassword
     * @return TransferAccountRenewConfiguration
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        // Arguments are swapped here on purpose to match the constructor's (password, id) order;
        // swapping them back would store the id as the password.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountPassword, accountId);
    }

    /**
     * use when renewal password by gamebase<br>
     * Gamebase generates the password.
     *
     * @param renewalTargetType TYPE : PASSWORD ,ID_PASSWORD<br>
     * @return TransferAccountRenewConfiguration
     */
    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType renewalTargetType) {
        // Auto mode carries no credentials, so both getters return null. The target type is passed
        // through unchecked, so it may be null.
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
    }

    /**
     * get Renewal Mode Type
     *
     * @return RenewalModeType
     */
    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    /**
     * get Renewal Target Type
     *
     * @return RenewalTargetType
     */
    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    /**
     * get Account Id
     *
     * @return String
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * get Account Password, If ENUM renewalTargetType is PASSWORD, or ID_PASSWORD. Or NULL
     *
     * @return String
     */
    public String getAccoutPassword() {
        return accoutPassword;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
