// Stand-in for the Facebook SDK's LoginManager, which no registry serves: a plain stand-in of the sign-in service,
// which keeps no session to log out of.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logOut() {
    }
}
