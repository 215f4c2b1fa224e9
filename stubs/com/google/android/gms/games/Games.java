/*
 * Stand-in for the Google Play games service: players, achievements and leaderboards are kept in
 * the GoogleApiClient, and the screens' intents carry what is recorded as extras.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public final class Games {

    public static final class Players {
        // Null while not connected; the player's name is the machine's user name.
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player(System.getProperty("user.name")) : null;
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            client.unlockedAchievements.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").putExtra("achievements",
                    client.unlockedAchievements.toArray(new String[0]));
        }
    }

    public static final class Leaderboards {
        // Keeps the highest score for each leaderboard.
        public static void submitScore(GoogleApiClient client, String id, long score) {
            client.bestScores.merge(id, score, Math::max);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
            for (Map.Entry<String, Long> e : client.bestScores.entrySet()) {
                intent.putExtra(e.getKey(), (long) e.getValue());
            }
            return intent;
        }
    }
}
