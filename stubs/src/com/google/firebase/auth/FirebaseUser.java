/*
 * Stand-in for Firebase Authentication's user; FirebaseAuth's stand-in never hands one out.
 */
package com.google.firebase.auth;

public interface FirebaseUser {
    String getUid();
}
