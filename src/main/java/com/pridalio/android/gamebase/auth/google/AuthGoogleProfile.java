/*
 * Stores a Google account's profile as entries in the inherited information map, under the keys
 * displayName, givenName, familyName, email, id and photoUrl. Each setter puts one entry, and
 * getUserId reads back the "id" entry that setUserId wrote.
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * The signed-in Google account, kept in the information map.
 */
public class AuthGoogleProfile extends AuthProviderProfile {

    public void setDisplayName(String displayName) {
        put("displayName", displayName);
    }

    public void setGivenName(String givenName) {
        put("givenName", givenName);
    }

    public void setFamilyName(String familyName) {
        put("familyName", familyName);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setUserId(String userId) {
        put("id", userId);
    }

    public void setPhotoUrl(String photoUrl) {
        put("photoUrl", photoUrl);
    }

    @Override
    public String getUserId() {
        return (String) get("id");
    }
}
