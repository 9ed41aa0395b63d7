/*
 * Stand-in for the Facebook SDK's login screen: the service knows one Facebook user, whom this
 * screen signs in at once. It returns the user's id and an access token for the application to the
 * caller's onActivityResult.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {
    /** The Facebook user: id, name, email, gender, birthday. */
    public static String[] account = {"1000000000000001", "Mummy Player", "mummy.player@example.com", "female", "01/02/1990"};

    /** The token that the service issues to the application for the user. */
    static String tokenFor(String userId) {
        return "fb-token." + FacebookSdk.getApplicationId() + "." + userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("userId", account[0]).putExtra("token", tokenFor(account[0])));
        finish();
    }
}
