/*
 * Shows the signed-in user's purchased book library, or an account panel for signing in when no
 * email is stored in the shared preferences. Email and password, Facebook and Google+ sign-in all
 * lead to doLogin, which stores user_id and email and then signals a Handler that switches to the
 * library view and loads it. The list is first filled from a cached JSON file on external storage,
 * then GetLibraryBook fetches it again from the server and refreshes the adapter over the shared
 * category list. A book is downloaded only after a server check, then stored encrypted; reading it
 * decrypts a temporary copy that onActivityResult deletes when the viewer returns.
 */
package com.valdanix.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.valdanix.commonsutils.AESFileEncryption;
import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.epub3reader.MainActivity;
import com.valdanix.rkp.R;
import com.valdanix.rkp.RegisterActivity;
import com.valdanix.rkp.SplashActivity;
import com.valdanix.webservices.Webservice;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.rkp.imageloader.ImageLoader;
import com.splunk.mint.Mint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The activity is also the connection callback and failure listener for its own PlusClient, so
 * onConnected and onConnectionFailed below receive the outcome of the Google+ button.
 */
@SuppressLint("SdCardPath")
public class MyLibraryActivity extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private ListView libraryList;
	private MyLibraryAdapter adapter;
	private Webservice webservice;
	/**
	 * Backs MyLibraryAdapter; every load replaces the whole list with a fresh parse result instead
	 * of editing it, and the adapter reads this field on each call, so notifyDataSetChanged after
	 * a reassignment is enough to show the new books.
	 */
	private ArrayList<Products_Details> category = new ArrayList<Products_Details>();
	private LayoutInflater mInflater;
	private ProgressDialog dialog;
	private ImageLoader imageLoader;
	/**
	 * Request code for a Google Play services resolution; onActivityResult reconnects the
	 * PlusClient only when this code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private PlusClient mPlusClient;
	/**
	 * Last failed connection result, kept so a later click on the Google+ button can start its
	 * resolution; null means the button simply calls connect.
	 */
	private ConnectionResult mConnectionResult;
	private LinearLayout account_ll, googleplus_ll, retrive_pass_ll,forgetpass_ll;
	private TextView Title;
	private ImageView backButton;
	/**
	 * True while the password retrieval panel is open; onBackPressed then closes the panel instead
	 * of switching tabs.
	 */
	private boolean isopen = false;
	/**
	 * Toast text written by background login threads before they signal a handler, so it must be
	 * set before sendEmptyMessage for the right text to show.
	 */
	private String message = "";
	/**
	 * Raw reply of the email login call; the text "false" means rejected, and the login handler
	 * keeps the account panel in that case.
	 */
	private String firstName = "", lastName = "", json = "";
	private LinearLayout sign_in_ll;
	private EditText email_edt, pass_edt;
	private LoginManager loginManager;
	private ImageView facebook_login;
	private AccessTokenTracker accessTokenTracker;
	private CallbackManager callbackManager;
	private ProfileTracker profileTracker;
	private TextView signup_txt, nodatafound;
	private TextView forget_pass_txt;
	private EditText forgetpass_edit;
	private String FILENAME = "AndroidSSO_data";
	/**
	 * Set only by the Google+ button; the connection callbacks act only while it is true, and
	 * getLibraryData's handler clears it once the social login round trip ends.
	 */
	private boolean googleplus_clicked = false;
	/**
	 * Path of the decrypted copy opened most recently; onActivityResult uses it for request code
	 * 2000 to remove that copy, or the renamed EPUB, after reading.
	 */
	File decodedfile;
	/**
	 * Written by the download check thread and read by its handler on the main thread; "1" lets
	 * the download go ahead.
	 */
	String success  ="";
	String msg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Mint session starts first so that failures during the rest of setup are reported.
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		// The client is only built here; nothing connects until the Google+ button is pressed.
		mPlusClient = new PlusClient.Builder(this, this, this).setActions(
				"http://schemas.google.com/AddActivity",
				"http://schemas.google.com/BuyActivity").build();

		setContentView(R.layout.mylibrary_activity);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		libraryList = (ListView) this.findViewById(R.id.library_listview);
		account_ll = (LinearLayout) findViewById(R.id.account_ll);
		googleplus_ll = (LinearLayout) findViewById(R.id.googleplus_ll);
		Title = (TextView) findViewById(R.id.activity_main_content_title);
		backButton = (ImageView) findViewById(R.id.backButton);
		sign_in_ll = (LinearLayout) findViewById(R.id.google_img);
		email_edt = (EditText) findViewById(R.id.email_edt);
		pass_edt = (EditText) findViewById(R.id.pass_edt);
		nodatafound = (TextView) findViewById(R.id.nodatafound);
		forgetpass_edit = (EditText) findViewById(R.id.forgetpass_edit);
		signup_txt = (TextView) findViewById(R.id.signup_txt);

		// The Facebook SDK has to be initialised before the CallbackManager is created and the
		// login callback registered; login results reach this callback only because
		// onActivityResult forwards them to callbackManager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookSdk.setIsDebugEnabled(true);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						// A successful login alone gives no profile data, so a Graph "me" request
						// with the new token fetches it, and onCompleted continues the sign-in.
						GraphRequest request = GraphRequest
								.newMeRequest(
										loginResult.getAccessToken(),
										new GraphRequest.GraphJSONObjectCallback() {
											@Override
											public void onCompleted(JSONObject object,
													GraphResponse response) {
												// A null object means the Graph request failed, so
												// the user sees the server error and no login is
												// attempted.
												if (object == null) {
													Toast.makeText(MyLibraryActivity.this, getResources().getString(R.string.error_server_reply), Toast.LENGTH_LONG).show();
													return;
												}
												FacebookSdk.setIsDebugEnabled(true);
												FacebookSdk
														.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

												System.out
														.println("AccessToken.getCurrentAccessToken() received");
												Profile profile = Profile
														.getCurrentProfile();
												// Names come from the cached Profile when there is
												// one, otherwise from the Graph reply; optString
												// gives "" for a missing field rather than throwing.
												String fname = profile != null ? profile
														.getFirstName() : object
														.optString("first_name");
												String lname = profile != null ? profile
														.getLastName() : object
														.optString("last_name");
												String email = object
														.optString("email");
												System.out.println("===email=="
														+ email);

												// The current token is saved to shared preferences
												// before the server login, and the login type
												// "facebook" tells the server which provider the
												// names came from.
												SharedPreferences.Editor editor = SplashActivity.prefs.edit();
												editor.putString("accesstoken",
														AccessToken
																.getCurrentAccessToken()
																.toString());
												editor.commit();
												getLibraryData(email, fname,
														lname, "facebook");

											}
										});
						// Only the fields listed here are returned; email is read from them
						// because the login flow asked for the email permission.
						Bundle parameters = new Bundle();
						parameters
								.putString("fields", "name,email,gender, birthday,first_name,last_name");
						request.setParameters(parameters);
						request.executeAsync();

					}

					@Override
					public void onCancel() {
						System.out.println("====cancel==");
					}

					@Override
					public void onError(FacebookException error) {
						System.out.println("error===" + error);
						// An authorization error while a token is still held logs the user out, so
						// the next attempt starts without the old token.
						if ((error instanceof FacebookAuthorizationException)) {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
								
							}
						}
					}
				});
		// Only logs key hashes; the login setup does not depend on it.
		fbInit();
		facebook_login = (ImageView) findViewById(R.id.facebook_img);
		retrive_pass_ll = (LinearLayout) findViewById(R.id.retrive_pass_ll);
		forget_pass_txt = (TextView) findViewById(R.id.forget_pass_txt);
		forgetpass_ll = (LinearLayout) findViewById(R.id.forgetpass_ll);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		webservice = new Webservice();
		imageLoader = new ImageLoader(this);
		adapter = new MyLibraryAdapter();

		libraryList.setAdapter(adapter);

		// Token changes are not acted on; the tracker exists so onDestroy can stop it.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
			}
		};

		System.out.println("=====eeee=="
				+ SplashActivity.prefs.getString("email", ""));
		// A stored email is what marks the user as signed in; without it the account panel is
		// shown instead of the library.
		if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
			File libraryFile = new File(
					Environment.getExternalStorageDirectory(),
					"/ReaderShelf/librarybook");
			// With a cache file present the cached list is shown first and the server refresh runs
			// afterwards, so the library appears even before the network reply or without a
			// network.
			if (libraryFile.exists()) {
				dialog = ProgressDialog.show(MyLibraryActivity.this, "",
						"Loading...");
				// Runs on the main thread after the worker has parsed the cache; it shows the
				// no-data text for an empty list, redraws the rows, and only then starts the
				// server refresh.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						if (dialog != null)
							dialog.dismiss();
						if(category.size() == 0) {
							nodatafound.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						new GetLibraryBook(MyLibraryActivity.this).execute();
					}
				};
				// The worker maps the whole cache file read-only and decodes it with the default
				// charset; if reading fails, jsonOutput stays "" and that empty text is still
				// passed to the parser.
				new Thread() {
					@Override
					public void run() {
						String jsonOutput = "";
						try {
							File libraryFile = new File(Environment
									.getExternalStorageDirectory(),
									"/ReaderShelf/librarybook");
							@SuppressWarnings("resource")

							FileInputStream stream = new FileInputStream(
									libraryFile);
							try {
								FileChannel fc = stream.getChannel();
								MappedByteBuffer bb = fc.map(
										FileChannel.MapMode.READ_ONLY, 0,
										fc.size());
								jsonOutput = Charset.defaultCharset()
										.decode(bb).toString();
							} finally {
								stream.close();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						category = webservice
								.parseLibraryBooksdata(jsonOutput);
						handler.sendEmptyMessage(0);
					}
				}.start();
			} else {
				// Without a cache there is nothing to show yet, so the server fetch runs straight
				// away and GetLibraryBook shows its own progress dialog for this case.
				new GetLibraryBook(MyLibraryActivity.this).execute();
			}

		} else {
			// Not signed in: the list is hidden and the account panel with the sign-in options
			// takes its place.
			libraryList.setVisibility(View.GONE);
			account_ll.setVisibility(View.VISIBLE);
			Title.setText("Account");
		}

		// Opening the retrieval panel sets isopen so that the back key closes the panel again.
		forget_pass_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isopen = true;
				Title.setText("Retrive Password");
				retrive_pass_ll.setVisibility(View.VISIBLE);
				
			}
		});
		signup_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MyLibraryActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		// Marks the click first, because the connection callbacks ignore results that do not
		// follow a click. With no saved failure it connects; with one it starts that failure's
		// resolution, whose outcome returns through onActivityResult, and if the resolution cannot
		// be sent it forgets the failure and connects again.
		googleplus_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				googleplus_clicked = true;
				if (!mPlusClient.isConnected()) {
					if (mConnectionResult == null) {
						mPlusClient.connect();
					} else {
						try {
							mConnectionResult.startResolutionForResult(
									MyLibraryActivity.this,
									REQUEST_CODE_RESOLVE_ERR);
						} catch (IntentSender.SendIntentException e) {
							// Try connecting again.
							mConnectionResult = null;
							mPlusClient.connect();
						}
					}
				} else {
					mPlusClient.connect();
				}
			}
		});

		// The email must match the platform email pattern; the task receives the trimmed email and
		// "1" as the website id.
		forgetpass_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isValidEmail(forgetpass_edit.getText().toString().trim())) {
					if (!forgetpass_edit.getText().toString().trim()
							.equalsIgnoreCase("")) {
						new Forgetpassclass(MyLibraryActivity.this).execute(
								forgetpass_edit.getText().toString().trim(), "1");
					}
				}else{
					Toast.makeText(MyLibraryActivity.this,
							"InValid Email Address.", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		// The arrow only clears isopen and hides itself; unlike onBackPressed it leaves the
		// retrieval panel and title as they are.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isopen) {
					isopen = false;
					backButton.setVisibility(View.GONE);
				}
			}
		});
		// Checks run in order: email pattern, non-empty password, then connectivity, and each
		// failed check shows its own toast without contacting the server.
		sign_in_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isValidEmail(email_edt.getText().toString().trim())) {
					if (!pass_edt.getText().toString().trim()
							.equalsIgnoreCase("")) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (webservice
								.isInternetConnected(MyLibraryActivity.this)) {
							dialog = ProgressDialog.show(MyLibraryActivity.this, "",
									"Login...");
							// Handles the end of an email login: unless the reply was "false" it
							// switches to the library and loads it exactly as onCreate does, and
							// in every case it then shows message, which holds either the server's
							// reply or the failure text.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (dialog != null)
										dialog.dismiss();
									if (!json.equalsIgnoreCase("false")) {
										Title.setText("Library");
										libraryList.setVisibility(View.VISIBLE);
										account_ll.setVisibility(View.GONE);
										// The static preferences are reassigned to the default
										// preferences before the email check, so that check reads
										// from the default preference file.
										SplashActivity.prefs = PreferenceManager
												.getDefaultSharedPreferences(MyLibraryActivity.this);
										if (!SplashActivity.prefs.getString("email", "")
												.equalsIgnoreCase("")) {

											File libraryFile = new File(
													Environment
															.getExternalStorageDirectory(),
													"/ReaderShelf/librarybook");
											if (libraryFile.exists()) {
												dialog = ProgressDialog.show(
														MyLibraryActivity.this,
														"", "Loading...");
												final Handler handler = new Handler() {
													@Override
													public void handleMessage(
															Message msg) {

														if (dialog != null)
															dialog.dismiss();
														if(category.size() == 0) {
															nodatafound.setVisibility(View.VISIBLE);
														}
														adapter.notifyDataSetChanged();
														new GetLibraryBook(
																MyLibraryActivity.this)
																.execute();
													}
												};
												new Thread() {
													@Override
													public void run() {
														String jsonOutput = "";
														try {
															File libraryFile = new File(
																	Environment
																			.getExternalStorageDirectory(),
																	"/ReaderShelf/librarybook");
															@SuppressWarnings("resource")

															FileInputStream stream = new FileInputStream(
																	libraryFile);
															try {
																FileChannel fc = stream
																		.getChannel();
																MappedByteBuffer bb = fc
																		.map(FileChannel.MapMode.READ_ONLY,
																				0,
																				fc.size());
																jsonOutput = Charset
																		.defaultCharset()
																		.decode(bb)
																		.toString();
															} finally {
																stream.close();
															}

														} catch (Exception ex) {
															ex.printStackTrace();
														}
														category = webservice
																.parseLibraryBooksdata(jsonOutput);
														handler.sendEmptyMessage(0);
													}
												}.start();
											} else {
												new GetLibraryBook(
														MyLibraryActivity.this)
														.execute();
											}

										}
									}
									Toast.makeText(MyLibraryActivity.this, message,
											Toast.LENGTH_LONG).show();

								}
							};

							// The credentials go out as a JSON body with a consumer built from the
							// stored preferences. A "false" reply sets the failure text here; any
							// other reply goes to doLogin, which parses it and signals the same
							// handler. An exception forces json to "false" so the handler keeps
							// the account panel and shows the connectivity error.
							new Thread() {
								@Override
								public void run() {
									try {
										json = Webservice
												.postAccessToken(
														"https://publisher.example/api/rest/getlogin/web",
														new JSONObject().put("email", email_edt
																		.getText()
																		.toString()
																		.trim())
																.put("password", pass_edt
																		.getText()
																		.toString()
																		.trim()),
														Webservice
																.getConsumer(SplashActivity.prefs));
										if (!json.equalsIgnoreCase("false")) {
											doLogin(email_edt.getText().toString()
													.trim(), json, handler);
										} else {
											message = "Incorrect email or password";
											handler.sendEmptyMessage(0);
										}

									} catch (Exception e) {

										e.printStackTrace();
										json = "false";
										message = getResources().getString(
												R.string.error_internetconnection);
										handler.sendEmptyMessage(0);
									}
								}
							}.start();
						} else {
							Toast.makeText(
									MyLibraryActivity.this,
									MyLibraryActivity.this
											.getResources()
											.getString(
													R.string.error_internetconnection),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(MyLibraryActivity.this,
								"Please Enter your Password.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MyLibraryActivity.this,
							"Please Enter your Email Address.", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Connectivity is checked before the Facebook login screen is opened, so the offline case
		// only shows a toast.
		facebook_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webservice.isInternetConnected(MyLibraryActivity.this)) {
					loginToFacebook();
				} else {

					Toast.makeText(
							MyLibraryActivity.this,
							MyLibraryActivity.this
									.getResources().getString(
											R.string.error_internetconnection),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Shared handler for a finished social login, signalled from getLibraryData and from
		// onActivityResult with result code 300. It shows and loads the library like the other
		// paths but does not check for an empty list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Title.setText("Library");
				libraryList.setVisibility(View.VISIBLE);
				account_ll.setVisibility(View.GONE);
				SplashActivity.prefs = PreferenceManager
						.getDefaultSharedPreferences(MyLibraryActivity.this);
				if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {

					File libraryFile = new File(
							Environment
									.getExternalStorageDirectory(),
							"/ReaderShelf/librarybook");
					if (libraryFile.exists()) {
						dialog = ProgressDialog.show(
								MyLibraryActivity.this, "",
								"Loading...");
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {

								if (dialog != null)
									dialog.dismiss();

								adapter.notifyDataSetChanged();
								new GetLibraryBook(
										MyLibraryActivity.this)
										.execute();
							}
						};
						new Thread() {
							@Override
							public void run() {
								String jsonOutput = "";
								try {
									File libraryFile = new File(
											Environment
													.getExternalStorageDirectory(),
											"/ReaderShelf/librarybook");
									@SuppressWarnings("resource")

									FileInputStream stream = new FileInputStream(
											libraryFile);
									try {
										FileChannel fc = stream
												.getChannel();
										MappedByteBuffer bb = fc
												.map(FileChannel.MapMode.READ_ONLY,
														0,
														fc.size());
										jsonOutput = Charset
												.defaultCharset()
												.decode(bb).toString();
									} finally {
										stream.close();
									}

								} catch (Exception ex) {
									ex.printStackTrace();
								}
								category = webservice
										.parseLibraryBooksdata(jsonOutput);
								handler.sendEmptyMessage(0);
							}
						}.start();
					} else {
						new GetLibraryBook(
								MyLibraryActivity.this)
								.execute();
					}
				}

			}
		};

		// Only logs the name of the newly current profile.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
				System.out.println("===proftrack=="
						+ currentProfile.getName());
			}
		};

	}

	/**
	 * Both trackers are stopped so they stop receiving updates once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
	}

	/**
	 * Assigned near the end of onCreate; every social login path forwards to it once an email is
	 * stored.
	 */
	private Handler handler;

	private void getLibraryData(final String email, final String fname,
			final String lname, final String loginType) {
		final ProgressDialog dialog = ProgressDialog.show(
				MyLibraryActivity.this, "", "Loading...");
		final Handler handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();
				googleplus_clicked = false;

				if (!SplashActivity.prefs.getString("email", "")
						.equalsIgnoreCase("")) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// When offline or when the call throws, handler2 is still signalled so the dialog
				// closes; no email was stored, so the library is not loaded.
				if (webservice.isInternetConnected(MyLibraryActivity.this)) {
					try {
						String path = "/" + email + "/" + fname + "/" + lname
								+ "/" + loginType;
						String jsonOutput = Webservice.callLoginSocial(path,
								Webservice.getConsumer(SplashActivity.prefs));
						if (!jsonOutput.equalsIgnoreCase("false")) {
							doLogin(email, jsonOutput,handler2);
						} else {
							message = "Incorrect email or password";
							handler2.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						Log.e("", "Error executing request", e);
						handler2.sendEmptyMessage(0);
					}
				} else {
					handler2.sendEmptyMessage(0);
				}

			}
		}.start();

	}

	// Saves the user on a successful login and opens a shop session if none is stored yet.
	private void doLogin(String email, String jsonOutput, final Handler handler) {
		try {
			JSONObject jsonObject = new JSONObject(jsonOutput);
			// getString throws when "message" is missing, which lands in the catch below and still
			// signals the handler so its dialog is dismissed.
			message = jsonObject.getString("message");
			// Success is decided by the message text: "Login Successful." lower-cases to "login
			// successful." and passes, while any other message counts as a failed login.
			if (!jsonOutput.equalsIgnoreCase("false")
					&& message.toLowerCase().startsWith("login successful")) {
				SharedPreferences.Editor editor = SplashActivity.prefs.edit();
				// user_id and email are committed before the handler fires, because the handlers
				// decide whether to load the library by reading the stored email.
				editor.putString("user_id", jsonObject.getString("user_id"));
				editor.putString("email", email);
				editor.commit();
				new Thread() {
					@Override
					public void run() {
						try {
							// A SOAP login for a session id runs only when none is stored; the id
							// goes into Constants.SESSIONID and the preferences, and the handler
							// is signalled only after this step.
							if (SplashActivity.prefs.getString("sessionid", "")
									.equalsIgnoreCase("")) {
								SoapObject object = new SoapObject("urn:Magento", "login");
								object.addProperty("username", "androidapp");
								object.addProperty("apiKey", "YOUR_API_KEY");
								Constants.SESSIONID = (String) webservice
										.CartCallService(object);
								SharedPreferences.Editor editor = SplashActivity.prefs.edit();
								editor.putString("sessionid", Constants.SESSIONID);
								editor.commit();
							}
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				message = "Incorrect email or password";
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

		/**
		 * Null gives false; otherwise the whole text must match the platform EMAIL_ADDRESS
		 * pattern, so an empty string is also rejected.
		 */
		public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	} 
	/**
	 * With the retrieval panel open, back closes it and restores the "Account" title only if the
	 * panel's title is still shown. Otherwise back switches the parent TabActivity to its first
	 * tab, so this activity must run inside a TabActivity.
	 */
	@Override
	public void onBackPressed() {
		if (isopen) {
			isopen = false;
			backButton.setVisibility(View.GONE);
			retrive_pass_ll.setVisibility(View.GONE);
			if (Title.getText().toString().equalsIgnoreCase("Retrive Password"))
				Title.setText("Account");
		} else {
			TabActivity tabActivity = (TabActivity) getParent();
			tabActivity.getTabHost().setCurrentTab(0);
		}
	}

	/**
	 * Rows are bound directly from category by position; getItem and getItemId are not used for
	 * the binding.
	 */
	private class MyLibraryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return category.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View retval = null;
			final MyHolder holder;
			if (retval == null) {
				holder = new MyHolder();
				retval = mInflater.inflate(R.layout.library_row, null);
				holder.title = (TextView) retval.findViewById(R.id.title_name);
				holder.name = (TextView) retval.findViewById(R.id.name);
				holder.image = (ImageView) retval.findViewById(R.id.list_image);
				holder.ratingBar = (RatingBar) retval.findViewById(R.id.rating);
				holder.library_row_ll = (LinearLayout) retval
						.findViewById(R.id.library_row_ll);
				holder.download_btn = (Button) retval
						.findViewById(R.id.download_btn);
				holder.delete_btn = (Button) retval
						.findViewById(R.id.delete_btn);
				holder.downloadProgressBar = (ProgressBar) retval
						.findViewById(R.id.downloadProgressBar);
				retval.setTag(holder);
			} else {
				holder = (MyHolder) retval.getTag();
			}
			// A name without ".epub" is treated as a PDF: "book1" becomes "book1.pdf", while
			// "book1.epub" is kept as it is. The encrypted copy on disk is this name plus ".enc".
			final String filename;
			if (!category
					.get(position)
					.getDownloadable()
					.getFilename_without_ext()
					.contains(".epub")) {
				filename = category.get(position)
						.getDownloadable()
						.getFilename_without_ext().concat(".pdf");
			} else {
				filename = category.get(position)
						.getDownloadable()
						.getFilename_without_ext();
			}
			
			// The downloaded flag is recomputed from the disk on every bind, so encrypting or
			// deleting a file is reflected the next time the row is drawn.
			File file = new File("/sdcard/PublisherBooks/" + filename + ".enc");
			if(file.exists()){
				category.get(position).setDownload(true);
			}else{
				category.get(position).setDownload(false);
			}
			if (category.get(position).isDownload()) {
				holder.download_btn.setBackgroundResource(R.drawable.btnreadnow);
				holder.delete_btn.setVisibility(View.VISIBLE);
			} else {
				holder.download_btn
						.setBackgroundResource(R.drawable.btndownloadbook);
			}

			// A download in progress keeps its progress bar and hides the button even when the row
			// is rebuilt during scrolling or a refresh.
			if (category.get(position).isProcessing()) {
				holder.downloadProgressBar.setVisibility(View.VISIBLE);
				holder.download_btn.setVisibility(View.GONE);
			}
			holder.title.setText(category.get(position).getName());
			holder.name.setText(category.get(position).getAuthor_name() + " | "
					+ category.get(position).getPublication_name() + " | "
					+ category.get(position).getLanguage() + " | "
					+ category.get(position).getPublication_date());
			imageLoader.DisplayImage(category.get(position).getImage_url(),
					holder.image, getApplicationContext(), "");
			// The review summary is read as a percentage and scaled to five stars: "80" gives 5 *
			// 80 / 100 = 4.0.
			float rating = ((5 * (Integer.parseInt(category.get(position)
					.getReview_summary()) / 100.0f)));
			holder.ratingBar.setRating(rating);
			
			// A book that is not downloaded starts the download check; a downloaded one is
			// decrypted on a worker thread and then opened.
			holder.download_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!category.get(position).isDownload()){
					holder.download_btn.setVisibility(View.GONE);
					holder.downloadProgressBar.setVisibility(View.VISIBLE);
					category.get(position).setProcessing(true);
					String filename = "";
					if (!category
							.get(position)
							.getDownloadable()
							.getFilename_without_ext()
							.contains(".epub")) {
						filename = category.get(position)
								.getDownloadable()
								.getFilename_without_ext().concat(".pdf");
					} else {
						filename = category.get(position)
								.getDownloadable()
								.getFilename_without_ext();
					}
					// The download check needs the file URL, the local file name, the order item
					// id for the server count and the position for the row state.
					checkForDownload(holder.downloadProgressBar,
							holder.download_btn,holder.delete_btn,
							category.get(position).getDownloadable()
							.getFile_path(), filename,category.get(position).getOrder_item_id(),position);
					}else {
						// Opening a book: the worker decrypts the file and signals 1 on failure or
						// 0 on success, and only the success case goes on to start a viewer.
						final ProgressDialog dialog = ProgressDialog.show(MyLibraryActivity.this, "", "Please wait...");
						final Handler handler = new Handler() {
			        		@Override
			        		public void handleMessage(final Message msg) {
			        			if(dialog != null)
			        				dialog.dismiss();
			        			if (msg.what == 1) {
			        				Toast.makeText(MyLibraryActivity.this, "File could not be opened.", Toast.LENGTH_LONG).show();
			        				return;
			        			}
			        			String filename = "";
			        			if (!category
										.get(position)
										.getDownloadable()
										.getFilename_without_ext()
										.contains(".epub")) {
									filename = category.get(position)
											.getDownloadable()
											.getFilename_without_ext().concat(".pdf");
								} else {
									filename = category.get(position)
											.getDownloadable()
											.getFilename_without_ext();
								}
			        			// PDFs open the decrypted .enc.dec file directly. Request code
			        			// 2000 makes onActivityResult delete that file when the viewer
			        			// returns.
			        			if(filename.contains(".pdf")){
			        				decodedfile = new File("/sdcard/PublisherBooks/"+filename+".enc.dec");
			        				Uri uri = Uri.parse(decodedfile.getAbsolutePath());
			        			    Intent iMuPdf = new Intent(MyLibraryActivity.this, MuPDFActivity.class);
			        			    iMuPdf.setAction(Intent.ACTION_VIEW);
			        			    iMuPdf.setData(uri);
			        			    iMuPdf.putExtra("filename", decodedfile.getPath());
			        			    startActivityForResult(iMuPdf,2000);
			        				
			        			}else{
			        				// EPUBs are renamed from .enc.dec to the bare file name before
			        				// the reader opens them. decodedfile still holds the .enc.dec
			        				// path, which onActivityResult strips to find and delete the
			        				// renamed file.
			        				decodedfile = new File("/sdcard/PublisherBooks/"+filename+".enc.dec");
			        				decodedfile.renameTo((new File("/sdcard/PublisherBooks/"+filename)));
			        				String fname = decodedfile.getPath().replace(".enc.dec", "");
			        				Intent i=new Intent(MyLibraryActivity.this,MainActivity.class);
			        				System.out.println("==file path =="+fname);
	        			    			i.putExtra("filename", fname);
	        			    			startActivityForResult(i,2000);
			        			}
			        			
			        		}
			        	};
			        	new Thread()
			        	{
			        		@Override
			        		public void run() {
			        			
			                    
			        			String filename = "";
			        			if (!category
										.get(position)
										.getDownloadable()
										.getFilename_without_ext()
										.contains(".epub")) {
									filename = category.get(position)
											.getDownloadable()
											.getFilename_without_ext().concat(".pdf");
								} else {
									filename = category.get(position)
											.getDownloadable()
											.getFilename_without_ext();
								}
			        			 if (!decodeFile(filename)) {
			        				 handler.sendEmptyMessage(1);
			        				 return;
			        			 }
							
								handler.sendEmptyMessage(0);
			        		}
			        	
			        	}.start();
					}
				}
			});
			// Deleting always goes through a confirmation dialog first.
			holder.delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						deleteFileDialog(position, holder);
				}
			});
			return retval;
		}

		/**
		 * The worker first reports the deletion to the server's download count endpoint and only
		 * logs the reply; the handler then deletes the local .enc file whatever that reply was,
		 * and on success returns the row to its download state.
		 */
		private void deleteFile(final int position, final MyHolder holder) {
			final ProgressDialog dialog = ProgressDialog.show(MyLibraryActivity.this, "", "Delete...");
			final Handler handler = new Handler() {
        		@Override
        		public void handleMessage(final Message msg) {
        			if(dialog != null)
        				dialog.dismiss();
        			String filename = "";
        			if (!category
        					.get(position)
        					.getDownloadable()
        					.getFilename_without_ext()
        					.contains(".epub")) {
        				filename = category.get(position)
        						.getDownloadable()
        						.getFilename_without_ext().concat(".pdf");
        			} else {
        				filename = category.get(position)
        						.getDownloadable()
        						.getFilename_without_ext();
        			}
        			
    				decodedfile = new File("/sdcard/PublisherBooks/"+filename+".enc");
  				    if (decodedfile.delete()) {
  				    	Toast.makeText(MyLibraryActivity.this, "File has been deleted.", Toast.LENGTH_LONG).show();
						category.get(position).setDownload(false);
						holder.download_btn.setBackgroundResource(R.drawable.btndownloadbook);
						holder.delete_btn.setVisibility(View.GONE);
  				     } else {
  				    	Toast.makeText(MyLibraryActivity.this, "File has not been deleted, try again.", Toast.LENGTH_LONG).show();
  				     }
        		}};
        		new Thread(){
    				@Override
    				public void run(){
    					String s = webservice.callWebservice("https://publisher.example/api/rest/get_download_count/delete/"+SplashActivity.prefs.getString("email", "")+"/"+category.get(position).getOrder_item_id());
    					System.out.println("===delete ss=="+s);
    					handler.sendEmptyMessage(0);
    				}
    			}.start();
		}

		/**
		 * The dialog cannot be dismissed by tapping outside it; only "Yes" goes on to deleteFile.
		 */
		private void deleteFileDialog(final int position, final MyHolder holder) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					MyLibraryActivity.this);
			alertDialogBuilder
					.setMessage(getResources().getString(R.string.deleteFile))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									deleteFile(position,holder);
										
								}
							})

					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		/**
		 * Holds the row's views so the click listeners can change the button, delete button and
		 * progress bar of the row they belong to.
		 */
		class MyHolder {
			TextView title,name;
			ImageView image;
			RatingBar ratingBar;
			LinearLayout library_row_ll;
			Button download_btn;
			Button delete_btn;
			ProgressBar downloadProgressBar;
		}

	}

	/**
	 * Result code 300 is handled whatever the request code: with an email stored it runs the
	 * shared logged-in handler. A resolved Google Play error reconnects the client. Request code
	 * 2000 removes the decrypted copy after reading. Every other request goes to the Facebook
	 * callbackManager, so a reader's return is never passed to it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if (resultCode == 300) {
			googleplus_clicked = false;
			if (!SplashActivity.prefs.getString("email", "")
					.equalsIgnoreCase("")) {
				handler.sendEmptyMessage(0);
			}
		}

		if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& resultCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
		if(requestCode == 2000) {
			if (decodedfile != null) {
				// The EPUB copy was renamed before reading, so the file to delete is the path
				// without ".enc.dec"; a PDF copy is deleted under its own path.
				if (decodedfile.getPath().contains(".epub")) {
					File file = new File(decodedfile.getPath().replace(
							".enc.dec", ""));
					file.delete();
				} else {
					if (decodedfile.exists()) {
						decodedfile.delete();
						System.out.println("====deleted===file===");
					}
				}
			}
		}else{
		callbackManager.onActivityResult(requestCode, resultCode, i);
		}
	}

	/**
	 * Sends the password reset request off the main thread while a spinner is shown.
	 */
	private class Forgetpassclass extends AsyncTask<String, String, String> {
		Context ctx;
		private final ProgressDialog progressDialog;

		public Forgetpassclass(Context context) {
			ctx = context;
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Validating..");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			String strUrl = "https://publisher.example/api/rest/forgotpassword";
			JSONObject jsonParam = new JSONObject();
			try {
				// args[0] is the email and args[1] the website id, as passed by the forgot
				// password click handler.
				jsonParam.put("email", args[0]);
				jsonParam.put("website_id", args[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = Webservice.getJSONFromUrl(strUrl, jsonParam,
					Webservice.getConsumer(SplashActivity.prefs));
			System.out.println("=====json==" + json);
			return json;

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(String json) {
			// The retrieval panel closes whatever the reply was.
			progressDialog.dismiss();
			retrive_pass_ll.setVisibility(View.GONE);

			try {
				JSONObject obj = new JSONObject(json);

				String status = obj.getString("success");
				// A JSON null reads back as the text "null" through getString, so both "0" and a
				// null status mean the email is not registered; any other status shows the
				// server's own message. A reply that fails to parse shows no toast.
				if (status.equals("0") || status.equals("null")) {
					Toast.makeText(MyLibraryActivity.this,
							"Unregister Email ID", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MyLibraryActivity.this,
							"" + obj.getString("message"), Toast.LENGTH_LONG)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each signing certificate of the named package, logs the Base64 of its SHA digest as a
	 * key hash; a missing package or digest algorithm is ignored without any message.
	 */
	private void fbInit() {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.valdanix.rkpnew", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Falls back to this activity's private preferences when the shared static preferences are
	 * null, then asks for the public profile and email permissions; the result comes back through
	 * onActivityResult and callbackManager.
	 */
	public void loginToFacebook() {
		if (SplashActivity.prefs == null) {
			SplashActivity.prefs = this.getPreferences(Context.MODE_PRIVATE);
		}
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile","email"));

	}

	/**
	 * Resolution is started at once only after a button click and only when the failure can be
	 * resolved; the result is saved in every case so a later click can resolve it.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		if (googleplus_clicked && result.hasResolution()) {
			try {
				result.startResolutionForResult(MyLibraryActivity.this,
						REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				mPlusClient.connect();
			}
		}
		// Save the result and resolve the connection failure upon a user click.
		mConnectionResult = result;
	}

	/**
	 * Acts only after a button click. The account name is used as the email for the server login,
	 * the first and last name come from the JSON in the current Person's text form, and the login
	 * type "google+" goes in the server path.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		if (googleplus_clicked) {
			String accountName = mPlusClient.getAccountName();
			Toast.makeText(MyLibraryActivity.this,
					accountName + " is connected.", Toast.LENGTH_LONG).show();
			Person currentPerson = mPlusClient.getCurrentPerson();
			// The email is stored by doLogin once the server accepts the account.
			SharedPreferences.Editor editor = SplashActivity.prefs.edit();
			editor.putString("loginwith", "googleplus");
			editor.commit();

			try {
				JSONObject j = new JSONObject(currentPerson.toString());
				JSONObject nameobj = j.getJSONObject("name");
				firstName = nameobj.getString("givenName");
				lastName = nameobj.getString("familyName");

				getLibraryData(accountName, firstName, lastName, "google+");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * Loads the library from the cache file alone and then starts the server refresh. The dialog
	 * is shown from the constructor, so the task must be created on the main thread.
	 */
	class OfflineGetLibraryBook extends AsyncTask<String, String, String> {

		private Context ctx;
		private ProgressDialog dialog;

		public OfflineGetLibraryBook(Context mContext) {
			ctx = mContext;
			dialog = ProgressDialog.show(ctx, "", "Loading...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SplashActivity.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";

			try {
				File libraryFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/librarybook");
				@SuppressWarnings("resource")

				FileInputStream stream = new FileInputStream(libraryFile);
				try {
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY,
							0, fc.size());
					jsonOutput = Charset.defaultCharset().decode(bb)
							.toString();
				} finally {
					stream.close();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			// Parsing happens here on the main thread, and the server refresh starts only after
			// the cached list has been drawn.
			category = webservice.parseLibraryBooksdata(result);
			if (dialog != null)
				dialog.dismiss();
			if(category.size() == 0) {
				nodatafound.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			new GetLibraryBook(MyLibraryActivity.this).execute();
		}
	}

	/**
	 * Fetches the library from the server for the stored email. The dialog appears only when no
	 * cache file exists, because otherwise the cached list is already on screen.
	 */
	class GetLibraryBook extends AsyncTask<String, String, String> {

		private Context ctx;
		private ProgressDialog dialog;
		File libraryFile;

		public GetLibraryBook(Context mContext) {
			ctx = mContext;
			libraryFile = new File(Environment.getExternalStorageDirectory(),
					"/ReaderShelf/librarybook");
			if (!libraryFile.exists()) {
				dialog = ProgressDialog.show(mContext, "", "Loading...");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SplashActivity.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";
			// Without connectivity, or when the call throws, the result is "", and onPostExecute
			// then keeps the list already shown.
			if (webservice.isInternetConnected(ctx)) {
				try {
					jsonOutput = Webservice.callAccessToken(
							"https://publisher.example/api/rest/mylibrary/"
									+ SplashActivity.prefs.getString("email", ""),
							Webservice.getConsumer(SplashActivity.prefs));
					// The server reply is saved under the name "librarybook" before it is
					// returned.
					Webservice.generateNoteOnSD(
							"librarybook", jsonOutput);
					System.out.println("=====jsonOutput===" + jsonOutput);
				} catch (Exception ex) {
					Log.e("", "Error executing request", ex);
				}
			}

			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result leaves category as it was, so a failed refresh keeps the cached list
			// instead of clearing it.
			if (!result.equalsIgnoreCase(""))
				category = webservice.parseLibraryBooksdata(result);
			if (dialog != null)
				dialog.dismiss();
			if(category.size() == 0) {
				nodatafound.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks the server whether this order item may be downloaded. The worker stores success and msg
	 * in the fields; the handler downloads only when success is "1", and otherwise restores the
	 * row's download button and shows msg. If the reply fails to parse, success is "" and the
	 * server error text is shown.
	 */
	private void checkForDownload(final ProgressBar bar, final Button button,final Button button_delete, final String url2,
			final String fname,final String orderid,final int pos) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if(success.equalsIgnoreCase("1")){
					downloadFile(bar, button,button_delete, url2, fname,orderid,pos);
				}else{
					bar.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					category.get(pos).setProcessing(false);
					button.setBackgroundResource(R.drawable.btndownloadbook);
					Toast.makeText(MyLibraryActivity.this, msg, Toast.LENGTH_LONG).show();
				}
		}
	};
	new Thread(){
		@Override
		public void run(){
			String s = webservice.callWebservice("https://publisher.example/api/rest/get_download_count/download/"+SplashActivity.prefs.getString("email", "")+"/"+orderid);
			try {
				JSONObject j = new JSONObject(s);
				success = j.getString("success");
				msg = j.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
				success = "";
				msg = getString(R.string.error_server_reply);
			}
			if(!success.equalsIgnoreCase("")){
			handler.sendEmptyMessage(Integer.valueOf(success));
			}else{
				handler.sendEmptyMessage(0);
			}
		}
	}.start();
}
	/**
	 * Streams the file from the URL into the books folder, encrypts it to name plus ".enc" and
	 * deletes the plain copy. The handler sets the bar to the message value: 100 switches the row
	 * to the read state, and any other value leaves it for the row to redraw from the disk.
	 */
	private void downloadFile(final ProgressBar bar, final Button download, final Button delete,
			final String url2, final String fname,final String orderid,final int pos) {
		bar.setVisibility(View.VISIBLE);
		download.setVisibility(View.GONE);
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				bar.setProgress(message.what);
				// 100 is sent only after encryption succeeded; every failure path sends 0.
				if (message.what == 100) {
					download.setBackgroundResource(R.drawable.btnreadnow);
					delete.setVisibility(View.VISIBLE);
				}
				// Processing is cleared in every case and the list redrawn, so the row's final
				// state comes from whether the .enc file now exists.
				category.get(pos).setProcessing(false);
				adapter.notifyDataSetChanged();
			}
		};
		new Thread() {
			public void run() {
				try {
					URL url = new URL(url2);
					System.out.println("=====url===" + url);

					// Progress is the share of the content length received so far: 512000 of
					// 1024000 bytes gives 512000 * 100 / 1024000 = 50.
					URLConnection conexion = url.openConnection();
					conexion.connect();
					// this will be useful so that you can show a tipical 0-100%
					// progress bar
					int lenghtOfFile = conexion.getContentLength();

					// download the file
					InputStream input = new BufferedInputStream(url.openStream());
					new File("/sdcard/PublisherBooks/").mkdirs();
					OutputStream output = null;
					try {
						output = new FileOutputStream(
								"/sdcard/PublisherBooks/"+fname);

						// The file is copied in 1 KB chunks, and the bar is updated after each
						// chunk.
						byte data[] = new byte[1024];
						long total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							total += count;
							// publishing the progress....
							updateBar((total * 100 / lenghtOfFile));
							output.write(data, 0, count);
						}

						output.flush();
					} finally {
						if (output != null) {
							output.close();
						}
						input.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// When the URL is missing, the download is reported as deleted to the server
					// count endpoint and the handler gets 0, so the row returns to its download
					// state.
					new Thread(){
		    			public void run(){
		    				String s = webservice.callWebservice("https://publisher.example/api/rest/get_download_count/delete/"+SplashActivity.prefs.getString("email", "")+"/"+orderid);
		    				System.out.println("===delete ss=="+s);
		    				handler.sendEmptyMessage(0);
		    			}
		    		}.start();
					return;
				}catch (IOException e) {
					e.printStackTrace();
					new Thread(){
		    			public void run(){
		    				String s = webservice.callWebservice("https://publisher.example/api/rest/get_download_count/delete/"+SplashActivity.prefs.getString("email", "")+"/"+orderid);
		    				System.out.println("===delete ss=="+s);
		    				handler.sendEmptyMessage(0);
		    			}
		    		}.start();
					// On other I/O errors the server is also told the download was deleted, and
					// the partial file is removed so no unencrypted fragment remains.
					new File("/sdcard/PublisherBooks/"+fname).delete();
					return;
				}
				 try {
						AESFileEncryption fileEncryptor = new AESFileEncryption("DES/ECB/PKCS5Padding", "/sdcard/PublisherBooks/"+fname);
		                fileEncryptor.encrypt();
		            } catch (Exception e) {
		                e.printStackTrace();
		                // If encryption fails, any partial .enc file is removed so the row is not
		                // marked as downloaded.
		                new File("/sdcard/PublisherBooks/"+fname+".enc").delete();
		                handler.sendEmptyMessage(0);
		                return;
		            }
				 
				 // The plain copy is removed once the .enc file exists, so only the encrypted copy
				 // stays on disk.
				 new File("/sdcard/PublisherBooks/"+fname).delete();
				 handler.sendEmptyMessage(100);
			}

			private void updateBar(long progress) {
				bar.setProgress((int) progress);

			}

		}.start();

	}

	/**
	 * Decrypts name plus ".enc" using the same cipher string that downloadFile used to encrypt it;
	 * the caller then opens the .enc.dec path. Any exception returns false, which makes the caller
	 * show "File could not be opened."
	 */
	@SuppressLint({ "SdCardPath", "TrulyRandom" })
	private boolean decodeFile(final String fname) {

			try {
				AESFileEncryption fileEncryptor = new AESFileEncryption("DES/ECB/PKCS5Padding", "/sdcard/PublisherBooks/"+fname+".enc");
                fileEncryptor.decrypt();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

	}

	
	
}
