// Stands in for Firebase Auth. Here it is one object per process that holds the signed-in user in
// memory: signIn(uid, email) sets it, signOut() clears it, getCurrentUser() reads it.
package com.google.firebase.auth;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null while signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in the user with this uid and email, replacing any user signed in before. This is what
     * a finished sign-in screen, a test or a try calls. Returns the user now signed in.
     */
    public FirebaseUser signIn(String uid, String email) {
        if (uid == null || uid.isEmpty()) {
            throw new IllegalArgumentException("uid must not be empty");
        }
        FirebaseUser user = new FirebaseUser(uid, email);
        currentUser = user;
        return user;
    }

    /** Signs the current user out; getCurrentUser() is null afterwards. */
    public void signOut() {
        currentUser = null;
    }
}
