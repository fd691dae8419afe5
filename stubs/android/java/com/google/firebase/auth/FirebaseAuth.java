// Stand-in for Firebase Auth, a sign-in service that needs Google's servers: keeps whether an
// account is signed in, with only the members this app calls.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private String uid;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
        uid = null;
    }
}
