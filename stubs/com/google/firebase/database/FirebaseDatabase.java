// Stand-in for the Firebase Realtime Database FirebaseDatabase: one in-process tree per process,
// with no network or persistence. The tree starts from the JSON file named by the system
// property "firebase.database.file" (read at the first getInstance()), or empty without it.
//
// The tree holds only TreeMaps in key order (a node with children), String, Long (whole numbers,
// whole doubles included), Double and Boolean. Empty maps never stay in it. A write builds new
// maps along its path instead of changing any in place, so snapshots share the tree without
// copying it. Writes change the tree at once, under a lock; callbacks are posted to the main
// looper in the order the tree changed: child events, then value events, then the completion.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keeps the database as one in-memory tree under a lock, so reads, listens and writes see it at
 * once and queue their callbacks on the main looper. Unlike the real SDK, a write with an invalid
 * key or a value that cannot be converted does not throw from the call. Instead the write is
 * logged and skipped, and the failure goes only to its CompletionListener, so a caller without a
 * listener never hears of it.
 */
public class FirebaseDatabase {
    private static final String FILE_PROPERTY = "firebase.database.file";
    private static final String TAG = "FirebaseDatabase";
    /** Also maps snapshots to classes, ignoring unknown properties. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static FirebaseDatabase instance;

    /** Keys that parse as integers first, in numeric order, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        // Any key that fits a long counts as an integer here, but the real SDK sorts only keys
        // that parse as 32-bit integers numerically. So "3000000000" sorts among the numbers here
        // and among the strings there.
        Long x = asInteger(a);
        Long y = asInteger(b);
        if (x != null && y != null && !x.equals(y)) {
            return Long.compare(x, y);
        }
        if (x != null && y == null) {
            return -1;
        }
        if (x == null && y != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    void readOnce(Query query, ValueEventListener listener) {
        synchronized (lock) {
            DataSnapshot snapshot = new DataSnapshot(query.getRef(), get(root, query.path, 0));
            post(() -> listener.onDataChange(snapshot));
        }
    }

    void listen(Query query, Object listener, boolean child) {
        synchronized (lock) {
            Registration registration = new Registration(query.path, listener, child);
            registrations.add(registration);
            if (child) {
                postChildEvents(registration, null, get(root, query.path, 0));
            } else {
                postValue(registration);
            }
        }
    }

    void unlisten(Query query, Object listener, boolean child) {
        synchronized (lock) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.child == child
                        && registration.path.equals(query.path)) {
                    registration.active = false;
                    it.remove();
                }
            }
        }
    }

    /** Writes each value at ref's path plus its key's path; an empty key means ref itself. */
    void write(DatabaseReference ref, Map<String, Object> update,
               DatabaseReference.CompletionListener listener) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        String error = null;
        try {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                List<String> path = new ArrayList<>(ref.path);
                path.addAll(split(entry.getKey()));
                for (String key : path) {
                    checkKey(key);
                }
                // Shorter paths go first, so a deeper path in the same update is applied over them.
                int at = 0;
                while (at < paths.size() && paths.get(at).size() <= path.size()) {
                    at++;
                }
                paths.add(at, path);
                values.add(at, normalize(entry.getValue()));
            }
        } catch (IllegalArgumentException e) {
            // The failure is kept instead of thrown, so the DatabaseReference write methods return
            // normally here. The real SDK throws a DatabaseException from the call itself for such
            // keys and values.
            error = e.getMessage();
        }
        synchronized (lock) {
            if (error == null) {
                Object before = root;
                for (int i = 0; i < paths.size(); i++) {
                    root = set(root, paths.get(i), 0, values.get(i));
                }
                notifyListeners(paths, before, root);
            } else {
                Log.w(TAG, "Write at " + ref + " not applied: " + error);
            }
            if (listener != null) {
                DatabaseError result = error == null ? null : new DatabaseError(error);
                post(() -> listener.onComplete(result, ref));
            }
        }
    }

    private void notifyListeners(List<List<String>> paths, Object before, Object after) {
        for (Registration registration : registrations) {
            if (registration.child && touches(registration.path, paths)) {
                postChildEvents(registration, get(before, registration.path, 0),
                        get(after, registration.path, 0));
            }
        }
        for (Registration registration : registrations) {
            if (!registration.child && touches(registration.path, paths)) {
                postValue(registration);
            }
        }
    }

    private void postValue(Registration registration) {
        ValueEventListener listener = (ValueEventListener) registration.listener;
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.path),
                get(root, registration.path, 0));
        deliver(registration, () -> listener.onDataChange(snapshot));
    }

    /** Removals first, then additions and changes in key order, each with the key before it. */
    private void postChildEvents(Registration registration, Object before, Object after) {
        ChildEventListener listener = (ChildEventListener) registration.listener;
        DatabaseReference ref = new DatabaseReference(this, registration.path);
        Map<String, Object> old = children(before);
        Map<String, Object> now = children(after);
        for (Map.Entry<String, Object> entry : old.entrySet()) {
            if (!now.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.key(entry.getKey()), entry.getValue());
                deliver(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : now.entrySet()) {
            Object was = old.get(entry.getKey());
            DataSnapshot snapshot = new DataSnapshot(ref.key(entry.getKey()), entry.getValue());
            String previousKey = previous;
            if (was == null) {
                deliver(registration, () -> listener.onChildAdded(snapshot, previousKey));
            } else if (!was.equals(entry.getValue())) {
                deliver(registration, () -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = entry.getKey();
        }
    }

    /** Runs the callback on the main looper unless the listener was removed in the meantime. */
    private static void deliver(Registration registration, Runnable callback) {
        post(() -> {
            if (registration.active) {
                callback.run();
            }
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static boolean touches(List<String> path, List<List<String>> written) {
        for (List<String> other : written) {
            int n = Math.min(path.size(), other.size());
            if (path.subList(0, n).equals(other.subList(0, n))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** Path segments: split on '/', empty segments ignored. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object get(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** A new tree with value at path (null removes it and any node left empty). */
    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node;
            }
            node = null;
        }
        TreeMap<String, Object> map = node == null
                ? new TreeMap<>(KEY_ORDER) : new TreeMap<>((SortedMap<String, Object>) node);
        String key = path.get(i);
        Object child = set(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** The value as a tree; IllegalArgumentException (with the error message) if it can't be. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                checkKey(key);
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(key, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            int index = 0;
            for (Object item : (Collection<?>) value) {
                Object child = normalize(item);
                if (child != null) {
                    map.put(String.valueOf(index), child);
                }
                index++;
            }
            return map.isEmpty() ? null : map;
        }
        Object converted;
        try {
            converted = MAPPER.convertValue(value, Object.class);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Cannot convert value: " + e.getMessage(), e);
        }
        if (converted == value) {
            throw new IllegalArgumentException("Cannot convert value: " + value.getClass().getName());
        }
        return normalize(converted);
    }

    private static Object number(Number value) {
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            double d = value.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 0x1p63 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof BigInteger && ((BigInteger) value).bitLength() > 63) {
            return value.doubleValue();
        }
        return value.longValue();
    }

    private static void checkKey(String key) {
        for (char c : ".#$[]".toCharArray()) {
            if (key.indexOf(c) >= 0) {
                throw new IllegalArgumentException("Invalid key: " + key + " (no . # $ [ ] allowed)");
            }
        }
    }

    private static Long asInteger(String key) {
        int start = key.startsWith("-") ? 1 : 0;
        if (key.length() == start) {
            return null;
        }
        for (int i = start; i < key.length(); i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') {
                return null;
            }
        }
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object load() {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null || file.isEmpty()) {
            return null;
        }
        try {
            return normalize(MAPPER.readValue(new File(file), Object.class));
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalStateException("Cannot load " + FILE_PROPERTY + " " + file, e);
        }
    }

    private static final class Registration {
        final List<String> path;
        final Object listener;
        final boolean child;
        volatile boolean active = true;

        Registration(List<String> path, Object listener, boolean child) {
            this.path = path;
            this.listener = listener;
            this.child = child;
        }
    }
}
