// Stand-in for Firebase Realtime Database's reference (not served): listens to the tree of stubs/server/StubServer.java.
package com.google.firebase.database;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Tells the listener of the children there are now, then of each change, while the app lasts. */
    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        FirebaseApp.background(new Runnable() {
            @Override
            public void run() {
                watch(listener);
            }
        });
        return listener;
    }

    private String url() {
        return "/db/" + Uri.encode(path, "/") + ".json";
    }

    /** Long-polls the server (GET ?after=version answers after the next write) and compares the children. */
    private void watch(ChildEventListener listener) {
        Map<String, Object> known = new LinkedHashMap<>();
        long version = -1;
        // There is no removeEventListener here. Polling stops only when initializeApp switches to
        // another context, or when the thread is interrupted while waiting, whereas Firebase stops
        // once the listener is removed.
        while (FirebaseApp.isCurrent(database)) {
            try {
                HttpURLConnection connection = FirebaseApp.request("GET", url() + (version < 0 ? "" : "?after=" + version), null, null);
                Object node = new JSONTokener(new String(FirebaseApp.read(connection), StandardCharsets.UTF_8)).nextValue();
                version = Long.parseLong(connection.getHeaderField("X-Db-Version"));
                JSONObject children = node instanceof JSONObject ? (JSONObject) node : new JSONObject();
                Map<String, Object> now = new LinkedHashMap<>();
                String previous = null;
                for (Iterator<String> keys = children.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = children.get(key);
                    if (!known.containsKey(key)) {
                        tell(listener, 0, new DataSnapshot(key, value), previous);
                    } else if (!text(known.get(key)).equals(text(value))) {
                        tell(listener, 1, new DataSnapshot(key, value), previous);
                    }
                    now.put(key, value);
                    previous = key;
                }
                for (Map.Entry<String, Object> gone : known.entrySet()) {
                    if (!now.containsKey(gone.getKey())) {
                        tell(listener, 2, new DataSnapshot(gone.getKey(), gone.getValue()), null);
                    }
                }
                known = now;
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    private static String text(Object value) {
        return value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }

    private static void tell(final ChildEventListener listener, final int event, final DataSnapshot snapshot, final String previous) {
        FirebaseApp.onMain(new Runnable() {
            @Override
            public void run() {
                if (event == 0) listener.onChildAdded(snapshot, previous);
                else if (event == 1) listener.onChildChanged(snapshot, previous);
                else listener.onChildRemoved(snapshot);
            }
        });
    }
}
