// Stand-in for Firebase Authentication's user (not served): an anonymous user, see FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Anonymous users have no name. */
    public String getDisplayName() {
        return null;
    }
}
