package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served here): only the
 * members the app calls. Signing in with a credential needs no server here: it always succeeds and
 * makes the credential's owner the current user.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        currentUser = new FirebaseUser(credential.getProvider() + ":" + credential.token);
        // Completed at once, unlike Firebase Auth's server task.
        return Tasks.forResult(new AuthResult() {
        });
    }
}
