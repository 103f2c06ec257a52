/*
 * Stand-in for Play Games' client (Google Play services), a sign-in service that is not rebuilt
 * here: only the calls this project makes. No Play services run, so the client stays signed out
 * unless a test's own call to signIn names a player. submitScore keeps each leaderboard's last
 * score in submittedScores.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public final Map<String, Long> submittedScores = new HashMap<>();
    private String playerName = null;
    private boolean connected = false;

    public static class Builder {
        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /** For tests only: signs a player in under the given name. */
    public void signIn(String displayName) {
        playerName = displayName;
        connected = true;
    }

    public void connect() {
        // Synchronous here; the real client connects asynchronously, reporting through callbacks.
        connected = playerName != null;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getPlayerName() {
        return playerName;
    }
}
