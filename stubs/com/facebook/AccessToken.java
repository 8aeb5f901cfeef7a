package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken (a sign-in service that can't be had here): none is ever made. */
public class AccessToken {
    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
