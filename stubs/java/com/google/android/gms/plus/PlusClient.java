// Stands in for Google Play services' old PlusClient. There is no Google here: connect()
// connects the account named by the system property rkp.google.account ("email,First,Last")
// and reports onConnected; with none set it reports onConnectionFailed (no resolution).
// Both are posted on the main thread, as the real client answers later.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {

	public static class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks,
				OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/** The kinds of app activity the app would write; nothing is written here. */
		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks, failedListener);
		}
	}

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	/** email, given name, family name of the connected account; null once cleared. */
	private String[] account;

	private PlusClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		handler.post(new Runnable() {
			public void run() {
				account = configuredAccount();
				connected = account != null;
				if (connected) {
					callbacks.onConnected(null);
				} else {
					failedListener.onConnectionFailed(new ConnectionResult());
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public void clearDefaultAccount() {
		account = null;
	}

	public String getAccountName() {
		return connected && account != null ? account[0] : null;
	}

	public Person getCurrentPerson() {
		return connected && account != null ? new Person(account[1], account[2]) : null;
	}

	private static String[] configuredAccount() {
		String[] account = System.getProperty("rkp.google.account", "").split(",", 3);
		if (account.length < 3 || account[0].trim().length() == 0) {
			return null;
		}
		for (int i = 0; i < 3; i++) {
			account[i] = account[i].trim();
		}
		return account;
	}
}
