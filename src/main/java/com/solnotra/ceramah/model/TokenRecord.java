package com.solnotra.ceramah.model;

/**
 * The messaging token written to fcmEmail/<email with commas>, with where it was saved from.
 */
public class TokenRecord {
    private final String token;
    private final String source;

    public TokenRecord(String token, String source) {
        this.token = token;
        this.source = source;
    }

    public String getToken() { return token; }
    public String getSource() { return source; }
}
