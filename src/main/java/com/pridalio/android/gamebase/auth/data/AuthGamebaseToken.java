package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The Gamebase login token (response root "token"), kept in preferences between sessions.
 */
public class AuthGamebaseToken extends ValueObject {
    String accessToken;
    String accessTokenSecret;
}
