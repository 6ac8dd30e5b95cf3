// Stand-in for the Firebase Realtime Database DatabaseException: the unchecked exception form of
// a DatabaseError (FirebaseUI logs it through DatabaseError.toException()).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
