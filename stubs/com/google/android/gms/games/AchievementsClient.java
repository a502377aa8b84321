// Stand-in for Google Play Games' AchievementsClient: keeps the achievements each account has
// unlocked (for this process) and opens the stand-in achievements screen that lists them.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AchievementsClient {
	/** Account id to the ids of the achievements it has unlocked. */
	private static final Map<String, Set<String>> UNLOCKED = new HashMap<>();

	private final Activity activity;
	private final String accountId;

	AchievementsClient(Activity activity, String accountId) {
		this.activity = activity;
		this.accountId = accountId;
	}

	public Task<Intent> getAchievementsIntent() {
		String[] ids;
		synchronized (UNLOCKED) {
			ids = unlocked().toArray(new String[0]);
		}
		return new Task<>(new Intent(activity, StandInAchievementsActivity.class)
				.putExtra(StandInAchievementsActivity.EXTRA_UNLOCKED, ids), null);
	}

	public void unlock(String id) {
		synchronized (UNLOCKED) {
			unlocked().add(id);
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
