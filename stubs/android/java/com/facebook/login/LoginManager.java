// Stand-in for Facebook Login, a sign-in service that needs Facebook's servers: keeps whether an
// account is signed in, with only the members this app calls.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private String userId;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        userId = null;
    }
}
