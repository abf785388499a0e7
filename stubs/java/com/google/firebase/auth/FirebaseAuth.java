// Stand-in for Firebase Authentication (not served): anonymous sign-in, the uid kept in the app's preferences.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseAuth {

    private static final String UID = "auth_uid";

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.get(FirebaseAuth.class);
    }

    public FirebaseUser getCurrentUser() {
        String uid = FirebaseApp.prefs().getString(UID, null);
        return uid != null ? new FirebaseUser(uid) : null;
    }

    /** Signs in with the stored anonymous account, or a new one when there is none. */
    public Task<AuthResult> signInAnonymously() {
        if (getCurrentUser() == null) {
            FirebaseApp.prefs().edit().putString(UID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        // The task is already complete and never fails, while Firebase's task finishes after a
        // server call and can fail.
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    /** An anonymous account is gone once signed out. */
    public void signOut() {
        FirebaseApp.prefs().edit().remove(UID).apply();
    }
}
