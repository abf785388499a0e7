// Stand-in for Firebase Instance ID (not served): a random token, kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return FirebaseApp.get(FirebaseInstanceId.class);
    }

    /** The token; the first call makes it and tells the app's FirebaseInstanceIdService (onTokenRefresh). */
    public synchronized String getToken() {
        SharedPreferences prefs = FirebaseApp.prefs();
        String token = prefs.getString("iid_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("iid_token", token).apply();
            Context context = FirebaseApp.context();
            context.startService(new Intent(FirebaseInstanceIdService.ACTION).setPackage(context.getPackageName()));
        }
        // This is never null, while Firebase's getToken returns null until a token has been
        // fetched in the background.
        return token;
    }
}
