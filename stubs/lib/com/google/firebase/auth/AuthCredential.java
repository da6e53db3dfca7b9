package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's credential (firebase-auth is not served here): a provider's token.
 */
public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
