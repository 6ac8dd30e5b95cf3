// Stands in for the FirebaseUI sign-in UI. Here it builds the Intent that asks for a sign-in
// screen (action "com.firebase.ui.auth.SIGN_IN", extras "com.firebase.ui.auth.THEME" = the theme
// id and "com.firebase.ui.auth.PROVIDERS" = the provider names) and signs out through FirebaseAuth.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {

    private static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";
    private static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    /** The instance. */
    public static AuthUI f() {
        return INSTANCE;
    }

    /** A new builder for the sign-in Intent. */
    public SignInIntentBuilder c() {
        return new SignInIntentBuilder();
    }

    /** Signs out through FirebaseAuth; the Task returned is already complete. */
    public Task<Void> i(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** Builds the Intent that starts sign-in. */
    public static final class SignInIntentBuilder {

        private int themeResId;
        private final List<IdpConfig> providers = new ArrayList<>();

        private SignInIntentBuilder() {
        }

        /** Sets the theme of the sign-in screen. */
        public SignInIntentBuilder d(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        /** Sets the providers offered, replacing any set before. */
        public SignInIntentBuilder c(List<IdpConfig> providers) {
            this.providers.clear();
            this.providers.addAll(providers);
            return this;
        }

        /** The Intent that starts sign-in, carrying the theme and the provider names. */
        public Intent a() {
            ArrayList<String> names = new ArrayList<>();
            for (IdpConfig provider : providers) {
                names.add(provider.providerId);
            }
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putExtra(EXTRA_THEME, themeResId);
            intent.putStringArrayListExtra(EXTRA_PROVIDERS, names);
            return intent;
        }
    }

    /** One sign-in provider, named by its provider id. */
    public static final class IdpConfig {

        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        /** Builds the email provider, "email". */
        public static final class e_2 {
            public e_2() {
            }

            public IdpConfig b() {
                return new IdpConfig("email");
            }
        }

        /** Builds the Google provider, "google.com". */
        public static final class d_3 {
            public d_3() {
            }

            public IdpConfig b() {
                return new IdpConfig("google.com");
            }
        }
    }
}
