package com.solnotra.ceramah.model;

/**
 * The email written under download/<key>/<uid> when a download finishes.
 */
public class UserEmail {
    private final String email;

    public UserEmail(String email) {
        this.email = email;
    }

    public String getEmail() { return email; }
}
