package com.google.firebase.v;

import com.google.android.gms.common.internal.Objects;

public class b_2 {

    private String a;

    public b_2(String token) {
        this.a = token;
    }

    public String a() {
        return a;
    }

    /**
     * Equality depends only on the token, and hashCode uses the same field, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(obj instanceof b_2)) {
            return false;
        }
        b_2 other = (b_2) obj;
        return Objects.equal(a, other.a);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(a);
    }

    @Override
    public String toString() {
        com.google.android.gms.common.internal.Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
        toStringHelper.add("token", a);
        return toStringHelper.toString();
    }

}
