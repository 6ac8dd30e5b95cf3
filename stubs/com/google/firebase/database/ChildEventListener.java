// Stand-in for the Firebase Realtime Database ChildEventListener: receives changes to the direct
// children of a node in the in-process tree, on the main looper. previousChildName is the key
// before the child in key order (null when it is first). Children are ordered by key only, so
// onChildMoved and onCancelled are never called here.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
