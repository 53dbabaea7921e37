/*
 * Shows a splash screen for two seconds while a background task refreshes the stored oauth token
 * and secret, fetches the publication list and saves the id of the store whose code is "default".
 * The shared preferences are held in a static field that both background tasks read and write, so
 * they depend on onCreate having set it first. When the product task finishes and an email is
 * stored, it starts the wishlist task, which then has the fresh tokens and store id. A delayed
 * handler message, posted on each resume, opens MainActivity and closes the splash.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.valdanix.commonsutils.Constants;
import com.valdanix.webservices.Webservice;
import com.splunk.mint.Mint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	private Webservice webservice;
	public static SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_splash);
		webservice = new Webservice();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		new Getproducts(getApplicationContext()).execute();
		Constants.SESSIONID = prefs.getString("sessionid", "");
		Constants.SHOPPINGID = prefs.getString("shoppingcartid", "");

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending message 55, so a destroyed splash never starts MainActivity.
		mhHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each resume posts a full new delay, so pausing at 1.5 s and resuming waits another 2 s.
		mhHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The 55 must match the case in mhHandler.
		mhHandler.sendEmptyMessageDelayed(55, 2000);
	}
	// Opens the main screen once the splash delay has passed
	private Handler mhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 55:
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
				break;
			default:
				break;
			}

		}
	};
	
	
	
	class GetwishList extends AsyncTask<String, String, String> {
		private Context ctx;

		public GetwishList(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String output = "";
			try {
					// Offline, nothing is fetched and an empty string is returned.
					if (webservice.isInternetConnected(ctx)) {
						// params[0] is the email. STORE_ID falls back to "1" when the product task
						// found no default store.
						output = Webservice.callAccessToken("https://bookstore.example/api/rest/wishlist/retrieve/" + params[0] + "/"+ prefs.getString("STORE_ID", "1"),
								Webservice.getConsumer(prefs));
						// The raw response is written out before parsing, so it is kept even if
						// parsing fails.
						Webservice.generateNoteOnSD("wishlists", output);
						webservice.parseWishlistdata(output);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return output;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}
	}	
	
	
	class Getproducts extends AsyncTask<String, String, String> {
		private Context ctx;

		public Getproducts(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String output = "";
			String jsonOutput = "";
			if (webservice.isInternetConnected(ctx)) {
				jsonOutput = webservice.callWebservice("https://bookstore.example/api/rest/getoauthcredentials");
			}
			try {
				// Offline, jsonOutput stays "" and parsing throws, so the stored oauth tokens are
				// kept unchanged.
				JSONObject json = new JSONObject(jsonOutput);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("oauth_token",
						json.getString("access_token"));
				edit.putString("oauth_token_secret",
						json.getString("access_secret"));
				edit.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Connectivity is checked again, so an offline device returns "" without calling the
			// service.
			if (webservice.isInternetConnected(ctx)) {
				try {
					// commit() writes synchronously, so the consumer built here already uses the
					// token just stored.
					output = Webservice.callAccessToken("https://bookstore.example/api/rest/all_publications",
							Webservice.getConsumer(prefs));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return output;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result (offline or failed call) throws here, and the stored STORE_ID is
				// left unchanged.
				JSONArray json = new JSONArray(result);
				for (int i = 0; i < json.length(); i++) {
					JSONObject object = json.getJSONObject(i);
					// Only the first entry whose store_code matches "default", ignoring case, is
					// saved. If none matches, STORE_ID keeps its old value.
					if (object.getString("store_code").equalsIgnoreCase(
							"default")) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("STORE_ID",
								object.getString("store_id"));
						editor.commit();
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The wishlist is fetched only when an email is stored, and only now, with the refreshed
			// oauth tokens and store id.
			if(!prefs.getString("email", "").equalsIgnoreCase("")){
				new GetwishList(getApplicationContext()).execute(prefs.getString("email", ""));
			}

		}

	}
}
