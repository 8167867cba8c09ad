package com.cydero.facebooklibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class to handle facebook related actions like logging in and out, checking permissions
 * and access tokens, etc.
 */
public class FacebookUtils {
    private static final String TAG = "FacebookLibrary";
    final String ERROR_NULL_REQUEST_ID = "[Invite Friends] : Request id is null";
    final String ERROR_REQUEST_CANCELLED = "[Invite Friends] : Request cancelled";
    /**
     * Passes the caller's callback to LoginActivity, which is started by intent and cannot receive
     * it as an object. The field is static, so only the most recent login request's callback is
     * kept.
     */
    static FacebookLoginCallback loginCallback;
    /**
     * Each instance has its own manager, and inviteFriends and shareLink register on it. Their
     * results only arrive if the host forwards activity results to this same instance's manager.
     */
    CallbackManager callbackManager;

    /**
     * Enum to map the result codes of the different requests.
     */
    public enum ResultCode {
        /**
         * Callers receive these integers, so the numbers must stay stable; the declaration order
         * does not matter. NULL_RESULT is used when an invite finishes without a request id.
         */
        NULL_RESULT(0), REQUEST_SUCCESS(1), REQUEST_ERROR(2), REQUEST_CANCELLED(3);
        final int value;
        ResultCode(int value) {
            this.value = value;
        }
    }

    /**
     * Constructor to create a new instance of the FacebookUtils class.
     */
    public FacebookUtils() {
        // Creating a new callbackmanager instance for the facebookUtils to handle
        callbackManager = CallbackManager.Factory.create();

        // The version is set before the log lines, so the version logged below is the one pinned
        // here.
        FacebookSdk.setGraphApiVersion("v21.0");
        Log.i(TAG, "Facebook Sdk Version : " + FacebookSdk.getSdkVersion());
        Log.i(TAG, "Facebook GraphApi Version : " + FacebookSdk.getGraphApiVersion());
    }

    /**
     * This method activates the appEventsLogger for logging app install and launches events.
     * @param context The application instance.
     */
    public void activateApp(Context context) {
        // The context must be the Application itself. Any other Context, such as an Activity,
        // throws ClassCastException.
        AppEventsLogger.activateApp((Application) context);
    }

    /**
     * Returns the current access token/
     * @return Access token string.
     */
    public String getAccessToken() {
        // Returns an empty string, not null, when there is no token. An expired token is still
        // returned; isLoggedIn rejects it.
        return AccessToken.getCurrentAccessToken() != null
                ? AccessToken.getCurrentAccessToken().getToken()
                : "";
    }

    /**
     * Returns the current access token expiration date.
     * @return Access token expiration date.
     */
    public String getAccessTokenExpirationDate() {
        if(AccessToken.getCurrentAccessToken() == null){
            return "";
        }

        Date expireDate = AccessToken.getCurrentAccessToken().getExpires();
        // Uses the device's default time zone and a 24-hour clock, so 2:05 PM is written as
        // 14:05:00.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(expireDate);
    }

    /**
     * Returns the current access token refresh date.
     * @return Access token refresh date.
     */
    public String getAccessTokenRefreshDate() {
        if(AccessToken.getCurrentAccessToken() == null){
            return "";
        }

        Date refreshDate = AccessToken.getCurrentAccessToken().getLastRefresh();
        // Same format and time zone as the expiration date.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(refreshDate);
    }

    /**
     * Returns a string with the declined permissions of the current access token, if any.
     * @return String with the declined permissions, separated by a comma.
     */
    public String getDeclinedPermissions() {
        // Joined without spaces, so two declined permissions give "email,user_friends". Returns
        // empty if there are none or there is no token.
        return AccessToken.getCurrentAccessToken() != null
                ? String.join(",", AccessToken.getCurrentAccessToken().getDeclinedPermissions())
                : "";
    }

