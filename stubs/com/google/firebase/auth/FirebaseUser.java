// Stands in for Firebase Auth's user. Here it is the uid and email given to FirebaseAuth.signIn.
package com.google.firebase.auth;

public final class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /** The user's email, or null when signed in without one. */
    public String k0() {
        return email;
    }
}
