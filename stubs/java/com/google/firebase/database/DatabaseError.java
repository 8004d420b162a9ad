// Stand-in for the Firebase Realtime Database's DatabaseError (see FirebaseDatabase); the file
// database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
}
