// Small working replacement of the Nakama Java client's DefaultSession: restore reads the user id
// (uid) and the expiry (exp, in seconds) from the claims that the server put in the token.
package com.heroiclabs.nakama;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DefaultSession implements Session {
    private final String authToken;
    private final String userId;
    private final long expireTime;

    private DefaultSession(String authToken, String userId, long expireTime) {
        this.authToken = authToken;
        this.userId = userId;
        this.expireTime = expireTime;
    }

    public static Session restore(String token) throws JSONException {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            throw new JSONException("Not a session token: " + token);
        }
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        return new DefaultSession(token, claims.getString("uid"), claims.getLong("exp"));
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public boolean IsExpired() {
        return System.currentTimeMillis() / 1000 >= expireTime;
    }
}
