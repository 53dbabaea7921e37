// Stands in for the Facebook Android SDK's GraphRequest: a "me" request answered, on the
// main thread, from the signed-in account (id and e-mail, first/last/full name).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken,
			GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(me(), new GraphResponse());
			}
		});
	}

	/** The fields asked for, of the account the token belongs to; null when it is no longer signed in. */
	private JSONObject me() {
		Profile profile = Profile.getCurrentProfile();
		if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()
				|| profile == null) {
			return null;
		}
		JSONObject me = new JSONObject();
		try {
			me.put("id", accessToken.getUserId());
			for (String field : parameters.getString("fields", "id,name").split(",")) {
				field = field.trim();
				if (field.equals("email")) {
					me.put("email", accessToken.getUserId());
				} else if (field.equals("name")) {
					me.put("name", profile.getName());
				} else if (field.equals("first_name")) {
					me.put("first_name", profile.getFirstName());
				} else if (field.equals("last_name")) {
					me.put("last_name", profile.getLastName());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return me;
	}
}
