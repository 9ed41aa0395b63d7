package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One IdP mapped to the member (member.authList): the IdP and the user's id there.
 */
public class AuthMappingInfo extends ValueObject {
    String idPCode;
    String userId;

    public String getIdPCode() {
        return idPCode;
    }

    public String getUserId() {
        return userId;
    }
}