    /**
     * Returns the currently used Graph API version.
     * @return String, value of GraphApiVersion.
     */
    public String getGraphApiVersion() {
        return FacebookSdk.getGraphApiVersion();
    }

    /**
     * Returns a string with the permissions of the current access token, if any.
     * @return String with the permissions, separated by a comma.
     */
    public String getPermissions() {
        return AccessToken.getCurrentAccessToken() != null
                ? String.join(",", AccessToken.getCurrentAccessToken().getPermissions())
                : "";
    }

    /**
     * Returns the id of the user bound to the current access token.
     * @return String, value of current user id.
     */
    public String getUserId() {
        return AccessToken.getCurrentAccessToken() != null
                ? AccessToken.getCurrentAccessToken().getUserId()
                : "";
    }

    /**
     * Prompts the user to invite their friends to play the game.
     * @param activity The current activity instance.
     * @param message The message to be shared with the user's friends.
     * @param title The title of the game request.
     * @param data Additional data attached to the game request.
     * @param inviteFriendsCallback The callback to be called on completion.
     */
    public void inviteFriends(
            Activity activity,
            String message,
            String title,
            String data,
            FacebookInviteFriendsCallback inviteFriendsCallback){
        GameRequestContent content =
                new GameRequestContent.Builder()
                        .setMessage(message)
                        .setTitle(title)
                        .setData(data)
                        .build();
        // GameRequestDialog needs to be created with a reference to the context (activity)
        FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> gameRequestDialog =
                new GameRequestDialog(activity);
        // The activity needs to override onActivityResult and call callbackManager.onActivityResult to pass
        // in the results to this callback
        gameRequestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        // A success without a request id is reported as onError with NULL_RESULT
                        // (0). As a result, onSuccess only ever sees a non-null id.
                        if (result.getRequestId() != null){
                            inviteFriendsCallback.onSuccess(
                                result.getRequestId(),
                                ResultCode.REQUEST_SUCCESS.value);

                        } else {
                            inviteFriendsCallback.onError(
                                    ERROR_NULL_REQUEST_ID,
                                    ResultCode.NULL_RESULT.value);
                        }
                    }

                    public void onCancel() {
                        // This callback has no cancel method, so a cancel arrives as onError with
                        // REQUEST_CANCELLED (3).
                        inviteFriendsCallback.onError(
                                ERROR_REQUEST_CANCELLED,
                                    ResultCode.REQUEST_CANCELLED.value);
                    }

