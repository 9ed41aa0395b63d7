package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Graph "me" answer (id, name, email, ...) as the information map.
 */
public class AuthFacebookProfile extends AuthProviderProfile {

    public AuthFacebookProfile(JSONObject me) throws JSONException {
        super(JsonUtil.toMap(me));
    }

    @Override
    public String getUserId() {
        return (String) get("id");
    }
}
