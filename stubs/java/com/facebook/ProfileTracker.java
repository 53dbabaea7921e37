// Stands in for the Facebook Android SDK's ProfileTracker: told, on the main thread,
// when the current profile changes (sign-in, log-out).
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ProfileTracker {

	private static final Set<ProfileTracker> trackers = Collections
			.newSetFromMap(new WeakHashMap<ProfileTracker, Boolean>());

	public ProfileTracker() {
		trackers.add(this);
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	static void notifyChanged(Profile oldProfile, Profile currentProfile) {
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(trackers)) {
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
