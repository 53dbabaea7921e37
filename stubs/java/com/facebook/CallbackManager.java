// Stands in for the Facebook Android SDK's CallbackManager: an activity passes its
// onActivityResult here, and the login result goes to the callback registered on it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

	/** @return true when the request code was a login's and was handled. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new LoginManager.Registration();
		}
	}
}
