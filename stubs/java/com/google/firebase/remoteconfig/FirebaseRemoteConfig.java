// Stand-in for Firebase Remote Config (not served): defaults from the app's XML, overrides fetched from stubs/server/StubServer.java;
// like the service, it keeps its defaults and activated values on the device and loads them when it is created.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {

    private Map<String, String> defaults = load("defaults");
    private Map<String, String> active = load("active");
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() {
    }

    private static SharedPreferences store(String name) {
        return FirebaseApp.context().getSharedPreferences("firebase_remote_config_" + name, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> load(String name) {
        return new HashMap<>((Map<String, String>) store(name).getAll());
    }

    private static Map<String, String> save(String name, Map<String, String> values) {
        SharedPreferences.Editor editor = store(name).edit().clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        return values;
    }

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.get(FirebaseRemoteConfig.class);
    }

    /** Reads a defaults map: {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}. */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser xml = FirebaseApp.context().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("key")) {
                    key = xml.nextText();
                } else if (event == XmlPullParser.START_TAG && xml.getName().equals("value")) {
                    value = xml.nextText();
                } else if (event == XmlPullParser.END_TAG && xml.getName().equals("entry")) {
                    values.put(key, value);
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            xml.close();
        }
        defaults = save("defaults", values);
    }

    /** Fetches the overrides that the stub server holds (GET /remoteconfig); activateFetched applies them. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored, so every call goes to the server. Firebase would
        // answer from its cache while the last fetch is younger than that.
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        FirebaseApp.background(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject values = new JSONObject(new String(
                            FirebaseApp.read(FirebaseApp.request("GET", "/remoteconfig", null, null)), "UTF-8"));
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, values.getString(key));
                    }
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = map;
                    }
                    done.setResult(null);
                } catch (IOException | JSONException e) {
                    // The task fails with the IOException or JSONException itself, not with
                    // Firebase's FirebaseRemoteConfigFetchException.
                    done.setException(e);
                }
            }
        });
        return done.getTask();
    }

    /** True when a fetch not yet applied was applied. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = save("active", fetched);
        fetched = null;
        return true;
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        return getString(key).trim().toLowerCase().matches("1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
