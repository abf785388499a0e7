// Stand-in for Firebase Realtime Database (not served): backed by stubs/server/StubServer.java.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.get(FirebaseDatabase.class);
    }

    /** The stand-in keeps no local copy: the server holds the tree. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
