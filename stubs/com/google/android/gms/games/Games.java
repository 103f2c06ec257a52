/*
 * Stand-in for Play Games' Games entry point (Google Play services), not rebuilt here: only the
 * calls this project makes, working on the stand-in GoogleApiClient.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();

    public static class Leaderboards {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Only stored here; the real call sends it online.
            client.submittedScores.put(leaderboardId, score);
        }
    }

    public static class Players {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return new Player(client.getPlayerName());
        }
    }

    public static class Player {
        private final String displayName;

        Player(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
