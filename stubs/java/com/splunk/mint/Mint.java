// Stands in for Splunk Mint crash reporting: there is no reporting service here, so nothing starts.
package com.splunk.mint;

import android.content.Context;

public final class Mint {

	private Mint() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
	}
}
