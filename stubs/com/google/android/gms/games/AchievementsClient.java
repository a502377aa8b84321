// Stand-in for Google Play Games' AchievementsClient: keeps the achievements each account has
// unlocked and the steps it has made on incremental ones (for this process), and opens the
// stand-in achievements screen that lists them (a step count as "id: n steps"; the stand-in knows
// no achievement's total, so steps unlock nothing).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AchievementsClient {
	/** Account id to the ids of the achievements it has unlocked. */
	private static final Map<String, Set<String>> UNLOCKED = new HashMap<>();
	/** Account id to achievement id to the steps made. */
	private static final Map<String, Map<String, Integer>> STEPS = new HashMap<>();

	private final Activity activity;
	private final String accountId;

	AchievementsClient(Activity activity, String accountId) {
		this.activity = activity;
		this.accountId = accountId;
	}

	public Task<Intent> getAchievementsIntent() {
		String[] ids;
		synchronized (UNLOCKED) {
			Set<String> rows = new TreeSet<>(unlocked());
			Map<String, Integer> steps = STEPS.get(accountId);
			if (steps != null) {
				for (Map.Entry<String, Integer> e : steps.entrySet()) {
					rows.add(e.getKey() + ": " + e.getValue() + " steps");
				}
			}
			ids = rows.toArray(new String[0]);
		}
		return new Task<>(new Intent(activity, StandInGamesActivity.class)
				.putExtra(StandInGamesActivity.EXTRA_TITLE, ids.length == 0 ? "No achievements" : "Achievements:")
				.putExtra(StandInGamesActivity.EXTRA_ROWS, ids), null);
	}

	public void unlock(String id) {
		synchronized (UNLOCKED) {
			unlocked().add(id);
		}
	}

	public void increment(String id, int numSteps) {
		synchronized (UNLOCKED) {
			Map<String, Integer> steps = STEPS.get(accountId);
			if (steps == null) {
				steps = new TreeMap<>();
				STEPS.put(accountId, steps);
			}
			steps.put(id, steps.getOrDefault(id, 0) + numSteps);
		}
	}

	private Set<String> unlocked() {
		Set<String> ids = UNLOCKED.get(accountId);
		if (ids == null) {
			ids = new TreeSet<>();
			UNLOCKED.put(accountId, ids);
		}
		return ids;
	}
}
