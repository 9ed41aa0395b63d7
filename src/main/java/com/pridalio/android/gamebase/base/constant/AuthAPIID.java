/*
 * String identifiers for authentication operations: identity-provider and token login, adding and
 * removing mappings, withdrawal, logout and account transfer. Callers share one spelling of each.
 */
package com.pridalio.android.gamebase.base.constant;

public class AuthAPIID {
    public static final String IDP_LOGIN                    = "idPLogin";
    public static final String TOKEN_LOGIN                  = "tokenLogin";
    public static final String ADD_MAPPING                  = "addMapping";
    public static final String REMOVE_MAPPING               = "removeMapping";
    public static final String WITHDRAW                     = "withdraw";
    public static final String LOGOUT                       = "logout";
    public static final String ISSUE_TRANSFER_ACCOUNT       = "issueTransferAccount";
    /**
     * The constant name and its value differ: the stored value is "getTransferAccount".
     */
    public static final String ASK_TRANSFER_ACCOUNT         = "getTransferAccount";
    public static final String RENEW_TRANSFER_ACCOUNT       = "renewTransferAccount";
    public static final String TRANSFER_ACCOUNT_WITH_IDP_LOGIN = "transferAccountWithIdPLogin";
}
