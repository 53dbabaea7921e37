/*
 * Sends a password-reset request for an email address. A click on forgetpass_ll checks the trimmed
 * text against the platform email pattern, then runs Forgetpassclass with the email and website id
 * "1". The task posts them as JSON in the background and, on the UI thread, shows a toast chosen
 * from the reply's "success" and "message" fields.
 */
package com.valdanix.rkp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdanix.webservices.Webservice;
import com.splunk.mint.Mint;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity {

	private EditText forgetpass_edit;
	private LinearLayout forgetpass_ll;
	private ImageView backButton;
	private Webservice webservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(ForgetPassActivity.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.forgetpassactivity);
		forgetpass_edit = (EditText) findViewById(R.id.forgetpass_edit);
		backButton = (ImageView) findViewById(R.id.backButton);
		forgetpass_ll = (LinearLayout) findViewById(R.id.forgetpass_ll);

		forgetpass_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An address that fails the pattern gets an error toast and no request is sent.
				if (isValidEmail(forgetpass_edit.getText().toString().trim())) {
					if (!forgetpass_edit.getText().toString().trim()
							.equalsIgnoreCase("")) {
						Forgetpassclass asyncSUb = new Forgetpassclass
								(ForgetPassActivity.this);
						asyncSUb.execute(forgetpass_edit.getText().toString()
								.trim(), "1");
					}
				} else {
					Toast.makeText(ForgetPassActivity.this,
							"InValid Email Address.", Toast.LENGTH_LONG).show();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Takes two arguments, the email and the website id; the progress dialog is shown before the
	 * request and dismissed when the reply arrives.
	 */
	private class Forgetpassclass extends AsyncTask<String, String, String> {
		Context ctx;
		private final ProgressDialog progressDialog;
		String response, errorMessage;

		public Forgetpassclass(Context ctx) {
			this.ctx = ctx;
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Validating..");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... arg) {
			String json = "", url = "";
			url = "https://shop.example/api/rest/forgotpassword";
			JSONObject jsonObj;
			jsonObj = new JSONObject();
			try {
				jsonObj.put("email", arg[0]);
				jsonObj.put("website_id", arg[1]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			json = Webservice.getJSONFromUrl(url, jsonObj,
					Webservice.getConsumer(SplashActivity.prefs));
			System.out.println("=====json==" + json);
			return json;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("success");
				if (status.equals("0")) {
					Toast.makeText(ForgetPassActivity.this,
							"Unregister Email ID", Toast.LENGTH_LONG).show();
				} else if(status.equals("null")){
					Toast.makeText(ForgetPassActivity.this,
							"Unregister Email ID", Toast.LENGTH_LONG).show();
				} else{
					Toast.makeText(ForgetPassActivity.this, "" + obj.getString("message"), Toast.LENGTH_LONG)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ForgetPassActivity.this,
						getResources().getString(R.string.error_server_reply), Toast.LENGTH_LONG).show();
			}

		}
	}
}