                    public void onError(@NonNull FacebookException error) {
                        // Throwable.getMessage may return null, and it is passed on unchanged.
                        inviteFriendsCallback.onError(
                                error.getMessage(),
                                ResultCode.REQUEST_ERROR.value);
                    }
                });
        // Show the dialog to the user
        gameRequestDialog.show(content);
    }

    /**
     * Returns if the Facebook SDK has been initialized.
     * @return Boolean, is initialized.
     */
    public boolean isInitialized(){
        return FacebookSdk.isInitialized();
    }


    /**
     * This method returns whether or not the user is currently logged in as a boolean.
     * @return Boolean. If there is a token and it is not expired.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out, even though getAccessToken
        // still returns it.
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Logs a purchase event to Facebook Analytics.
     * @param context A context instance.
     * @param purchaseValue The value of the purchase. It is also added to the event parameters
     *                      as the value to sum, together with the currency.
     * @param currencyCode The currency code of the purchase, in ISO code.
     */
    public void logPurchase(Context context, double purchaseValue, String currencyCode){
        Bundle parameters = new Bundle();
        // The currency and value are also put into the parameters bundle under these names,
        // alongside the direct logPurchase arguments.
        parameters.putString("fb_currency", currencyCode);
        parameters.putDouble("_valueToSum", purchaseValue);
        try{
            // Currency.getInstance throws for a null or unknown ISO 4217 code. The catch then logs
            // the failure and the event is not sent, but the caller is not interrupted.
            AppEventsLogger.newLogger(context).logPurchase(
                    BigDecimal.valueOf(purchaseValue),
                    Currency.getInstance(currencyCode),
                    parameters);
        } catch (Exception e){
            Log.e(TAG, "Error logging purchase : " + e.getMessage());
        }
    }

    /**
     * This method prompts a login to Facebook, using the specified read permissions.
     * @param activity The calling activity.
     * @param permissions Array of permissions
     * @param facebookLoginCallback callback to be executed when the login result is received.
     */
    public void loginWithPermission(
            Activity activity,
            final String[] permissions,
            final FacebookLoginCallback facebookLoginCallback) {

        Log.i(TAG, "loginWithPermission called");

        // Must be set before the activity starts, because LoginActivity reads it in onCreate. A
        // second call before the first login completes replaces it.
        FacebookUtils.loginCallback = facebookLoginCallback;

        Intent loginIntent = new Intent(activity, LoginActivity.class);
        // Permissions travel as an ArrayList extra under "permissions", which LoginActivity reads.
        // A null array throws NullPointerException here.
        loginIntent.putStringArrayListExtra("permissions",
                new ArrayList<>(Arrays.asList(permissions)));
        activity.startActivity(loginIntent);
    }

    /**
     * This method logs the user out of Facebook.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * This method refreshes the current access token.
     * @param refreshAccessTokenCallback callback to be executed when the refresh access token result is received.
     */
    public void refreshAccessToken(RefreshAccessTokenCallback refreshAccessTokenCallback){
        // Both outcomes go through onCompletion, and the status code tells them apart: 1 for
        // success, 2 for error.
        AccessToken.refreshCurrentAccessTokenAsync(
                new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        refreshAccessTokenCallback.onCompletion(
                                accessToken.getToken(),
                                "",
                                ResultCode.REQUEST_SUCCESS.value);
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        refreshAccessTokenCallback.onCompletion(
                                "", exception.getMessage(),
                                ResultCode.REQUEST_ERROR.value);
                    }
                });
    }

    /**
     * Sets the data processing options of the SDK. Passing `false` sets the Limited Data Use ("LDU")
     * option, passing `true` sets an empty option instead.
     * @param disableLimitedDataUse Boolean used to disable Limited Data Use.
     */
    public void setDataProcessingOptions(boolean disableLimitedDataUse){
        String[] options = {disableLimitedDataUse ? "" : "LDU"};
        FacebookSdk.setDataProcessingOptions(options);
    }

    /**
     * Prompts the user to share a link.
     * @param activity The current activity instance.
     * @param link The link to be shared with the user's friends.
     * @param facebookShareLinkCallback The callback to be called on completion.
     */
    public void shareLink(
            Activity activity,
            String link,
            FacebookShareLinkCallback facebookShareLinkCallback){

        FacebookDialogBase shareDialog =
                new ShareDialog(activity);

        // A null link throws from Uri.parse. Other strings are not validated here.
        ShareLinkContent shareLinkContent =
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .build();

        // Registered on the same callbackManager as inviteFriends. The host must forward
        // onActivityResult to it for any of these methods to run.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    public void onSuccess(Sharer.Result result) {
                        // A share made without publish permission has no post id; it still
                        // succeeds, with "" as the id.
                        String postId = result.getPostId();
                        facebookShareLinkCallback.onSuccess(
                                postId != null ? postId : "", ResultCode.REQUEST_SUCCESS.value);
                    }

                    public void onCancel() {
                        // Unlike inviteFriends, a cancel has its own method here and carries no
                        // result code.
                        facebookShareLinkCallback.onCancel();
                    }

                    public void onError(@NonNull FacebookException error) {
                        facebookShareLinkCallback.onError(
                                error.getMessage(), ResultCode.REQUEST_ERROR.value);
                    }
                });

        shareDialog.show(shareLinkContent);
    }
}
