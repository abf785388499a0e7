// Stand-in for Firebase Performance's connection wrapper (not served): measures nothing, hands the connection back.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
