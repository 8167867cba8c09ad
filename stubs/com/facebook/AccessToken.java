// Stand-in for the Facebook SDK's AccessToken (com.facebook): the current token, set by the
// stand-in's LoginManager and cleared by its logOut. A refresh keeps the token and gives it a new
// last-refresh date; with no current token it fails. No network.
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;
    private final Date lastRefresh;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public AccessToken(String token, String userId, Set<String> permissions,
            Set<String> declinedPermissions, Date expires, Date lastRefresh) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
        this.expires = expires;
        this.lastRefresh = lastRefresh;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Kept only in memory here; the Facebook SDK also caches it so it survives a restart.
        current = accessToken;
    }

    /**
     * Calls back at once on the calling thread; the Facebook SDK calls back after a Graph request.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        current = new AccessToken(current.token, current.userId, current.permissions,
                current.declinedPermissions, current.expires, new Date());
        callback.OnTokenRefreshed(current);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
