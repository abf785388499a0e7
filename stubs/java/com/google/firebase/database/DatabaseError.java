// Stand-in for Firebase Realtime Database's error (not served): the stand-in retries instead of cancelling, so none is made.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
