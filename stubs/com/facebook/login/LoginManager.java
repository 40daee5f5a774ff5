// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here): no login screen
// opens; the requested permissions are granted to the stand-in's user at once.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Graph;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = new HashSet<>(permissions);
        Set<String> declined = Collections.emptySet();
        Date now = new Date();
        // The token's value is a random string and its expiry is fixed at sixty days, where the
        // SDK takes both from the login answer.
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                Graph.get().optString("app_id"), Graph.get().optJSONObject("me").optString("id"),
                granted, declined, new Date(now.getTime() + TimeUnit.DAYS.toMillis(60)), now);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, granted, declined));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
