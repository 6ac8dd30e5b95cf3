// Stand-in for the Firebase Realtime Database DatabaseError. Only writes fail here, and only for
// two reasons; the write is then not applied and its CompletionListener gets one of these:
//   - a key in the path, in an update key or in the value holds one of . # $ [ ]
//     ("Invalid key: ...");
//   - the value cannot be turned into a tree by Jackson ("Cannot convert value: ...").
// There is no network or permission, so reads and listeners never get an error.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /** The message. */
    public String g() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
