/*
 * Stand-in for Google sign-in (a sign-in service that can't be had here). The sign-in screen is
 * not rebuilt: its intent asks for the action below, and its answer is an intent that carries
 * the chosen account as the string extras "id" and "email" (none, or no intent, for a cancel).
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {

    public static final String ACAO_ENTRAR = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            // Ignores the client; Google sign-in builds the intent from the client's options.
            return new Intent(ACAO_ENTRAR);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("email") == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email")));
        }
    }
}
