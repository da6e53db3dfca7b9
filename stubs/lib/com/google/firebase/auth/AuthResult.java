package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result (firebase-auth is not served here).
 */
public interface AuthResult {
}
