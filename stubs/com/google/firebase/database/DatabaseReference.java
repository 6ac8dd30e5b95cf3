// Stand-in for the Firebase Realtime Database DatabaseReference: a path in the in-process tree,
// with navigation, push keys and writes. Writes change the tree at once; completion listeners
// and the listeners they affect are called later on the main looper. See DatabaseError for the
// writes that fail.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    /** Called on the main looper after a write; error is null on success. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    // Push keys: 8 chars of time in ms, 4 chars of a counter within that ms, 8 random letters.
    // The digits-then-letters alphabet is in ASCII order, so keys compare as strings in creation
    // order, and the letters at the end keep a key from ever parsing as an integer.
    private static final String DIGITS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String LETTERS = DIGITS.substring(10);
    private static final Random RANDOM = new SecureRandom();
    private static long lastTime;
    private static long counter;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String path) {
        List<String> full = new ArrayList<>(this.path);
        full.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(database, full);
    }

    /** The reference one key below this one, the key taken as is (not split on '/'). */
    DatabaseReference key(String key) {
        List<String> full = new ArrayList<>(path);
        full.add(key);
        return new DatabaseReference(database, full);
    }

    /** The key, i.e. the last path segment; null for the root. */
    public String k() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The parent reference; null for the root. */
    public DatabaseReference l() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    /** A new child reference whose generated key sorts after every key generated before it. */
    public DatabaseReference m() {
        return child(pushKey());
    }

    /** Sets the value here (null removes it). */
    public void n(Object value) {
        o(value, null);
    }

    /** Sets the value here (null removes it), then calls the listener. */
    public void o(Object value, CompletionListener listener) {
        database.write(this, Collections.singletonMap("", value), listener);
    }

    /** Writes each value at its path below this reference, all together (null removes). */
    public void q(Map<String, Object> update) {
        r(update, null);
    }

    /** Writes each value at its path below this reference, all together, then calls the listener. */
    public void r(Map<String, Object> update, CompletionListener listener) {
        database.write(this, update, listener);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference
                && ((DatabaseReference) other).database == database
                && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    private static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastTime) {
            lastTime = now;
            counter = 0;
        } else if (++counter >= 62L * 62 * 62 * 62) {
            lastTime++;
            counter = 0;
        }
        StringBuilder key = new StringBuilder();
        append(key, lastTime, 8);
        append(key, counter, 4);
        for (int i = 0; i < 8; i++) {
            key.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return key.toString();
    }

    private static void append(StringBuilder key, long value, int width) {
        char[] chars = new char[width];
        for (int i = width - 1; i >= 0; i--) {
            chars[i] = DIGITS.charAt((int) (value % 62));
            value /= 62;
        }
        key.append(chars);
    }
}
