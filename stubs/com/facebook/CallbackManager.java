package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service that can't be had here): hands
 * the sign-in activity's result to the registered callback; here no sign-in ever succeeds.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
        loginCallback.onCancel();
        return true;
    }
}
