/*
 * Stand-in for the Google Play services client: a local connection that also holds what the
 * stand-in games service records for this player.
 */
package com.google.android.gms.common.api;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

    private boolean connected;

    // This player's unlocked achievement IDs, and best score by leaderboard ID.
    public final Set<String> unlockedAchievements = new LinkedHashSet<>();
    public final Map<String, Long> bestScores = new LinkedHashMap<>();

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
