package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's signed-in user (firebase-auth is not served here). Without the
 * server the user has an id but no email.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return null;
    }
}
