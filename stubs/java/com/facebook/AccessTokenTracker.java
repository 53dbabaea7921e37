// Stands in for the Facebook Android SDK's AccessTokenTracker: told, on the main thread,
// when the current access token changes (sign-in, log-out).
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AccessTokenTracker {

	private static final Set<AccessTokenTracker> trackers = Collections
			.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

	public AccessTokenTracker() {
		trackers.add(this);
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
			AccessToken currentAccessToken);

	static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
