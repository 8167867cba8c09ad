package com.cydero.facebooklibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

/**
 * Activity to handle the Facebook login flow. This activity is launched when the user
 * calls the loginWithPermission method from FacebookUtils.
 */
public class LoginActivity extends Activity {
    private static final String TAG = "FacebookLibrary";
    /**
     * Each launch creates its own manager in registerCallbacks. Login results reach it only
     * through onActivityResult below.
     */
    CallbackManager callbackManager;
    /**
     * Copied from FacebookUtils.loginCallback in onCreate. All three outcomes report through it
     * and then finish this activity.
     */
    FacebookLoginCallback fbLoginCallback;
    FacebookCallback<LoginResult> callback;

    /**
     * Default constructor
     */
    public LoginActivity() {
    }

    /**
     * onActivityResult method, called by the operating system when the activity that we
     * launched to handle the login dialog is finished and ready to return the result to
     * the calling activity.
     *
     * @param requestCode The integer request code originally supplied to startActivity, allowing
     *         you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     *         setResult().
     * @param data An Intent, which can return result data to the caller (various data can be
     *         attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: "+requestCode+" "+resultCode);
        // This forwarding is required. Without it the LoginManager callback never fires, and the
        // activity never finishes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onCreate method, called by the operating system when the activity is started. Here we
     * retrieve the data passed to the activity from the performing activity.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *         shut down then this Bundle contains the data it most recently supplied in
     *         onSaveInstanceState(Bundle). Otherwise it is null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Login activity launched");
        // Null if the activity was started without the "permissions" extra.
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
        // Only taken from the static field when this instance does not already hold one.
        if(fbLoginCallback == null){
            fbLoginCallback = FacebookUtils.loginCallback;
        }
        // Must run before registerCallback below; until it does, both the manager and the callback
        // are null.
        this.registerCallbacks();
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        Log.d(TAG, "Login call made");
        // This activity hosts the login UI itself, so its own onActivityResult receives the
        // result. An activity created again from saved state gets the result of the login that
        // is already open, so it does not start another.
        if(savedInstanceState == null) LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    /**
     * onSaveInstanceState method, called by the operating system when the activity is stopped,
     * either voluntarily or involuntarily.
     *
     * @param outState Bundle that will be passed to onCreate when the activity is restarted.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts this instance's callback back into the static field if that was cleared. The
        // activity created again after a restore can then read it in onCreate.
        if(FacebookUtils.loginCallback == null && fbLoginCallback != null){
            FacebookUtils.loginCallback = fbLoginCallback;
        }
    }

    /**
     * This method registers some callbacks from the login manager. Onsuccess and onCancel are
     * called when the user successfully logs in or cancels the login process, respectively.
     * This method will call the corresponding callbacks sent to the FacebookUtils class.
     */
    public void registerCallbacks(){
        this.callbackManager = CallbackManager.Factory.create();
        this.callback =
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "Login Success");
                        fbLoginCallback.onSuccess(loginResult.getAccessToken().getToken(), FacebookUtils.ResultCode.REQUEST_SUCCESS.value);
                        // Finishing after reporting returns the user to the activity that called
                        // loginWithPermission.
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "Login Cancelled");
                        fbLoginCallback.onError("Login cancelled", FacebookUtils.ResultCode.REQUEST_CANCELLED.value);
                        LoginActivity.this.finish();
                    }

                    /**
                     * This method is called when an error occurs during the login process.
                     *
                     * @param facebookException The exception that was thrown during the login process.
                     */
                    @Override
                    public void onError(@NonNull FacebookException facebookException) {
                        Log.e(TAG, "Login Error: " + facebookException.getLocalizedMessage());
                        fbLoginCallback.onError(facebookException.toString(), FacebookUtils.ResultCode.REQUEST_ERROR.value);
                        LoginActivity.this.finish();
                    }
                };
    }
}
