/*
 * Signs a user in with an email and password, with Facebook or with Google+, and on success opens
 * ShowAllAddressActivity with the user's address list. Each path ends in doLogin. The password
 * click posts the credentials itself, while the Facebook Graph callback and onConnected go through
 * getLibraryData, which calls the social login service on a worker thread. doLogin parses the
 * server's JSON reply, stores user_id and email in SplashActivity.prefs, then on another thread
 * gets a SOAP session id if none is stored and loads the address list. Handlers dismiss the
 * progress dialog, show message, and navigate only once an email is stored; the fields message and
 * address carry results from worker threads to those handlers.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.commonsutils.AddressDetail;
import com.valdanix.commonsutils.Constants;
import com.valdanix.webservices.Webservice;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.splunk.mint.Mint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The activity is its own Play services connection and failure listener, so mPlusClient reports
 * back here; onStart connects it and onStop disconnects it.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	private ImageView backButton;
	private TextView forget_pass_txt, signup_txt;
	private LinearLayout sign_in_ll, googleplus_ll;
	private ImageView facebook_login;
	private ProgressDialog dialog;
	private Webservice webservice;
	
	private EditText email_edt, pass_edt;
	private CallbackManager callbackManager;

	private PlusClient mPlusClient;
	
	/**
	 * Passed to startResolutionForResult and checked in onActivityResult, so a successful
	 * resolution can be told apart from other results and followed by a reconnect.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	/**
	 * Last failure saved by onConnectionFailed; the Google+ click resolves it instead of
	 * reconnecting blindly, and it is cleared after a successful resolution.
	 */
	private ConnectionResult mConnectionResult;

	/**
	 * Set by worker threads just before they send a handler message; the handler shows it in a
	 * toast.
	 */
	private String message = "", json = "";
	
	/**
	 * Replaced by doLogin's worker thread and passed on as the "alladdress" extra when navigating.
	 */
	protected ArrayList<AddressDetail> address = new ArrayList<AddressDetail>();
	/**
	 * onStart connects on every start, so this flag keeps onConnected and onConnectionFailed from
	 * acting unless the user tapped the Google+ row; getLibraryData's handler and result code 300
	 * clear it.
	 */
	private boolean googleplus_clicked = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(LoginActivity.this, "YOUR_MINT_API_KEY");
		// Building the client does not connect it; the connection starts in onStart.
		mPlusClient = new PlusClient.Builder(this, this, this)
				.setActions("http://schemas.google.com/AddActivity",
						"http://schemas.google.com/BuyActivity").build();
		setContentView(R.layout.loginactivity);
		backButton = (ImageView) findViewById(R.id.backButton);
		sign_in_ll=(LinearLayout)findViewById(R.id.google_img);
		email_edt=(EditText)findViewById(R.id.email_edt);
		pass_edt=(EditText)findViewById(R.id.pass_edt);
		googleplus_ll=(LinearLayout)findViewById(R.id.googleplus_ll);
		facebook_login=(ImageView)findViewById(R.id.facebook_img);
		forget_pass_txt=(TextView)findViewById(R.id.forget_pass_txt);
		signup_txt=(TextView)findViewById(R.id.signup_txt);
		webservice = new Webservice();
		// Only logs the signing key hashes; it has no effect on the login flows.
		fbInit();
		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookSdk.setIsDebugEnabled(true);
		// onActivityResult forwards every result to this manager; without that forwarding the
		// callback below is never called.
		callbackManager=CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Login alone gives only a token, so a Graph "me" request fetches the
						// profile fields asked for below, and its reply starts getLibraryData with
						// the "facebook" login type.
						GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), 
								      new GraphRequest.GraphJSONObjectCallback() {
								      @Override
								      public void onCompleted(JSONObject object, GraphResponse response) {
								   // A null object means the Graph request failed, so no login is
								   // attempted.
								   if (object == null) {
									   Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_server_reply), Toast.LENGTH_LONG).show();
									   return;
								   }
								   FacebookSdk.setIsDebugEnabled(true);
								   FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
								   // The profile may not be loaded yet right after login: the names then come from this reply.
								   Profile profile = Profile.getCurrentProfile();
								   
								   String fname = profile != null ? profile.getFirstName() : object.optString("first_name");
								   String lname = profile != null ? profile.getLastName() : object.optString("last_name");

								   String email=object.optString("email");
								    System.out.println("===email=="+email);
								   
								   // SplashActivity.prefs must not be null here; loginToFacebook
								   // sets a fallback before starting the login.
								   SharedPreferences.Editor editor= SplashActivity.prefs.edit();
								 	 editor.putString("accesstoken", AccessToken.getCurrentAccessToken().toString());
								     editor.commit();
									getLibraryData(email,fname, lname, "facebook");
									
								      }
								     });
									 // The fields must be set before executeAsync, or the reply
									 // would lack email and the name parts used above.
									 Bundle parameters = new Bundle();
									 parameters.putString("fields", "name,email,gender, birthday,first_name,last_name");
									 request.setParameters(parameters);
									 request.executeAsync();
					}

					@Override
					public void onCancel() {
						System.out.println("====cancel==");
					}

					@Override 
					public void onError(FacebookException error) {
						System.out.println("error==="+error);
						  // After an authorization error with a token still present, logging out
						  // makes the next attempt start from a fresh login.
						  if (error instanceof FacebookAuthorizationException) {
						        if (AccessToken.getCurrentAccessToken() != null) {
						            LoginManager.getInstance().logOut();
						        }
						    }
					}
				});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		signup_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		googleplus_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before connecting, because the connection callback arrives later and checks
				// this flag.
				googleplus_clicked = true;
				if (!mPlusClient.isConnected()) {
					// Resolve a previous connection failure if there is one,
					// otherwise just connect.
					if (mConnectionResult == null) {
						mPlusClient.connect();
					} else {
						try {
							mConnectionResult.startResolutionForResult(
									LoginActivity.this,
									REQUEST_CODE_RESOLVE_ERR);
						} catch (IntentSender.SendIntentException e) {
							// Try connecting again.
							mConnectionResult = null;
							mPlusClient.connect();
						}
					}
				} else {
					// connect() does nothing on a connected client, so onConnected would not come again.
					onConnected(null);
				}
			}
		});
		
		forget_pass_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,ForgetPassActivity.class);
				startActivity(intent);
			}
		});
		
		sign_in_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked in order: the trimmed email must match Patterns.EMAIL_ADDRESS, then the
				// trimmed password must be non-empty; either failure only shows a toast and sends
				// nothing.
				if(isValidEmail(email_edt.getText().toString().trim())){
					if(!pass_edt.getText().toString().trim().equalsIgnoreCase("")){
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (webservice.isInternetConnected(LoginActivity.this)) {
							dialog = ProgressDialog.show(LoginActivity.this, "",
									"Login...");
							// Created on the main thread so the worker thread can hand results
							// back; what 1 means the address fetch failed and shows the
							// session-expired dialog, while 0 shows message and navigates only if
							// doLogin stored an email.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (dialog != null) {
										dialog.dismiss();
									}
									if(msg.what==1){
										sessionExpiredDialog();
									}else{
										Toast toast = Toast.makeText(LoginActivity.this,message, Toast.LENGTH_LONG);
										toast.show();
										if(!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")){
											LoginActivity.this.finish();
											Intent intent = new Intent(LoginActivity.this,ShowAllAddressActivity.class);
											intent.putParcelableArrayListExtra("alladdress", address);
											intent.putExtra("isDownloadable",getIntent().getBooleanExtra("isDownloadable",false));
											startActivity(intent);
											
										}
									}
								}
							};
							new Thread() {
								public void run() {
									try {
										// Posts the trimmed email and password as JSON; a reply of
										// exactly "false", in any case, means the credentials were
										// rejected. doLogin is called from this worker thread, so
										// its parsing runs off the main thread.
										json = Webservice.postAccessToken("https://api.example/api/rest/getlogin/web", new JSONObject().put("email", email_edt.getText().toString().trim()).put("password", pass_edt.getText().toString().trim()),
												Webservice.getConsumer(SplashActivity.prefs));
										if(!json.equalsIgnoreCase("false")){
											doLogin(email_edt.getText().toString().trim(), json, handler);
										}else{
											message = "Incorrect email or password";
											handler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(0);
										e.printStackTrace();
									}
								}
							}.start();

						} else {
							Toast toast = Toast.makeText(
									LoginActivity.this,
									getResources().getString(R.string.error_internetconnection),						
									Toast.LENGTH_LONG);
							toast.show();
						} 
					}else{
						Toast toast = Toast.makeText(LoginActivity.this,"Please Enter your Password.", Toast.LENGTH_LONG);
						toast.show();
					}
				}else{
					Toast toast = Toast.makeText(LoginActivity.this,"Please Enter your Email Address.", Toast.LENGTH_LONG);
					toast.show();
				}
				
				
			}
		});
		
		facebook_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webservice.isInternetConnected(LoginActivity.this)) {
					loginToFacebook();
					
				} else {
					Toast toast = Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.error_internetconnection),
							Toast.LENGTH_LONG);
					toast.show();
				}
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
	 * Computes a SHA-1 digest of each signing certificate of the named package and logs it in
	 * Base64; a missing package or algorithm is caught and ignored, so nothing is logged.
	 */
	private void fbInit() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.valdanix.rkpnew",PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",Base64.encodeToString(md.digest(),Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

	}

	
	private void getLibraryData(final String email, final String fname, final String lname, final String loginWith){
		final ProgressDialog dialog = ProgressDialog.show(
				this, "", "Loading...");

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (dialog != null) {
					dialog.dismiss();
				}
				// Cleared on every outcome so that a later onStart reconnect does not start
				// another social login.
				googleplus_clicked = false;
				if(msg.what==1){
					sessionExpiredDialog();
				}else{
					
					Toast toast = Toast.makeText(LoginActivity.this,message, Toast.LENGTH_LONG);
					toast.show();
					if(!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")){
						LoginActivity.this.finish();
						Intent intent = new Intent(LoginActivity.this,ShowAllAddressActivity.class);
						intent.putParcelableArrayListExtra("alladdress", address);
						intent.putExtra("isDownloadable",getIntent().getBooleanExtra("isDownloadable",false));
						startActivity(intent);
						
					}
				}
			}
		};

		new Thread() {
			public void run() {
				if (webservice.isInternetConnected(LoginActivity.this)) {
					
					String methodName = "/" + email+ "/" + fname + "/" + lname + "/" + loginWith;
					try{
					String json = Webservice.callLoginSocial(methodName,
							Webservice.getConsumer(SplashActivity.prefs));
						if(!json.equalsIgnoreCase("false")){
							doLogin(email, json,handler);
						}else{
							message = "Incorrect email or password";
							handler.sendEmptyMessage(0);
						}
					}catch(Exception e){
						// A failed call shows the generic server error rather than the credentials
						// message.
						Log.e("", "Error executing request", e);
						message = getResources().getString(R.string.error_server_reply);
						handler.sendEmptyMessage(0);
					}

				} else {
					message = getResources().getString(R.string.error_internetconnection);
					handler.sendEmptyMessage(0);
				}
				
			}
		}.start();
	}
	
	/**
	 * Runs on the caller's worker thread and reports through the given handler. The reply must
	 * hold a "message" key, or JSONException gives the server error text; login counts as
	 * successful only when that message starts with "login successful" in any case. Only then are
	 * user_id and email stored, and the stored email is what lets the handlers navigate.
	 */
	private void doLogin(final String email, final String jsonOutput, final Handler handler) {
		System.out.println("=======json=="+jsonOutput);
		
		try {
			JSONObject jsonObject=new JSONObject(jsonOutput);
			
			message= jsonObject.getString("message");
			if(!jsonOutput.equalsIgnoreCase("false") && message.toLowerCase().startsWith("login successful")){
				SharedPreferences.Editor editor=SplashActivity.prefs.edit();
				editor.putString("user_id", jsonObject.getString("user_id"));
				editor.putString("email", email);
				editor.commit();
				// A further thread does the SOAP calls, so the handler is not messaged until the
				// address list has been fetched.
				new Thread() {
					public void run() {
						try {
							// A stored session id is reused; only when none is stored does it log
							// in to the SOAP service and save the new id in both
							// Constants.SESSIONID and prefs.
							if(SplashActivity.prefs.getString("sessionid", "").equalsIgnoreCase("")){
								SoapObject opration = new SoapObject("urn:Magento", "login");
								opration.addProperty("username", "androidapp");
								opration.addProperty("apiKey", "YOUR_API_KEY");
								Constants.SESSIONID = (String) webservice.CartCallService(opration);

								SharedPreferences.Editor editor= SplashActivity.prefs.edit();
								editor.putString("sessionid",Constants.SESSIONID);
								editor.commit(); 
							}
							
							SoapObject soapprocess = new SoapObject("urn:Magento","customerAddressList");
							soapprocess.addProperty("sessionId", Constants.SESSIONID);
							// customerId is the user_id stored just above.
							soapprocess.addProperty("customerId", SplashActivity.prefs.getString("user_id", ""));
							Object responce = webservice.CartCallService(soapprocess);
							
							// A null reply or any exception sends 1, which shows the
							// session-expired dialog; its OK button clears the stored session id,
							// so the next attempt logs in to the SOAP service again.
							if(responce!=null){
								address = webservice.getAddress(responce);
								handler.sendEmptyMessage(0);
							}else{
								handler.sendEmptyMessage(1);
							}
							} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				}.start();
				
			}else{
				// Valid JSON whose message is not a success shows this fixed text instead of the
				// server's message.
				message = "Incorrect email or password";
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			message = getResources().getString(R.string.error_server_reply);
			handler.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press OK, which clears shoppingcartid and
	 * sessionid before closing it.
	 */
	private void sessionExpiredDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				LoginActivity.this);
		alertDialogBuilder.setMessage(
				getResources().getString(R.string.session_expired))
				.setCancelable(false)
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								SharedPreferences.Editor editor = SplashActivity.prefs.edit();
								editor.putString("shoppingcartid","");
								editor.putString("sessionid","");
								editor.commit();
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * The Graph callback writes to SplashActivity.prefs, so a null value is replaced with this
	 * activity's private preferences first. The result returns through onActivityResult into
	 * callbackManager.
	 */
	public void loginToFacebook(){
		if(SplashActivity.prefs == null){
			SplashActivity.prefs = LoginActivity.this.getPreferences(Context.MODE_PRIVATE);
		}
		LoginManager.getInstance()
				.logInWithReadPermissions(
						LoginActivity.this,
						Arrays.asList(
								"public_profile",
								"email")
						);
	}

	
	/**
	 * The three checks below are independent and all run: result code 300 navigates if an email is
	 * stored, a successful resolution reconnects the Plus client, and every result goes to the
	 * Facebook callbackManager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		if(resultCode == 300){
			googleplus_clicked=false;
			if(!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")){
				LoginActivity.this.finish();
				Intent intent = new Intent(LoginActivity.this,ShowAllAddressActivity.class);
				intent.putParcelableArrayListExtra("alladdress", address);
				intent.putExtra("isDownloadable",getIntent().getBooleanExtra("isDownloadable",false));
				startActivity(intent);
				
			}
		}
		// Clearing the saved failure first makes the next Google+ click connect rather than
		// resolve the old failure again.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR
					&& resultCode == RESULT_OK) {
				mConnectionResult = null;
				mPlusClient.connect();
		
		}
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPlusClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}

	/**
	 * The result is always saved, but the resolution screen opens only when the user tapped
	 * Google+ and the failure has a resolution; if it cannot be launched, connecting is retried.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if ((googleplus_clicked) && (result.hasResolution())) {
			try {
				result.startResolutionForResult(this,LoginActivity.REQUEST_CODE_RESOLVE_ERR);

			} catch (IntentSender.SendIntentException e) {
				mPlusClient.connect();
			}
		}
		mConnectionResult = result;
	}

	/**
	 * Acts only after a Google+ tap; the click handler also calls this with null when the client
	 * is already connected, and the bundle is never read.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		if(googleplus_clicked){
			String accountName = mPlusClient.getAccountName();
			Toast.makeText(this,
					accountName + " is connected.",
					Toast.LENGTH_LONG).show();

			Person person = mPlusClient.getCurrentPerson();
			// The email is stored by doLogin once the server accepts the account.
			SharedPreferences.Editor editor= SplashActivity.prefs.edit();
			editor.putString("loginwith", "googleplus");
			editor.commit();
			try{
				// The name parts come from the person's JSON form under name.givenName and
				// name.familyName; a missing key throws JSONException, which is only printed, so
				// no login starts.
				JSONObject jsonObject = new JSONObject(person.toString());		    
			    JSONObject nameObject = jsonObject.getJSONObject("name");

			    String fname = nameObject.getString("givenName");
			    String lname = nameObject.getString("familyName");
				// The account name is passed where the other paths pass the email.
				getLibraryData(accountName,fname, lname, "google+");
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		

	}

	@Override
	public void onDisconnected() {
	}

	
	
}
