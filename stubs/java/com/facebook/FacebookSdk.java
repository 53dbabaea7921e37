// Stands in for the Facebook Android SDK's FacebookSdk: there is no SDK to set up, so these do nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
	}

	public static void setIsDebugEnabled(boolean enabled) {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
