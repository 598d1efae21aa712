// Stand-in for the Facebook SDK's AccessToken, which no registry serves: the token a sign-in gave.
package com.facebook;

public class AccessToken {

    private String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
