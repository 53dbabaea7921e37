/*
 * Collects a new user's first name, last name, email and password, checks them in a fixed order,
 * and posts them as a JSON sign-up request on a background thread. Validation stops at the first
 * failing field, which gets an inline error; only when every check passes and a connection is
 * found does a progress dialog appear. The worker stores the server's text in the shared msg field
 * and flag, then signals a main-thread Handler that dismisses the dialog and calls registerDialog,
 * which reads them. The activity closes with result code 300 only after a confirmed sign-up is
 * acknowledged.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdanix.webservices.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private ImageView backButton;
	private EditText fname_edt, lname_edt, email_edt, password_edt, confirm_edt;
	private LinearLayout register_ll;
	private Webservice webservice;
	/**
	 * Written by the worker thread before it signals the Handler and read by registerDialog
	 * afterwards, so it always holds the reply of the latest attempt; is_Success below follows the
	 * same hand-off.
	 */
	private String msg="";
	private boolean is_Success=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

		backButton = (ImageView) findViewById(R.id.backButton);
		fname_edt = (EditText) findViewById(R.id.fname_edt);
		lname_edt = (EditText) findViewById(R.id.lname_edt);
		email_edt = (EditText) findViewById(R.id.emailaddress_edt);
		password_edt = (EditText) findViewById(R.id.password_edt);
		confirm_edt = (EditText) findViewById(R.id.confirm_edt);
		register_ll = (LinearLayout) findViewById(R.id.register_ll);

		webservice=new Webservice();
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		register_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks are nested so each field is tested only after all earlier ones pass,
				// and every test uses trimmed text, so a field holding only spaces counts as
				// empty.
				if (!fname_edt.getText().toString().trim()
						.equalsIgnoreCase("")) {
					if (!lname_edt.getText().toString().trim()
							.equalsIgnoreCase("")) {
						if (!email_edt.getText().toString().trim()
								.equalsIgnoreCase("")) {
							if (isValidEmail(email_edt.getText().toString()
									.trim())) {

								if (!password_edt.getText().toString().trim()
										.equalsIgnoreCase("")) {
									
									// Requires more than six characters after trimming, i.e. at
									// least seven: "abcdef" is rejected, "abcdefg" is accepted.
									if (password_edt.getText().toString().trim().length()>6) {
										
									
									if (!confirm_edt.getText().toString().trim()
											.equalsIgnoreCase("")) {
										
										// Unlike the emptiness checks, this comparison is
										// case-sensitive, so "Secret1" and "secret1" count as a
										// mismatch.
										if (password_edt.getText().toString().trim().equals(confirm_edt.getText().toString().trim())) {
											
											 if (webservice.isInternetConnected(RegisterActivity.this)) {
													final ProgressDialog dialog = ProgressDialog
															.show(RegisterActivity.this, "",
																	"Please wait...");
													// Built on the main thread inside the click
													// listener, so handleMessage runs on the UI thread
													// where dismissing the dialog and showing the alert
													// are allowed.
													final Handler handler = new Handler() {

														@Override
														public void handleMessage(Message msg) {
															if (dialog != null) {
																dialog.dismiss();
															}
															registerDialog();
														}
													};
													new Thread() {
														public void run() {
															// The form fields are read here on the worker
															// thread, at the moment the thread runs.
															JSONObject jsonParam = new JSONObject();
															try {
																jsonParam.put("email", email_edt.getText().toString().trim());
																jsonParam.put("firstname",
																		fname_edt.getText().toString().trim());
																jsonParam.put("lastname",
																		lname_edt.getText().toString().trim());
																jsonParam.put("password",
																		password_edt.getText().toString().trim());
																// These three flags are always sent as the fixed
																// string "1".
																jsonParam.put("is_subscribed", "1");
																jsonParam.put("store_id", "1");
																jsonParam.put("is_confirmation", "1");
																
															} catch (JSONException e) {
																e.printStackTrace();
															}

															// A blocking network call, which is why it runs on
															// this worker thread; the consumer is built from the
															// preferences held in SplashActivity.prefs.
															String json = Webservice.getJSONFromUrl(
																	"https://publisher.example/api/rest/signup", jsonParam, Webservice.getConsumer(SplashActivity.prefs));

															try {
																JSONObject jsonObject = new JSONObject(json);
																// The message is read first, so a reply whose
																// success is "0" still shows the server's own text
																// while is_Success stays false.
																msg=jsonObject.getString("message");
																
																// A success value other than "0" counts only if
																// is_confirmation is also "1"; then the confirmation
																// text replaces the message and the flag is set.
																if (!jsonObject.getString("success").equalsIgnoreCase("0")) {
																	
																	if (jsonObject.getString("is_confirmation").equalsIgnoreCase("1")) {
																		msg=jsonObject.getString("confirmation_message");
																		is_Success=true;
																	}
																}
																
																handler.sendEmptyMessage(0);
																
															} catch (JSONException e) {
																e.printStackTrace();
																// Any parse failure, including a missing "message"
																// or "success" key, shows the server-error string;
																// the Handler is still signalled so the progress
																// dialog is dismissed.
																msg = getResources().getString(R.string.error_server_reply);
																handler.sendEmptyMessage(0);
															}

															
														}
														
														 
													}.start();
												} else {
													Toast.makeText(
															RegisterActivity.this,
															getResources().getString(
																	R.string.error_internetconnection),
															Toast.LENGTH_LONG).show();
												}
											 
										}else {
											confirm_edt.setError("password mismatch.");
										}
										
									} else {
										confirm_edt
												.setError(getResources()
														.getString(R.string.confirm_password));
									}
								} else {
									password_edt.setError("Please enter your password minimum 7 charactor");
								}
								} else {
									password_edt.setError("Please enter your password");
								}

							} else {
								email_edt.setError("Please enter your valid email address");
							}
						} else {
							email_edt.setError(getResources().getString(
									R.string.email));
						}
					} else {
						lname_edt.setError(getResources().getString(
								R.string.lname));
					}
				} else {
					fname_edt.setError(getResources()
							.getString(R.string.fname));
				}
			}
		});
	}

	/**
	 * Returns false for null, otherwise requires the whole text to match Android's built-in email
	 * pattern; it is static and touches no activity state.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}
	
	
	/**
	 * Shows msg in a non-cancelable alert so the user must press OK; OK closes it and, only when
	 * is_Success is set, returns result 300 and finishes, otherwise the form stays open for
	 * another attempt.
	 */
	private void registerDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				RegisterActivity.this);

		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (is_Success) {
							setResult(300);
							finish();
						}
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
