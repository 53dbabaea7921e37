// Stands in for the Facebook Android SDK's LoginManager. There is no Facebook here: a login
// signs in the account named by the system property rkp.facebook.account ("email,First,Last")
// and, with none set, is cancelled. The result reaches the app as the real login screen's
// would: posted on the main thread to the activity's onActivityResult, which hands it to its
// CallbackManager, which calls the callback registered on it.
package com.facebook.login;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

	static final int REQUEST_CODE = 4711;

	private static LoginManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		((Registration) callbackManager).callback = callback;
	}

	public void logInWithReadPermissions(final Activity activity,
			final Collection<String> permissions) {
		handler.post(new Runnable() {
			public void run() {
				int resultCode = Activity.RESULT_CANCELED;
				String[] account = account();
				if (account != null) {
					AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID()
							.toString(), account[0], permissions));
					Profile.setCurrentProfile(new Profile(account[0], account[1], account[2]));
					resultCode = Activity.RESULT_OK;
				}
				deliverResult(activity, resultCode);
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	/** email, first and last name of the configured account, or null when none is set. */
	private static String[] account() {
		String value = System.getProperty("rkp.facebook.account", "");
		String[] account = value.split(",", 3);
		if (account.length < 3 || account[0].trim().length() == 0) {
			return null;
		}
		for (int i = 0; i < 3; i++) {
			account[i] = account[i].trim();
		}
		return account;
	}

	private static void deliverResult(Activity activity, int resultCode) {
		try {
			Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
					int.class, int.class, Intent.class);
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(activity, REQUEST_CODE, resultCode, null);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What CallbackManager.Factory.create() makes: holds the callback registered on it. */
	public static class Registration implements CallbackManager {

		private FacebookCallback<LoginResult> callback;

		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode != REQUEST_CODE) {
				return false;
			}
			if (callback != null) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
				} else {
					callback.onCancel();
				}
			}
			return true;
		}
	}
}
