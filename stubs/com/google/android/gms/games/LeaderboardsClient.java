// Stand-in for Google Play Games' LeaderboardsClient: keeps each account's best (highest) score on
// each leaderboard (for this process) and opens the stand-in leaderboard screen that lists them.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
	/** Leaderboard id to account id to its best score. */
	private static final Map<String, Map<String, Long>> SCORES = new HashMap<>();

	private final Activity activity;
	private final String accountId;

	LeaderboardsClient(Activity activity, String accountId) {
		this.activity = activity;
		this.accountId = accountId;
	}

	/** The screen lists "account: score" rows, best first. */
	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		List<Map.Entry<String, Long>> entries;
		synchronized (SCORES) {
			entries = new ArrayList<>(scores(leaderboardId).entrySet());
		}
		entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
		String[] rows = new String[entries.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = entries.get(i).getKey() + ": " + entries.get(i).getValue();
		}
		return new Task<>(new Intent(activity, StandInGamesActivity.class)
				.putExtra(StandInGamesActivity.EXTRA_TITLE, "Leaderboard " + leaderboardId)
				.putExtra(StandInGamesActivity.EXTRA_ROWS, rows), null);
	}

	public void submitScore(String leaderboardId, long score) {
		synchronized (SCORES) {
			Map<String, Long> scores = scores(leaderboardId);
			Long best = scores.get(accountId);
			if (best == null || score > best) {
				scores.put(accountId, score);
			}
		}
	}

	private static Map<String, Long> scores(String leaderboardId) {
		Map<String, Long> scores = SCORES.get(leaderboardId);
		if (scores == null) {
			scores = new HashMap<>();
			SCORES.put(leaderboardId, scores);
		}
		return scores;
	}
}
