// Stand-in for com.google.firebase.FirebaseApp (not served): keeps the app context and what the Firebase stand-ins share.
package com.google.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    private static Context sContext;
    private static final Map<Class<?>, Object> sComponents = new HashMap<>();

    /** A new application context (a new run, a new Robolectric test) starts the stand-ins afresh. */
    public static synchronized void initializeApp(Context context) {
        // Firebase's initializeApp returns the FirebaseApp, or null when no options are found in
        // the resources. This one returns nothing, and there is no FirebaseApp object at all: get
        // and the other members here are static.
        Context app = context.getApplicationContext();
        if (app != sContext) {
            sContext = app;
            sComponents.clear();
        }
    }

    /** The app's one instance of a stand-in (FirebaseAuth, FirebaseDatabase...), made on first use. */
    public static synchronized <T> T get(Class<T> type) {
        if (sContext == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        Object component = sComponents.get(type);
        if (component == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                component = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            sComponents.put(type, component);
        }
        return type.cast(component);
    }

    /** False once another app was initialized: background work of the old one stops. */
    public static synchronized boolean isCurrent(Object component) {
        return sComponents.get(component.getClass()) == component;
    }

    public static synchronized Context context() {
        return sContext;
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
    }

    /** The stub server, named like Firebase's own settings by the app's string resource firebase_database_url. */
    public static String serverUrl() {
        Context c = context();
        String url = c.getString(c.getResources().getIdentifier("firebase_database_url", "string", c.getPackageName()));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Network work runs off the main thread. */
    public static void background(Runnable work) {
        Thread thread = new Thread(work, "firebase-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Firebase calls its listeners on the main thread. */
    public static void onMain(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Sends a request to the stub server; {@link #read} gives the answer (an IOException for an error status). */
    public static HttpURLConnection request(String method, String path, byte[] body, String type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    public static byte[] read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
