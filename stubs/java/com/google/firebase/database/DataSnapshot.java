// Stand-in for Firebase Realtime Database's snapshot (not served): a node of the tree as the stub server sent it.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value; // JSONObject for a node with children, else String, Number or Boolean; null when absent

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return value instanceof JSONObject ? ((JSONObject) value).length() : 0;
    }

    /** The children in the tree's order (push ids: oldest first). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                children.add(child(keys.next()));
            }
        }
        return children;
    }

    public DataSnapshot child(String name) {
        // The name is used as a single key; unlike Firebase, a slash-separated path is not
        // followed.
        return new DataSnapshot(name, value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    /** A Map for a node with children, else String, Long, Double or Boolean; null when absent. */
    public Object getValue() {
        if (value instanceof JSONObject) {
            // This is always a Map, while Firebase gives a List when the keys look like array
            // indices.
            Map<String, Object> map = new LinkedHashMap<>();
            for (DataSnapshot child : getChildren()) {
                map.put(child.getKey(), child.getValue());
            }
            return map;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
