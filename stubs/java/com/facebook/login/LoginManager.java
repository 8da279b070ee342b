// Stand-in for the Facebook SDK's LoginManager in this project. There is no Facebook account
// here: logInWithReadPermissions starts the login screen's Intent (action ACTION_LOGIN) for a
// result that the test or run delivers; the result then reaches the registered FacebookCallback
// as onSuccess with the stand-in-only static providerToken when one is set and the result is
// RESULT_OK, otherwise as onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final String LOG_TAG = "LoginManager";
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final int REQUEST_CODE = 64206;

    /** Stand-in only: the access token the next login hands back, or null to cancel it. */
    public static String providerToken;

    private static LoginManager instance;

    private AccessToken currentAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && providerToken != null) {
                    currentAccessToken = new AccessToken(providerToken);
                    callback.onSuccess(new LoginResult(currentAccessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.i(LOG_TAG, "logOut, had a session: " + (currentAccessToken != null));
        currentAccessToken = null;
    }
}
