/*
 * Stand-in for Google Play services' sign-in screen: the device holds one Google account, which
 * this screen signs in at once. It returns the account, and the id token and server auth code
 * that the caller asked for, to the caller's onActivityResult.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    /** The device's account: id, display name, given name, family name, email. */
    public static String[] account = {"104857600000000000001", "Mummy Player", "Mummy", "Player", "mummy.player@example.com"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent data = new Intent()
                .putExtra("id", account[0])
                .putExtra("displayName", account[1])
                .putExtra("givenName", account[2])
                .putExtra("familyName", account[3])
                .putExtra("email", account[4]);
        String idTokenClientId = request.getStringExtra("idTokenClientId");
        if (idTokenClientId != null) {
            data.putExtra("idToken", "id-token." + idTokenClientId + "." + account[0]);
        }
        String serverAuthCodeClientId = request.getStringExtra("serverAuthCodeClientId");
        if (serverAuthCodeClientId != null) {
            data.putExtra("serverAuthCode", "auth-code." + serverAuthCodeClientId + "." + account[0]);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
