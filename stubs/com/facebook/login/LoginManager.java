// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), a sign-in service that is not
// rebuilt. logInWithReadPermissions starts the login screen for result from the given activity,
// which hands the result on to the CallbackManager. RESULT_OK makes a new current AccessToken for
// the requested permissions: token and user id made here, less any that the result's "declined"
// extra names, expiring after the result's "expires_in" seconds (60 days if it has none).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final long LIFETIME_SECONDS = 60L * 24 * 60 * 60;
    private static final LoginManager instance = new LoginManager();

    private Collection<String> requestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, this::logIn);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = permissions == null ? new ArrayList<>() : permissions;
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN"), REQUEST_CODE);
    }

    public void logOut() {
        // The SDK's logOut also clears the current Profile (and authentication token); this one
        // clears only the access token.
        AccessToken.setCurrentAccessToken(null);
    }

    private LoginResult logIn(Intent data) {
        Set<String> declined = new LinkedHashSet<>();
        long lifetime = LIFETIME_SECONDS;
        if (data != null) {
            if (data.getStringArrayListExtra("declined") != null) {
                declined.addAll(data.getStringArrayListExtra("declined"));
            }
            lifetime = data.getLongExtra("expires_in", LIFETIME_SECONDS);
        }
        Set<String> granted = new LinkedHashSet<>(requestedPermissions);
        granted.removeAll(declined);
        Date now = new Date();
        AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                String.valueOf(Math.abs(new Random().nextLong())), granted, declined,
                new Date(now.getTime() + lifetime * 1000), now);
        AccessToken.setCurrentAccessToken(token);
        return new LoginResult(token);
    }
}
