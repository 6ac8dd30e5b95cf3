// Stand-in for the Firebase Realtime Database Query: reads and listens at one path of the
// in-process tree. There is no ordering or limiting; a query is just its path. All callbacks
// are posted to the main looper.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** Reads once: the listener hears the current value, then nothing more. */
    public void c(ValueEventListener listener) {
        database.readOnce(this, listener);
    }

    /** Hears the current value, then the new value after every write touching this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    /** Hears onChildAdded for each existing child, then the changes to the direct children. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(this, listener, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
