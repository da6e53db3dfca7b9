package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served here): only the
 * members the app calls. The sign-in flow that uses it belongs to the Facebook-login job.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
