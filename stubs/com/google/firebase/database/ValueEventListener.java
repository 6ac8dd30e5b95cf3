// Stand-in for the Firebase Realtime Database ValueEventListener: receives the whole value at a
// path from the in-process tree, on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
