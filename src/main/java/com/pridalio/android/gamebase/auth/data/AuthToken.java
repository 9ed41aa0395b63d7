/*
 * Holds an authenticated user's data in three nested holders: a member record, a Gamebase token
 * and ban info. Flat getters read through these holders. The member data (user id, validity flag,
 * app id, dates and the identity-provider mapping list) lives in a private nested class, so
 * callers reach it only through these accessors. The mapping list can be replaced as a whole and
 * searched by provider code, and both lookups return null rather than an empty result when there
 * are no mappings.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class AuthToken extends ValueObject {

    /**
     * Each holder starts as a fresh instance, so the getters never dereference a null holder,
     * though the values inside may still be null or zero.
     */
    Member member = new Member();
    AuthGamebaseToken token = new AuthGamebaseToken();
    BanInfo ban = new BanInfo();

    /**
     * @return the userId
     */
    public String getUserId() {
        return member.userId;
    }

    /**
     * @return the valid flag
     */
    public String getValid() {
        return member.valid;
    }

    /**
     * @return the appId
     */
    public String getAppId() {
        return member.appId;
    }

    /**
     * @return the regDate
     */
    public long getRegDate() {
        return member.regDate;
    }

    /**
     * @return the lastLoginDate
     */
    public long getLastLoginDate() {
        return member.lastLoginDate;
    }

    /**
     * @return the token
     */
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    /**
     * @param  newToken
     */
    public void setGamebaseToken(AuthGamebaseToken newToken) {
        // Replacing the holder changes what getAccessToken and getAccessTokenSecret return; after
        // passing null, both of those getters throw a NullPointerException.
        token = newToken;
    }

    /**
     * @return the token
     */
    public String getAccessToken() {
        return token.accessToken;
    }

    /**
     * @return the secret
     */
    public String getAccessTokenSecret() {
        return token.accessTokenSecret;
    }

    /**
     * @return the authMappingList
     */
    public List<AuthMappingInfo> getAuthMappingList() {
        return member.authList;
    }

    /**
     * @param authMappingList
     */
    public void setAuthMappingList(List<AuthMappingInfo> authMappingList) {
        member.authList = authMappingList;
    }

    /**
     * @return a list of all providers.
     */
    public List<String> getAuthMappingInfoKeyList() {
        List<AuthMappingInfo> authMappingInfoList = member.authList;
        // A null list and an empty list are treated alike and yield null, not an empty list, so
        // callers must null-check the result.
        if (authMappingInfoList == null || authMappingInfoList.size() == 0) {
            return null;
        }

        List<String> providerKeys = new ArrayList<String>();
        for (AuthMappingInfo authMappingInfo : authMappingInfoList) {
            // Keys keep the list's order and duplicates: two mappings with the same provider code
            // make that code appear twice.
            providerKeys.add(authMappingInfo.getIdPCode());
        }
        return providerKeys;
    }

    /**
     * @return the idpUserId of authMappingInfo that matches {idPCode}
     */
    public String getAuthMappingUserId(String idPCode) {
        List<AuthMappingInfo> authMappingInfoList = member.authList;
        if (authMappingInfoList == null || authMappingInfoList.size() == 0) {
            return null;
        }

        for (AuthMappingInfo authMappingInfo : authMappingInfoList) {
            // The match ignores case and the first hit wins: with mappings for "Google" then
            // "google", a query for "GOOGLE" returns the first one's user id. idPCode itself must
            // be non-null, since equalsIgnoreCase is called on it.
            if (idPCode.equalsIgnoreCase(authMappingInfo.getIdPCode())) {
                return authMappingInfo.getUserId();
            }
        }
        return null;
    }

    /**
     * @return the ban info
     */
    public BanInfo getBanInfo() {
        return ban;
    }

    /**
     * @return Authentication mapping ticket info
     */
    public ForcingMappingTicket getAuthMappingTicket() {
        ForcingMappingTicket mappingTicket = null;
        try {
            mappingTicket = member.forcingMappingTicket;
        } catch (Exception ignored) {
        }
        return mappingTicket;
    }

    private static final class Member {
        String userId;
        String valid;
        String appId;
        long regDate;
        long lastLoginDate;
        List<AuthMappingInfo> authList;
        ForcingMappingTicket forcingMappingTicket;
    }

}
