// Small working replacement of the Nakama Java client's Session: a token issued by the server.
package com.heroiclabs.nakama;

public interface Session {
    String getAuthToken();

    String getUserId();

    boolean IsExpired();
}
