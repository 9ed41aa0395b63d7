/*
 * Stand-in for Google Play services: the sign-in API. The sign-in screen is SignInActivity, which
 * returns the device's account through the caller's onActivityResult.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    /** Status code of a sign-in that the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(client.getContext(), SignInActivity.class)
                .putExtra("idTokenClientId", options.idTokenClientId)
                .putExtra("serverAuthCodeClientId", options.serverAuthCodeClientId);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Any result without an id counts as cancelled here, while Play services can also report
        // other failure codes.
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        String photo = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("givenName"),
                data.getStringExtra("familyName"), data.getStringExtra("email"),
                photo == null ? null : Uri.parse(photo), data.getStringExtra("idToken"),
                data.getStringExtra("serverAuthCode"));
        return new GoogleSignInResult(account, new Status(0, "SUCCESS"));
    }

    /**
     * Succeeds at once and changes nothing, since the stub keeps no sign-in state for it to clear.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, "Signed out"));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, "Access revoked"));
    }
}
