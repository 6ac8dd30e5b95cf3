/*
 * Value object for one token string. equals and hashCode depend only on the token, and null tokens
 * are compared through Objects.equal. toString prints the token as its single field.
 */
package com.google.firebase.v;

import com.google.android.gms.common.internal.Objects;

public class InternalTokenResult {

    private String token;

    public InternalTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is also false for null, so equals(null) returns false rather than throwing.
        if (!(obj instanceof InternalTokenResult)) {
            return false;
        }
        InternalTokenResult other = (InternalTokenResult) obj;
        return Objects.equal(token, other.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    @Override
    public String toString() {
        Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
        toStringHelper.add("token", token);
        return toStringHelper.toString();
    }

}
