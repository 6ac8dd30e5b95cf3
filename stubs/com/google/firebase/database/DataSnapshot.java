// Stand-in for the Firebase Realtime Database DataSnapshot: the value at one path of the
// in-process tree as it was when read. The tree never changes a value in place (writes build
// new maps), so a snapshot can be read from any thread. Children come in key order: keys that
// parse as integers first, numerically, then the rest as strings.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.k();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * A fresh plain copy: Map (children in key order), String, Long, Double or Boolean; null when
     * absent.
     */
    public Object getValue() {
        return copy(value);
    }

    /** The value converted by Jackson (unknown properties ignored); null when absent. */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(copy(value), type);
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.split(path);
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, segments, 0));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = (String) entry.getKey();
                children.add(new DataSnapshot(ref.key(key), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
