// Stand-in for the Facebook SDK's AccessToken in this project: the provider token of a login.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
