// Stand-in for the Firebase Realtime Database client (a server this project can't reach):
// the database's data is read from firebase-database.json in stubs/.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("/firebase-database.json");
    }
}
