/*
 * Stand-in for Firebase Authentication (a sign-in service that can't be had here). It lets
 * LoginActivity run: nobody is ever signed in to Firebase, and a listener hears that state once.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Always null; Firebase gives the signed-in user.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
    }
}
