/*
 * Runs the "More" tab of a tabbed host. One layout holds a menu and several panels: help,
 * wishlist, news, about, feedback, account login and password retrieval. Each menu row shows its
 * panel by toggling visibility and retitling the header. Wishlist, news and about data are first
 * read from cache files under ReaderShelf on external storage and shown, then refreshed from REST
 * calls on worker threads whose results return to the UI through Handlers or AsyncTask callbacks.
 * The fields tab and back1, together with the header text, record what is open, and the back
 * arrow, Cancel text and system back read them to decide how far to step back. Email/password,
 * Facebook and Google+ logins all end in doLogin, which stores the user in SplashActivity.prefs,
 * and a stored non-empty email is what this screen treats as logged in.
 */
package com.valdanix.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.HorizontalListView;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.rkp.CartListActivity;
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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.rkp.imageloader.ImageLoader;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileInputStream;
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
 * Implements the Google Play services connection callbacks so that mPlusClient, built with this
 * activity as both listeners, reports to onConnected, onDisconnected and onConnectionFailed below.
 */
public class MoreActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * more is the header title, and its text is also read back as state: the Cancel handler and
     * onBackPressed compare it to "Retrive Password", and GetNews only installs its adapter while
     * it starts with "News".
     */
    private TextView more, back_txt;
    private ImageView back;
    /**
     * True while a panel other than the menu is open. The back handlers clear it and hide every
     * panel. When it is already false, onBackPressed leaves this tab instead.
     */
    private boolean back1 = false;
    private MyWishListAdapter adapter;
    /**
     * After getview runs, layout is the help panel, layout2 the list panel shared by wishlist and
     * news, layout4 about, layout5 feedback, layout6 account and layout7 password retrieval.
     * tenplayout is a 100 by 5 pixel spacer kept at the end of feed_ll.
     */
    private LinearLayout layout, layout2, layout4, layout5, layout6, layout7, feed_ll, tenplayout;
    private RelativeLayout relativeLayout, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5, relativeLayout6, relativeLayout7;

    private ProgressDialog dialog;
    /**
     * message is written by worker threads just before a Handler message is sent and is read in
     * handleMessage for the toast, so it must be set before sendEmptyMessage. json keeps the last
     * raw email-login reply.
     */
    private String message = "", json = "";
    /**
     * Holds the about-us cache text read by the worker in loadOfflineAboutdata. Local variables of
     * the same name in other methods shadow this field and leave it untouched.
     */
    String jsonOutput = "";
    private TextView forget_pass_txt, email_txt, signup_txt, webview_txt, notification_count_txt, app_version_txt, more_login_txt;
    private WebView aboutweb_view, news_web_view;
    private EditText description_edt, email_edt, pass_edt, forgetpass_edit;
    private LinearLayout googleplus_ll, sendfeedback, sendfeedback_ll, forgetpass_ll, google_img_login;
    private ImageView facebook_img_login, shipping_img;
    private Webservice webservice;
    private RKPDatabase database;
    private ImageLoader imageLoader;
    private LayoutInflater mInflater;
    /**
     * The wishlist products handed to CustomPagerAdapter. Worker threads and GetwishList replace
     * it with parsed results, callWishListInit first points it at Webservice.arrayList, and
     * callNews clears it.
     */
    private ArrayList<Products_Details> category = new ArrayList<Products_Details>();
    /**
     * tempArrayList receives an author's other books in getOnlineData. ArrayListBooks holds the
     * books of a product's first category for the related-books strip.
     */
    private ArrayList<Products_Details> tempArrayList = new ArrayList<Products_Details>();
    private ArrayList<Products_Details> ArrayListBooks = new ArrayList<Products_Details>();
    private CustomPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private LinearLayout viewpager_ll, news_details_ll;
    /**
     * Marks a sub-state, and the back handlers test these values before back1. "mywishlist" means
     * the wishlist was requested, so a successful login reopens it. "viewpager" means a product
     * page is open, "newdetail" means a news article is open, and "" means none of these.
     */
    private String tab = "";
    private ListView wishList_listview;
    /**
     * Parsed news items. The cache reader in callNews and GetNews replace this list, and
     * NewsAdapter shows it.
     */
    private ArrayList<NewsUtils> newsArrayList = new ArrayList<NewsUtils>();
    private TextView news_title, news_publish_date;
    private NewsAdapter newsAdapter;
    /**
     * Cart rows from the local database. Its size drives the badge, and CustomPagerAdapter matches
     * its entity ids to mark wishlist items already in the cart.
     */
    private ArrayList<Products_Details> allProduct = new ArrayList<Products_Details>();
    /* Google Plus...*/
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private PlusClient mPlusClient;
    /**
     * Last failure reported by onConnectionFailed. A Google+ tap starts its resolution instead of
     * a plain connect, and it is set back to null whenever a fresh connect is wanted.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Set by the Google+ row so that onConnected logs in, and onConnectionFailed shows resolution
     * UI, only after a user tap. LoginFB's handler and a result code of 300 in onActivityResult
     * clear it.
     */
    private boolean googleplus_clicked = false;
    /**
     * Must receive every onActivityResult call so the Facebook login screen's result reaches the
     * callback registered in getview.
     */
    private CallbackManager callbackManager;

    /**
     * Created in getview and replaced in loginToFacebook. onDestroy stops whichever instance is
     * current at that time.
     */
    private AccessTokenTracker accessTokenTracker;
    private LoginManager loginManager;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        /*Google plus data..........*/
        mPlusClient = new PlusClient.Builder(this, this, this).setActions(
                "http://schemas.google.com/AddActivity",
                "http://schemas.google.com/BuyActivity").build();
        // Every findViewById below needs this layout set first, or the lookups return null.
        setContentView(R.layout.moreactivity);

        wishList_listview = (ListView) findViewById(R.id.allwishlist_listview);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        viewpager_ll = (LinearLayout) findViewById(R.id.viewpager_ll);
        news_details_ll = (LinearLayout) findViewById(R.id.news_details_ll);
        news_title = (TextView) findViewById(R.id.newsdetail_title);
        news_publish_date = (TextView) findViewById(R.id.newsdetail_publish_date);
        news_web_view = (WebView) findViewById(R.id.news_web_view);
        // Enabled because news articles are shown as HTML in this view. The row click in
        // NewsAdapter enables it again before loading.
        news_web_view.getSettings().setJavaScriptEnabled(true);
        app_version_txt = (TextView) findViewById(R.id.app_version_txt);
        feed_ll = (LinearLayout) findViewById(R.id.feed_ll);
        googleplus_ll = (LinearLayout) findViewById(R.id.googleplus_ll);
        email_txt = (TextView) findViewById(R.id.email_txt);
        webview_txt = (TextView) findViewById(R.id.webview_txt);
        signup_txt = (TextView) findViewById(R.id.signup_txt);

        notification_count_txt = (TextView) findViewById(R.id.notification_count_txt);
        database = new RKPDatabase(MoreActivity.this);
        relativeLayout7 = (RelativeLayout) findViewById(R.id.rl7);
        // The badge starts from the rows already stored in the local cart database, and onResume
        // recounts it each time the screen returns.
        allProduct = database.getAllProduct();
        shipping_img = (ImageView) findViewById(R.id.cart_img);

        System.out.println("===allp==" + allProduct.size());
        notification_count_txt.setText(String.valueOf(allProduct.size()));

        try {
            PackageManager pmanager = MoreActivity.this.getPackageManager();
            PackageInfo pinfo = pmanager.getPackageInfo(MoreActivity.this.getPackageName(), 0);
            // Builds a label such as "Version 2.1 | Build 15" from versionName 2.1 and versionCode
            // 15. If the package lookup fails, the label keeps its layout text.
            app_version_txt.setText("Version " + pinfo.versionName + " | " + "Build " + pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Must run before the listeners below, because it assigns the menu rows, panels, edit
        // texts and buttons they are set on. Called later, the first of those setOnClickListener
        // calls would throw a NullPointerException.
        getview();

        email_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emailInformation();
            }
        });

        signup_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        googleplus_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before any connect so the callbacks know the user asked for this
                // connection.
                googleplus_clicked = true;
                // There are three cases. Not connected with no stored failure starts a connect.
                // Not connected with a stored failure opens its resolution screen, whose result
                // returns to onActivityResult with REQUEST_CODE_RESOLVE_ERR. Already connected
                // calls connect again.
                if (!mPlusClient.isConnected()) {
                    if (mConnectionResult == null) {
                        mPlusClient.connect();
                    } else {
                        try {
                            mConnectionResult
                                    .startResolutionForResult(
                                            MoreActivity.this,
                                            REQUEST_CODE_RESOLVE_ERR);
                        } catch (IntentSender.SendIntentException e) {
                            // If the resolution screen cannot be launched, the stored failure is
                            // dropped and a plain connect is tried, so any new failure is stored
                            // fresh by onConnectionFailed.
                            mConnectionResult = null;
                            mPlusClient.connect();
                        }
                    }
                } else {
                    mPlusClient.connect();
                }

            }
        });

        notification_count_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new RKPDatabase is opened on each tap so the check sees the current cart rows.
                // An empty cart shows a toast instead of opening the cart list.
                if (new RKPDatabase(MoreActivity.this).getAllProduct().size() != 0) {
                    Intent intent = new Intent(MoreActivity.this, CartListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MoreActivity.this, "Sorry you have no items in your cart.", Toast.LENGTH_LONG).show();
                }
            }
        });

        shipping_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (new RKPDatabase(MoreActivity.this).getAllProduct().size() != 0) {
                    Intent intent = new Intent(MoreActivity.this, CartListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MoreActivity.this, "Sorry you have no items in your cart.", Toast.LENGTH_LONG).show();
                }
            }
        });

        webview_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Each menu row follows the same pattern: show its own panel, hide the others, show the
        // back arrow, set back1 and retitle the header. The help row needs no data load.
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layout4.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                back_txt.setVisibility(View.GONE);
                back1 = true;
                more.setText("Help");
            }
        });
        relativeLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // tab is set before callWishListInit. If the user is not logged in and is sent to
                // the account panel, a later successful login from any of the login paths then
                // reopens the wishlist.
                tab = "mywishlist";
                back1 = true;
                layout.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                layout6.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                back_txt.setVisibility(View.GONE);
                more.setText("My WishList");
                callWishListInit();
            }
        });

        relativeLayout3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back1 = true;
                // News reuses the wishlist panel and its list view. callNews clears the wishlist
                // data and swaps in a NewsAdapter.
                wishList_listview.setVisibility(ListView.VISIBLE);
                layout.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                layout6.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                back_txt.setVisibility(View.GONE);
                more.setText("News & Events");

                callNews();
            }
        });

        relativeLayout4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back1 = true;
                layout.setVisibility(View.GONE);
                back_txt.setVisibility(View.GONE);
                layout4.setVisibility(View.VISIBLE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                layout7.setVisibility(View.GONE);
                more.setText("About Shelf Reads");
                // With a cached about-us file, the cached text is shown first and then refreshed.
                // Without one, Getaboutus fetches it behind a loading dialog, since nothing is on
                // screen yet.
                File aboutUsFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/about_us");
                if (aboutUsFile.exists()) {
                    loadOfflineAboutdata();
                } else {
                    new Getaboutus(MoreActivity.this).execute();
                }
            }
        });

        relativeLayout5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old spacer is removed before a new 100 by 5 pixel one is appended, so
                // feed_ll holds at most one spacer and it is added after the existing children.
                feed_ll.removeView(tenplayout);
                tenplayout = new LinearLayout(MoreActivity.this);
                LayoutParams param1 = new LayoutParams(100, 5);
                tenplayout.setLayoutParams(param1);
                feed_ll.addView(tenplayout);
                back1 = true;
                layout.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.VISIBLE);
                layout6.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                back_txt.setVisibility(View.GONE);
                layout7.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                more.setText("Send Feedback");
            }
        });

        // Runs the same spacer reset when the description is touched. Returning false lets the
        // EditText still handle the touch for focus and cursor placement.
        description_edt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                feed_ll.removeView(tenplayout);
                tenplayout = new LinearLayout(MoreActivity.this);
                LayoutParams param1 = new LayoutParams(100, 5);
                tenplayout.setLayoutParams(param1);
                feed_ll.addView(tenplayout);

                return false;
            }
        });

        relativeLayout6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row acts on its own label. "Login" opens the account panel with Cancel in
                // place of the back arrow and clears tab, so a later login returns to the menu.
                // Any other label asks to log out.
                if (more_login_txt.getText().toString().equalsIgnoreCase("Login")) {
                    tab = "";
                    back1 = true;
                    layout.setVisibility(View.GONE);
                    layout4.setVisibility(View.GONE);
                    layout5.setVisibility(View.GONE);
                    layout6.setVisibility(View.VISIBLE);
                    back.setVisibility(View.GONE);
                    back_txt.setVisibility(View.VISIBLE);
                    layout7.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    back_txt.setText("Cancel");
                    more.setText("Account");
                } else {
                    logOutDialog();
                }
            }
        });

        relativeLayout7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshes the field as well as checking it, so allProduct matches the database
                // before the cart screen opens and before later pager adapters mark cart items.
                allProduct = database.getAllProduct();
                if (allProduct.size() != 0) {
                    Intent intent = new Intent(MoreActivity.this, CartListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MoreActivity.this, "Sorry you have no items in the cart.", Toast.LENGTH_LONG).show();
                }
            }
        });
        forget_pass_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the retrieval panel on top of the account panel, so layout6 and layout7
                // are both visible. The header text "Retrive Password" is what the Cancel handler
                // and onBackPressed look for to step back to Account.
                back1 = true;
                layout.setVisibility(View.GONE);
                back_txt.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                layout5.setVisibility(View.GONE);
                layout6.setVisibility(View.VISIBLE);
                layout7.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                back_txt.setVisibility(View.VISIBLE);
                back_txt.setText("Cancel");
                more.setText("Retrive Password");
            }
        });

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the tapped view's window token before any panel
                // changes.
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The feedback spacer is taken out on every back, so a new one is added only when
                // the feedback row or its text is touched again.
                if (tenplayout != null) {
                    feed_ll.removeView(tenplayout);
                    tenplayout.setVisibility(View.GONE);
                }
                // Checks run from the innermost view outward: news article, then product pager,
                // then any open panel. When none applies nothing happens, unlike onBackPressed,
                // which switches tabs.
                if (tab.equalsIgnoreCase("newdetail")) {
                    // tab is emptied first and then reused as the empty string that clears the
                    // title, the date and the web view.
                    tab = "";
                    news_details_ll.setVisibility(LinearLayout.GONE);
                    news_title.setText(tab);
                    news_publish_date.setText(tab);
                    news_web_view.loadData(tab, "text/html", "UTF-8");
                    wishList_listview.setVisibility(ListView.VISIBLE);
                } else if (tab.equalsIgnoreCase("viewpager")) {
                    // Closing the pager returns to the wishlist list but keeps back1 true, so the
                    // next back closes the panel itself.
                    back1 = true;
                    viewpager_ll.setVisibility(LinearLayout.GONE);
                    wishList_listview.setVisibility(ListView.VISIBLE);
                    tab = "";
                } else if (back1) {
                    back1 = false;
                    layout.setVisibility(View.GONE);
                    layout4.setVisibility(View.GONE);
                    layout5.setVisibility(View.GONE);
                    layout6.setVisibility(View.GONE);
                    layout7.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    back_txt.setVisibility(View.GONE);
                    more.setText("More");
                }

            }
        });

        // Sending needs three things, checked in this order: a stored login email, a non-blank
        // description and a network connection. Each missing one gives its own toast.
        sendfeedback_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
                    if (!description_edt.getText().toString().trim().equalsIgnoreCase("")) {
                        if (webservice.isInternetConnected(MoreActivity.this)) {
                            // The five arguments map by position to email, description, device
                            // type, feedback type and OS release in
                            // SendFeedbackclass.doInBackground, so their order must match.
                            new SendFeedbackclass(MoreActivity.this)
                                    .execute(SplashActivity.prefs.getString("email", ""), description_edt.getText().toString().trim(), "Android", "Customer", Build.VERSION.RELEASE);
                        } else {
                            Toast.makeText(MoreActivity.this, getResources().getString(R.string.error_internetconnection), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MoreActivity.this, "Please fill in your feedback to send.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MoreActivity.this, "Please Login in this app.", Toast.LENGTH_LONG).show();
                }
            }
        });

        back_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The Cancel text steps back one level. In the "cartpager" state it only clears
                // tab, from password retrieval it returns to the account panel, and from any other
                // open panel it returns to the menu.
                if (tab.equalsIgnoreCase("cartpager")) {
                    tab = "";
                    back1 = true;
                } else if (more.getText().toString().equalsIgnoreCase("Retrive Password")) {
                    layout7.setVisibility(View.GONE);
                    layout6.setVisibility(View.VISIBLE);
                    back_txt.setVisibility(View.VISIBLE);
                    back_txt.setText("Cancel");
                    more.setText("Account");
                } else if (back1) {
                    back1 = false;
                    layout.setVisibility(View.GONE);
                    layout4.setVisibility(View.GONE);
                    layout5.setVisibility(View.GONE);
                    layout6.setVisibility(View.GONE);
                    layout7.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                    back_txt.setVisibility(View.GONE);
                    more.setText("More");
                }
            }
        });

        // Despite its view id, this is the email and password login button on the account panel.
        google_img_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is checked in order: email format, then non-blank password, then network.
                // The keyboard is hidden only once both fields pass.
                if (isValidEmail(email_edt.getText().toString().trim())) {
                    if (!pass_edt.getText().toString().trim().equalsIgnoreCase("")) {
                        // hides keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (webservice.isInternetConnected(MoreActivity.this)) {
                            dialog = ProgressDialog.show(MoreActivity.this, "",
                                    "Login...");
                            // Created on the UI thread, so handleMessage runs there even though
                            // the messages come from the worker below. what 1 means doLogin
                            // accepted the login, and what 0 means failure with message already
                            // set.
                            final Handler handler = new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    // After a wishlist request, success restores the wishlist
                                    // header and loads it, while failure leaves the account panel
                                    // open. Otherwise an open panel is closed to the menu on
                                    // either outcome, and only success switches the label to
                                    // Logout.
                                    if (tab.equalsIgnoreCase("mywishlist")) {
                                        tab = "";
                                        if (msg.what == 1) {
                                            more_login_txt.setText("Logout");
                                            more.setText("My WishList");
                                            back_txt.setVisibility(View.GONE);
                                            back.setVisibility(View.VISIBLE);
                                            callWishListInit();
                                        }
                                    } else if (back1) {
                                        back1 = false;
                                        layout.setVisibility(View.GONE);
                                        layout2.setVisibility(View.GONE);
                                        layout4.setVisibility(View.GONE);
                                        layout5.setVisibility(View.GONE);
                                        layout6.setVisibility(View.GONE);
                                        layout7.setVisibility(View.GONE);
                                        back.setVisibility(View.GONE);
                                        back_txt.setVisibility(View.GONE);
                                        if (msg.what == 1) {
                                            more_login_txt.setText("Logout");
                                        }
                                        more.setText("More");
                                    }
                                    // message holds the server's own text after a success, or the
                                    // failure text set before what 0, so the toast shows in both
                                    // cases.
                                    Toast.makeText(MoreActivity.this, message,
                                            Toast.LENGTH_LONG).show();
                                }
                            };

                            new Thread() {

                                public void run() {
                                    try {
                                        // Posts the trimmed email and password as a JSON body
                                        // signed with the consumer built from the stored
                                        // preferences. The text fields are read on this worker
                                        // thread.
                                        json = Webservice
                                                .postAccessToken(
                                                        "https://api.bookstore.example/api/rest/getlogin/web",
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

                                        // A reply of the literal text "false" means the
                                        // credentials were refused. Any other reply goes to
                                        // doLogin, which decides from its message field. Any
                                        // exception, including a network error, ends in the
                                        // connection error message.
                                        if (!json.equalsIgnoreCase("false"))
                                            doLogin(
                                                    email_edt.getText()
                                                            .toString()
                                                            .trim(), json,
                                                    handler);
                                        else {
                                            message = "Incorrect email or password";
                                            handler.sendEmptyMessage(0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        message = getResources().getString(R.string.error_internetconnection);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }.start();

                        } else {
                            Toast.makeText(MoreActivity.this, getResources().getString(R.string.error_internetconnection), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MoreActivity.this, "Please Enter your Password.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MoreActivity.this, "Please Enter your Email Address.", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Steps back one level per press, checking in order: cart pager, news article, product pager,
     * password retrieval, then any open panel. With nothing open it switches the hosting
     * TabActivity to its first tab, so this activity must run as a tab child.
     */
    @Override
    public void onBackPressed() {

        if (tenplayout != null) {
            feed_ll.removeView(tenplayout);
            tenplayout.setVisibility(View.GONE);
        }

        if (tab.equalsIgnoreCase("cartpager")) {
            tab = "";
            back1 = true;
        } else if (tab.equalsIgnoreCase("newdetail")) {
            tab = "";
            wishList_listview.setVisibility(ListView.VISIBLE);
            news_details_ll.setVisibility(LinearLayout.GONE);
            news_title.setText(tab);
            news_publish_date.setText(tab);
            news_web_view.loadData(tab, "text/html", "UTF-8");
        } else if (tab.equalsIgnoreCase("viewpager")) {
            back1 = true;
            viewpager_ll.setVisibility(LinearLayout.GONE);
            // Unlike the back arrow, this path also hides the ViewPager itself along with its
            // container.
            viewPager.setVisibility(View.GONE);
            wishList_listview.setVisibility(ListView.VISIBLE);
            tab = "";
        } else if (more.getText().toString().equalsIgnoreCase("Retrive Password")) {
            layout7.setVisibility(View.GONE);
            layout6.setVisibility(View.VISIBLE);
            back_txt.setVisibility(View.VISIBLE);
            back_txt.setText("Cancel");
            more.setText("Account");
        } else if (back1) {
            back1 = false;
            layout.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
            layout7.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            back_txt.setVisibility(View.GONE);
            more.setText("More");
        } else {
            TabActivity parentActivity = (TabActivity) getParent();
            parentActivity.getTabHost().setCurrentTab(0);
        }

    }

    /**
     * Sends a password-reset request. The progress dialog is built in the constructor, so the task
     * must be created on the UI thread. execute expects the email first, then the website id.
     */
    private class Forgetpassclass extends AsyncTask<String, String, String> {
        Context ctx;
        private final ProgressDialog progressDialog;
        String errorMessage;
        String response;

        public Forgetpassclass(Context context) {
            this.ctx = context;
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
            String strUrl = "https://api.bookstore.example/api/rest/forgotpassword";
            JSONObject jsonParam = new JSONObject();
            String json;
            try {
                jsonParam.put("email", args[0]);
                // A failed put is only logged, and the request is still sent with whatever fields
                // were added.
                jsonParam.put("website_id", args[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            json = Webservice.getJSONFromUrl(strUrl, jsonParam,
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
            progressDialog.dismiss();
            back1 = true;
            layout.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
            back_txt.setVisibility(View.VISIBLE);
            layout7.setVisibility(View.GONE);
            back_txt.setText("Cancel");
            more.setText("Account");
            try {
                JSONObject obj = new JSONObject(json);
                String status = obj.getString("success");
                if (status.equals("0") || status.equals("null")) {
                    Toast.makeText(MoreActivity.this, "Unregister Email ID", Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(MoreActivity.this,
                            "" + obj.getString("message"), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends feedback text with device details. Like Forgetpassclass, it builds its dialog in the
     * constructor and reads its inputs by position from execute.
     */
    private class SendFeedbackclass extends AsyncTask<String, String, String> {
        Context ctx;
        private final ProgressDialog progressDialog;
        String errorMessage;
        String response;

        public SendFeedbackclass(Context context) {
            this.ctx = context;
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
            String strUrl = "https://api.bookstore.example/api/rest/userfeedback";
            JSONObject jsonParam = new JSONObject();
            String json;
            try {
                jsonParam.put("email", args[0]);
                jsonParam.put("description", args[1]);
                jsonParam.put("device_type", args[2]);
                jsonParam.put("feedback_type", args[3]);
                jsonParam.put("device_version", args[4]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            json = Webservice.getJSONFromUrl(strUrl, jsonParam,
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
            progressDialog.dismiss();
            back1 = false;
            layout.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
            layout7.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            back_txt.setVisibility(View.GONE);
            more.setText("More");
            String status;
            try {
                JSONObject obj = new JSONObject(json);
                status = obj.getString("feedback_id");
                if (status.length() != 0) {
                    Toast.makeText(MoreActivity.this, "Feedback successfully send", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e1) {
                Toast.makeText(MoreActivity.this, "Feedback is not send", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Binds the panel and form views, then sets up Facebook login, the token tracker, the login
     * label and the remaining listeners. onCreate relies on it for every view its own listeners
     * use.
     */
    private void getview() {
        layout = (LinearLayout) findViewById(R.id.about_ll);
        layout2 = (LinearLayout) findViewById(R.id.wishlist_ll);
        layout4 = (LinearLayout) findViewById(R.id.desc_ll);
        layout5 = (LinearLayout) findViewById(R.id.sendfback_ll);
        layout6 = (LinearLayout) findViewById(R.id.account_ll);
        layout7 = (LinearLayout) findViewById(R.id.retrive_pass_ll);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.rl2);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.rl3);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.rl4);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.rl5);
        relativeLayout6 = (RelativeLayout) findViewById(R.id.rl6);
        forgetpass_ll = (LinearLayout) findViewById(R.id.forgetpass_ll);
        sendfeedback_ll = (LinearLayout) findViewById(R.id.sendfeedback_ll);
        description_edt = (EditText) findViewById(R.id.description_edt);
        forgetpass_edit = (EditText) findViewById(R.id.forgetpass_edit);
        email_edt = (EditText) findViewById(R.id.email_edt);
        pass_edt = (EditText) findViewById(R.id.pass_edt);
        google_img_login = (LinearLayout) findViewById(R.id.google_img);
        facebook_img_login = (ImageView) findViewById(R.id.facebook_img);
        aboutweb_view = (WebView) findViewById(R.id.aboutweb_view);

        back = (ImageView) findViewById(R.id.backButton);
        more = (TextView) findViewById(R.id.activity_main_content_title);
        back_txt = (TextView) findViewById(R.id.author);
        more_login_txt = (TextView) findViewById(R.id.more_login_txt);

        forget_pass_txt = (TextView) findViewById(R.id.forget_pass_txt);
        webservice = new Webservice();
        description_edt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The SDK is initialised before the callback manager and login manager are used, since
        // both depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        callbackManager = CallbackManager.Factory.create();
        // Facebook login runs as a chain. loginToFacebook starts LoginManager, the result comes
        // back through onActivityResult to callbackManager, onSuccess asks the Graph API for the
        // user, and onCompleted passes the user to LoginFB.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // A null object means the Graph request returned no usable user,
                                // so the server error is shown and no login is attempted.
                                if (object == null) {
                                    Toast.makeText(MoreActivity.this, getResources().getString(R.string.error_server_reply), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                AccessToken.getCurrentAccessToken().getPermissions();
                                FacebookSdk.setIsDebugEnabled(true);
                                FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

                                System.out.println("AccessToken.getCurrentAccessToken() received");
                                // The profile may not be loaded yet right after login: the names then come from this reply.
                                Profile profile = Profile.getCurrentProfile();

                                // Names come from the current Profile when it is loaded, and
                                // otherwise from this reply. optString yields an empty string for
                                // a missing field.
                                String fname = profile != null ? profile.getFirstName() : object.optString("first_name");
                                String lname = profile != null ? profile.getLastName() : object.optString("last_name");

                                // Empty when the reply has no email field, and passed on to
                                // LoginFB unchanged in that case.
                                String email = object.optString("email");

                                // Stores the token's string form under "accesstoken". Logout sets
                                // that key back to null.
                                Editor editor = SplashActivity.prefs.edit();
                                editor.putString("accesstoken", AccessToken.
                                        getCurrentAccessToken().toString());
                                editor.commit();
                                LoginFB(email, fname, lname, "Facebook");
                            }

                        });
                Bundle parameters = new Bundle();
                // Requests the fields this callback reads. Only first_name, last_name and email
                // are used.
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
                System.out.println("error===" + error);
                // On an authorization error while a token is still present, the SDK session is
                // logged out so the next attempt starts without that token.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });
        // Logs the app's signing key hash. It does not affect login.
        fbInit();

        // This tracker only logs whether a token is present. loginToFacebook swaps it for one that
        // does nothing, and onDestroy stops the current one.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                System.out.println("===old===" + (currentAccessToken != null));
                System.out.println("=======token==" + (AccessToken.getCurrentAccessToken() != null));
            }
        };

        // The shared static may still be null here, so default shared preferences are loaded
        // first, since the email check below and the listeners read it.
        if (SplashActivity.prefs == null) {
            SplashActivity.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // A non-empty stored email is the login test used across this screen, so the row label
        // reads Logout when one is present.
        if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
            more_login_txt.setText("Logout");
        }

        forgetpass_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The format check comes first, and an empty text already fails it. The request
                // sends the trimmed email with website id "1".
                if (isValidEmail(forgetpass_edit.getText().toString().trim())) {
                    if (!forgetpass_edit.getText().toString().trim().equalsIgnoreCase("")) {
                        new Forgetpassclass(MoreActivity.this)
                                .execute(forgetpass_edit.getText().toString().trim(), "1");
                    }

                } else {
                    Toast.makeText(MoreActivity.this, "Invalid Email Address.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The network is checked before handing over to the Facebook login screen. Offline taps
        // only show a toast.
        facebook_img_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webservice.isInternetConnected(MoreActivity.this)) {
                    loginToFacebook();
                } else {
                    Toast.makeText(MoreActivity.this, "Error in internetconnection.", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Server login for social accounts, used by Facebook with type "Facebook" and by Google+ with
     * "google+". It shows a dialog, calls the social login endpoint on a worker, and passes any
     * accepted reply to doLogin with this same handler, so the UI is updated from one place.
     */
    private void LoginFB(final String email, final String fname, final String lname, final String loginType) {
        final ProgressDialog dialog = ProgressDialog.show(MoreActivity.this, "", "Please wait...");
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cleared on every outcome so a later automatic Google+ connection does not
                // trigger another login.
                googleplus_clicked = false;
                // what 0 only toasts the failure message. A success reopens the wishlist when it
                // was requested, or closes an open panel to the menu, switching the row label to
                // Logout in both cases without a toast.
                if (msg.what == 0) {
                    Toast.makeText(MoreActivity.this, message, Toast.LENGTH_LONG).show();
                } else if (tab.equalsIgnoreCase("mywishlist")) {
                    tab = "";
                    more_login_txt.setText("Logout");
                    more.setText("My WishList");
                    back_txt.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    callWishListInit();
                } else if (back1) {
                    back1 = false;
                    layout.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    layout4.setVisibility(View.GONE);
                    layout5.setVisibility(View.GONE);
                    layout6.setVisibility(View.GONE);
                    layout7.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                    back_txt.setVisibility(View.GONE);
                    more_login_txt.setText("Logout");
                    more.setText("More");
                }
            }
        };

        new Thread() {
            @Override
            public void run() {

                // The network check runs on the worker. Offline, the handler gets what 0 with the
                // connection error message.
                if (webservice.isInternetConnected(MoreActivity.this)) {
                    try {
                        // The names and type travel as URL path segments: email E, names F and L
                        // and type Facebook give "/E/F/L/Facebook". A literal "false" reply means
                        // the login was refused.
                        String jsonOutput = Webservice.callLoginSocial("/" + email + "/" + fname + "/" + lname + "/" + loginType, Webservice.getConsumer(SplashActivity.prefs));
                        if (!jsonOutput.equalsIgnoreCase("false")) {
                            doLogin(email, jsonOutput, handler);
                        } else {
                            message = "Incorrect email or password";
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        Log.e("", "Error executing request", e);
                        message = getResources().getString(R.string.error_internetconnection);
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
     * Asks before logging out. No changes nothing, and setCancelable(false) keeps the back key
     * from dismissing the dialog without a choice.
     */
    private void logOutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder.setTitle("Logout");
        alertDialogBuilder
                .setMessage("Are you sure want to Logout?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes clears the stored user id, email, cart id, customer flag and
                                // token (a null string removes the key), so every stored-email
                                // check now treats the user as logged out. loginwith and sessionid
                                // are left in place.
                                Editor editor = SplashActivity.prefs.edit();
                                editor.putString("user_id", "");
                                editor.putString("email", "");
                                editor.putString("shoppingcartid", "");
                                editor.putBoolean("customerset", false);
                                editor.putString("accesstoken", null);
                                editor.commit();
                                more_login_txt.setText("Login");
                                // The local cart rows, the badge and the cached wishlist and
                                // library files are removed along with the login.
                                database.deleteAllProduct();
                                notification_count_txt.setText("0");
                                File wishlistFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/wishlists");
                                wishlistFile.delete();
                                File libraryBookFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/librarybook");
                                libraryBookFile.delete();
                                // Only a Google+ login also clears the default account and
                                // disconnects the client, resetting the stored failure so the next
                                // tap connects from scratch.
                                if (!SplashActivity.prefs.getString("loginwith", "").equalsIgnoreCase("")) {
                                    if (SplashActivity.prefs.getString("loginwith", "").equalsIgnoreCase("googleplus")) {
                                        try {
                                            mPlusClient.clearDefaultAccount();
                                            mConnectionResult = null;
                                            mPlusClient.disconnect();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Called on a worker thread with a login reply. The login counts as accepted only when the
     * "message" field starts with "login successful" in any case, such as "Login successful.";
     * then user_id and email are stored and what 1 follows. Anything else, including bad JSON or a
     * missing field, sends what 0 with a fixed failure text.
     */
    private void doLogin(final String email, String jsonOutput, final Handler handler) {
        try {
            JSONObject jsonObject = new JSONObject(jsonOutput);
            message = jsonObject.getString("message");
            if (!jsonOutput.equalsIgnoreCase("false")
                    && message.toLowerCase().startsWith("login successful")) {
                Editor editor = SplashActivity.prefs.edit();
                // user_id comes from the reply, while the stored email is the value the caller
                // passed in.
                editor.putString("user_id", jsonObject.getString("user_id"));
                editor.putString("email", email);
                editor.commit();

                // A second worker fetches a SOAP session id for the cart service only when none is
                // stored yet. It sends what 1 even if that call fails, because the user login
                // itself has already succeeded.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (SplashActivity.prefs.getString("sessionid", "").equalsIgnoreCase("")) {
                                SoapObject request = new SoapObject("urn:Magento", "login");
                                request.addProperty("username", "androidapp");
                                request.addProperty("apiKey", "YOUR_API_KEY");
                                String sResponse = (String) webservice.CartCallService(request);
                                // The session id is kept both in Constants.SESSIONID and in prefs,
                                // where addCart looks for it later.
                                Constants.SESSIONID = sResponse;
                                Editor editor = SplashActivity.prefs.edit();
                                editor.putString("sessionid", Constants.SESSIONID);
                                editor.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(1);
                    }
                }.start();
            } else {
                message = "Incorrect email or password";
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            message = "Incorrect email or password";
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Shows the cached about-us page, then refreshes it. A worker reads the cache file into the
     * jsonOutput field, the handler loads its "content" field into the web view, and Getaboutus
     * then fetches the page again. Because the cache file exists, Getaboutus shows no dialog of
     * its own.
     */
    private void loadOfflineAboutdata() {

        dialog = ProgressDialog.show(MoreActivity.this, "", "Loading...");
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String Content = "";
                try {
                    JSONObject jobj = new JSONObject(jsonOutput);
                    Content = jobj.getString("content");
                    aboutweb_view.loadData(Content, "text/html", "UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new Getaboutus(MoreActivity.this).execute();
            }
        };

        new Thread() {
            public void run() {
                try {
                    File aboutUsFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/about_us");
                    FileInputStream stream = new FileInputStream(aboutUsFile);
                    try {
                        FileChannel fc = stream.getChannel();
                        // Maps the whole file read-only and decodes it with the platform default
                        // charset, so the cached text must be in that charset to read back
                        // correctly.
                        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                        jsonOutput = Charset.defaultCharset().decode(bb).toString();
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when reading failed. The handler's parse then fails, is logged, and
                // the online refresh still starts.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts the cart from the database so changes made while this screen was in the
        // background show on the badge.
        allProduct = new RKPDatabase(MoreActivity.this).getAllProduct();
        notification_count_txt.setText(String.valueOf(allProduct.size()));
        if (SplashActivity.prefs == null) {
            SplashActivity.prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
        }
        // Only switches the label to Logout. An empty email does not switch it back here;
        // logOutDialog does that itself.
        if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
            more_login_txt.setText("Logout");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
    }

    /**
     * Opens the wishlist for a logged-in user, or the account panel otherwise. The news list is
     * emptied first because the same list view shows both. On the account path, tab keeps
     * "mywishlist" so a later login comes back here.
     */
    private void callWishListInit() {
        newsArrayList.clear();
        if (newsAdapter != null)
            newsAdapter.notifyDataSetChanged();
        back1 = true;
        SplashActivity.prefs = PreferenceManager
                .getDefaultSharedPreferences(MoreActivity.this);
        if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
            layout2.setVisibility(View.VISIBLE);
            // Starts from the shared list in Webservice, so both names refer to the same list
            // until category is reassigned by a parse.
            category = Webservice.arrayList;
            File wishlistFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/wishlists");
            // Cached path: a worker parses the cache file, the handler builds both adapters from
            // it, and GetwishList then refreshes online. Because the file exists, GetwishList
            // shows no dialog and does not rebuild the adapters; the fresh reply goes to the cache
            // file and category.
            if (wishlistFile.exists()) {

                dialog = ProgressDialog.show(MoreActivity.this, "", "Loading...");
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (dialog != null)
                            dialog.dismiss();
                        wishList_listview.setVisibility(ListView.VISIBLE);
                        adapter = new MyWishListAdapter();
                        wishList_listview.setAdapter(adapter);
                        pagerAdapter = new CustomPagerAdapter(category);
                        viewPager.setAdapter(pagerAdapter);
                        new GetwishList(MoreActivity.this).execute(SplashActivity.prefs.getString("email", ""));
                    }
                };
                new Thread() {
                    public void run() {
                        String jsonOutput = "";
                        try {
                            File wishlistFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/wishlists");
                            FileInputStream stream = new FileInputStream(wishlistFile);
                            try {
                                FileChannel fc = stream.getChannel();
                                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                jsonOutput = Charset.defaultCharset().decode(bb).toString();
                            } finally {
                                stream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Parsing stays on the worker. An unreadable file leaves jsonOutput empty,
                        // and the result of parsing that is what the adapters receive.
                        category = webservice.parseWishlistdata(jsonOutput);
                        handler.sendEmptyMessage(0);
                    }
                }.start();
            } else {
                // Without a cache, GetwishList shows a loading dialog and builds the adapters
                // itself when the reply arrives.
                new GetwishList(MoreActivity.this).execute(SplashActivity.prefs.getString("email", ""));
            }
        } else {
            layout.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
            back_txt.setVisibility(View.VISIBLE);
            layout7.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            back_txt.setText("Cancel");
            more.setText("Account");
        }
    }

    /**
     * Opens the news list. The wishlist data is cleared first, then cached news is shown and
     * refreshed; with no cache, GetNews fetches it behind a loading dialog.
     */
    private void callNews() {
        category.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        File newsFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/news");
        if (newsFile.exists()) {
            dialog = ProgressDialog.show(this, "", "Loading...");
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (dialog != null)
                        dialog.dismiss();


                    newsAdapter = new NewsAdapter(newsArrayList);
                    wishList_listview.setAdapter(newsAdapter);
                    // The refresh starts only after the cached list is on screen. GetNews replaces
                    // the adapter again if the header still starts with "News".
                    new GetNews(MoreActivity.this).execute();
                }
            };
            new Thread() {
                public void run() {
                    String jsonOutput = "";
                    try {
                        File newsFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/news");
                        FileInputStream stream = new FileInputStream(newsFile);
                        try {
                            FileChannel fc = stream.getChannel();
                            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                            jsonOutput = Charset.defaultCharset().decode(bb).toString();
                        } finally {
                            stream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    newsArrayList = webservice.parseNewsData(jsonOutput);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        } else {
            new GetNews(MoreActivity.this).execute();
        }
    }

    /**
     * List rows for news items, each showing title and publish date and opening the article in the
     * detail panel when tapped.
     */
    private class NewsAdapter extends BaseAdapter {
        ArrayList<NewsUtils> parsedata = new ArrayList<NewsUtils>();

        public NewsAdapter(ArrayList<NewsUtils> parsedata) {
            this.parsedata = parsedata;
        }

        @Override
        public int getCount() {
            return parsedata.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            View retval = null;
            MyHolder holder;

            if (null == retval) {
                holder = new MyHolder();
                retval = mInflater.inflate(R.layout.news_row, null);
                holder.layout = (LinearLayout) retval.findViewById(R.id.news_row_ll);
                holder.title = (TextView) retval.findViewById(R.id.title_txt);
                holder.publish_date_txt = (TextView) retval.findViewById(R.id.publishdate_txt);

                retval.setTag(holder);
            } else {
                holder = (MyHolder) retval.getTag();
            }

            holder.title.setText(parsedata.get(position).getTitle());
            holder.publish_date_txt.setText(parsedata.get(position).getPublish_date());
            // The tap hides the list and shows the article. tab "newdetail" tells the back
            // handlers to close the article before anything else.
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tab = "newdetail";
                    wishList_listview.setVisibility(ListView.GONE);
                    news_details_ll.setVisibility(LinearLayout.VISIBLE);
                    news_title.setText(parsedata.get(position).getTitle());
                    news_publish_date.setText(parsedata.get(position).getPublish_date());
                    // The article is inserted at %s as a format argument, so a "%" inside it is
                    // not read as a format code. Content "<p>Hi</p>" becomes a justified body
                    // wrapping "<p>Hi</p>".
                    String text = "<html><body style=\"text-align:justify\"> %s </body></Html>";

                    news_web_view.getSettings().setJavaScriptEnabled(true);
                    news_web_view.loadDataWithBaseURL("", String.format(text, parsedata.get(position).getNews_content()), "text/html", "UTF-8", "");
                }
            });
            return retval;
        }

        class MyHolder {
            private TextView title, publish_date_txt;
            private LinearLayout layout;
        }

    }

    /**
     * Wishlist rows. Both count and row data come from the static Webservice.arrayList rather than
     * category.
     */
    private class MyWishListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Webservice.arrayList.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            View retval = null;
            MyHolder holder;

            if (null == retval) {
                holder = new MyHolder();
                retval = mInflater.inflate(R.layout.cat_list_row, null);
                holder.cat_ll = (LinearLayout) retval.findViewById(R.id.cat_ll);
                holder.title = (TextView) retval.findViewById(R.id.title_name);
                holder.name = (TextView) retval.findViewById(R.id.name);

                holder.discounted_rupees = (TextView) retval.findViewById(R.id.discounted_rupees);
                holder.red_line12 = retval.findViewById(R.id.red_line12);

                holder.rupees = (TextView) retval.findViewById(R.id.rupees);
                holder.image = (ImageView) retval.findViewById(R.id.list_image);
                holder.ratingBar = (RatingBar) retval.findViewById(R.id.rating);
                holder.img_row = (ImageView) retval.findViewById(R.id.img_row);
                retval.setTag(holder);
            } else {
                holder = (MyHolder) retval.getTag();
            }


            holder.title.setText(Webservice.arrayList.get(position).getName());
            // The subtitle joins author, publisher, language and publication date with " | "
            // between them.
            holder.name.setText(Webservice.arrayList.get(position).getAuthor_name() + " | " +
                    Webservice.arrayList.get(position).getPublication_name() + " | " +
                    Webservice.arrayList.get(position).getLanguage() + " | " +
                    Webservice.arrayList.get(position).getPublication_date());
            imageLoader.DisplayImage(Webservice.arrayList.get(position).getImage_url(), holder.image, getApplicationContext(), "author");

            String finalPrice = Webservice.arrayList.get(position).getFinal_price_without_tax();
            String regularPrice = Webservice.arrayList.get(position).getRegular_price_without_tax();

            // The two price strings are compared as text. When equal, only one price shows and the
            // old-price text and strike line are hidden. Otherwise the final price goes to rupees
            // and the regular one to discounted_rupees. Each is parsed and rounded, so "199.5000"
            // prints as 200 after the Rs string.
            if (finalPrice.equals(regularPrice)) {
                holder.discounted_rupees.setVisibility(View.GONE);
                holder.red_line12.setVisibility(View.GONE);

                holder.rupees.setText(getResources().getString(R.string.Rs) + " " + Math.round(Double.parseDouble(
                        Webservice.arrayList.get(position).getFinal_price_without_tax())));
            } else {
                holder.rupees.setText(getResources().getString(R.string.Rs) + " " +
                        Math.round(Double.parseDouble(Webservice.arrayList.get(position).getFinal_price_without_tax())));
                holder.discounted_rupees.setText(getResources().getString(R.string.Rs) + " " +
                        Math.round(Double.parseDouble(Webservice.arrayList.get(position).getRegular_price_without_tax())));
            }

            // Tapping a row opens the product pager at the same index, so the pager list and
            // Webservice.arrayList are used with matching positions.
            holder.cat_ll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    tab = "viewpager";
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(position);
                    wishList_listview.setVisibility(ListView.GONE);
                    viewpager_ll.setVisibility(LinearLayout.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                }
            });

            // review_summary is a percentage turned into stars out of five: "80" gives 5 × 0.8 =
            // 4.0. A value that is not an integer throws NumberFormatException here.
            float rating = (5) * (Integer.parseInt(Webservice.arrayList.get(position).getReview_summary()) / 100f);
            holder.ratingBar.setRating(rating);
            // Type "simple" gets a paperback or hardback icon by binding. Any other type gets the
            // digital icon.
            if (Webservice.arrayList.get(position).getType_id().equalsIgnoreCase("simple")) {
                if (Webservice.arrayList.get(position).getBinding().equalsIgnoreCase("paperback")) {
                    holder.img_row.setBackgroundResource(R.drawable.icon_paperback);
                } else {
                    holder.img_row.setBackgroundResource(R.drawable.icon_hard);
                }
            } else {
                holder.img_row.setBackgroundResource(R.drawable.icon_digital);
            }

            return retval;
        }

        class MyHolder {
            private ImageView image, img_row;
            private TextView title, name, rupees, discounted_rupees;
            private RatingBar ratingBar;
            private View red_line12;
            private LinearLayout cat_ll;
        }
    }

    /**
     * Pages of full product details for the wishlist items, each with details, ratings and
     * related-books tabs plus wishlist and cart buttons.
     */
    class CustomPagerAdapter extends PagerAdapter {

        ArrayList<Products_Details> arrayList = new ArrayList<Products_Details>();

        /**
         * Before keeping the list, marks every item whose entity id matches a cart row, ignoring
         * case, as already in the cart. It changes the passed objects themselves and never clears
         * a flag that is already set.
         */
        public CustomPagerAdapter(ArrayList<Products_Details> parsedata) {
            for (int i = 0; i < parsedata.size(); i++) {
                for (int j = 0; j < allProduct.size(); j++) {
                    if (parsedata.get(i).getEntity_id().equalsIgnoreCase(allProduct.get(j).getEntity_id())) {
                        parsedata.get(i).setAddCart(true);
                        // One match is enough, so the inner loop stops at the first equal id.
                        break;
                    }
                }
            }

            this.arrayList = parsedata;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // matching test.
            return view == object;
        }

        /**
         * Inflates one page for position, fills it from arrayList and wires its tabs and buttons.
         * The listeners capture position and the holder, so each acts on its own page only.
         */
        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            View retval = null;
            final MyHolder holder;

            if (null == retval) {
                holder = new MyHolder();
                retval = mInflater.inflate(R.layout.product_details, null);
                holder.list_image = (ImageView) retval.findViewById(R.id.list_image);
                holder.header_title = (TextView) retval.findViewById(R.id.header_title);
                holder.author_name = (TextView) retval.findViewById(R.id.author_name);

                holder.discounted_rupees = (TextView) retval.findViewById(R.id.discounted_rupees);

                holder.rupees = (TextView) retval.findViewById(R.id.rupees);
                holder.radio0_img = (TextView) retval.findViewById(R.id.radio0);
                holder.radio1_img = (TextView) retval.findViewById(R.id.radio1);
                holder.radio2_img = (TextView) retval.findViewById(R.id.radio2);

                holder.destcription_txt = (TextView) retval.findViewById(R.id.destcription_txt);
                holder.red_line12 = retval.findViewById(R.id.red_line12);

                holder.author = (TextView) retval.findViewById(R.id.author_txt);
                holder.page = (TextView) retval.findViewById(R.id.pages_txt);
                holder.year = (TextView) retval.findViewById(R.id.year_txt);
                holder.binding = (TextView) retval.findViewById(R.id.binding_txt);
                holder.language = (TextView) retval.findViewById(R.id.language_txt);
                holder.publisher = (TextView) retval.findViewById(R.id.publisher_txt);
                holder.isbn = (TextView) retval.findViewById(R.id.isbn_txt);
                holder.isbn_txt = (TextView) retval.findViewById(R.id.isbntxt_txt);
                holder.author_ll = (LinearLayout) retval.findViewById(R.id.author_ll);
                holder.page_ll = (LinearLayout) retval.findViewById(R.id.pages_ll);
                holder.year_ll = (LinearLayout) retval.findViewById(R.id.year_ll);
                holder.binding_ll = (LinearLayout) retval.findViewById(R.id.binding_ll);
                holder.language_ll = (LinearLayout) retval.findViewById(R.id.language_ll);
                holder.publisher_ll = (LinearLayout) retval.findViewById(R.id.publisher_ll);
                holder.isbn_ll = (LinearLayout) retval.findViewById(R.id.isbn_ll);
                holder.detail_scroll = (ScrollView) retval.findViewById(R.id.detail_scroll);
                holder.rating_ll = (LinearLayout) retval.findViewById(R.id.rating_ll);
                holder.rating_txt = (TextView) retval.findViewById(R.id.rating_txt);
                holder.ratingBar = (RatingBar) retval.findViewById(R.id.rating_bar);
                holder.author_listview = (HorizontalListView) retval.findViewById(R.id.author_listview);
                holder.related_scroll = (ScrollView) retval.findViewById(R.id.relate_scroll);
                holder.add_wishlist = (Button) retval.findViewById(R.id.add_wishlist);
                holder.listview_books = (HorizontalListView) retval.findViewById(R.id.listview_books);
                holder.progress_book = (ProgressBar) retval.findViewById(R.id.progress_book);
                holder.progress_list = (ProgressBar) retval.findViewById(R.id.progress_list);
                holder.addCart_btn = (Button) retval.findViewById(R.id.addCart_btn);
                holder.progressBar1 = (ProgressBar) retval.findViewById(R.id.progressBar1);
                holder.outofstock_txt = (TextView) retval.findViewById(R.id.outofstock_txt);
                holder.authorby_ll = (LinearLayout) retval.findViewById(R.id.authorby_ll);

                retval.setTag(holder);
            } else {
                holder = (MyHolder) retval.getTag();
            }

            holder.authorby_ll.setVisibility(View.GONE);

            // Details tab: shows the description and the detail scroll, hides ratings and related
            // books, and moves the highlight to the left tab.
            holder.radio0_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.related_scroll.setVisibility(View.GONE);
                    holder.detail_scroll.setVisibility(View.VISIBLE);
                    holder.rating_ll.setVisibility(LinearLayout.GONE);
                    holder.destcription_txt.setVisibility(TextView.VISIBLE);
                    holder.radio0_img.setBackgroundResource(R.drawable.details_tag_sel_left);
                    holder.radio1_img.setBackgroundColor(Color.TRANSPARENT);
                    holder.radio2_img.setBackgroundColor(Color.TRANSPARENT);
                    holder.radio0_img.setTextColor(Color.WHITE);
                    holder.radio1_img.setTextColor(Color.parseColor("#263242"));
                    holder.radio2_img.setTextColor(Color.parseColor("#263242"));
                }
            });

            // Ratings tab: shows only the ratings block and moves the highlight to the middle tab.
            holder.radio1_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.related_scroll.setVisibility(View.GONE);
                    holder.rating_ll.setVisibility(LinearLayout.VISIBLE);
                    holder.detail_scroll.setVisibility(View.GONE);
                    holder.destcription_txt.setVisibility(View.GONE);
                    holder.radio0_img.setBackgroundColor(Color.TRANSPARENT);
                    holder.radio1_img.setBackgroundResource(R.drawable.details_tag_sel_middle);
                    holder.radio2_img.setBackgroundColor(Color.TRANSPARENT);
                    holder.radio0_img.setTextColor(Color.parseColor("#263242"));
                    holder.radio1_img.setTextColor(Color.WHITE);
                    holder.radio2_img.setTextColor(Color.parseColor("#263242"));
                }
            });

            // Related tab: shows the related-books scroll, then loads the books of the product's
            // first category, from cache first when present and then online. A product without
            // categories loads nothing.
            holder.radio2_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.related_scroll.setVisibility(View.VISIBLE);
                    holder.rating_ll.setVisibility(LinearLayout.GONE);
                    holder.detail_scroll.setVisibility(View.GONE);
                    holder.destcription_txt.setVisibility(View.GONE);
                    holder.radio0_img.setBackgroundColor(Color.TRANSPARENT);
                    holder.radio1_img.setBackgroundColor(Color.TRANSPARENT);
                    holder.radio2_img.setBackgroundResource(R.drawable.detail_tag_sel_right);
                    holder.radio0_img.setTextColor(Color.parseColor("#263242"));
                    holder.radio1_img.setTextColor(Color.parseColor("#263242"));
                    holder.radio2_img.setTextColor(Color.WHITE);
                    // get all catbooks........
                    tempArrayList = new ArrayList<Products_Details>();
                    holder.progress_book.setVisibility(View.VISIBLE);
                    if (arrayList.get(position).getCategories().size() > 0) {
                        holder.progress_list.setVisibility(View.VISIBLE);
                        // The cache name uses the first category id, so category 12 reads
                        // ReaderShelf/author_books_cat_12, the same name getOnlineDataByCat saves
                        // under.
                        File categoryBooksFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/author_books_cat_" + arrayList.get(position).getCategories().get(0));
                        if (categoryBooksFile.exists()) {
                            final Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    holder.progress_list.setVisibility(View.GONE);
                                    // The cached list is shown first, then getOnlineDataByCat
                                    // replaces it with the server's list.
                                    holder.author_listview.setAdapter(new AuthorAdapter(ArrayListBooks));
                                    getOnlineDataByCat(holder, position);
                                }
                            };
                            new Thread() {
                                public void run() {
                                    try {
                                        String jsonOutput = "";
                                        try {
                                            File categoryBooksFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/author_books_cat_" + arrayList.get(position).getCategories().get(0));
                                            FileInputStream stream = new FileInputStream(categoryBooksFile);
                                            try {
                                                FileChannel fc = stream.getChannel();
                                                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                                jsonOutput = Charset.defaultCharset().decode(bb).toString();
                                            } finally {
                                                stream.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Parsing happens on the worker. ArrayListBooks is a
                                        // shared field that the handler reads after the message
                                        // arrives.
                                        ArrayListBooks = webservice.parseCategorydata(jsonOutput);

                                        handler.sendEmptyMessage(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            getOnlineDataByCat(holder, position);
                        }
                    }
                }
            });

            // Every page is a wishlist item, so the wishlist button starts in its remove state.
            holder.add_wishlist.setBackgroundResource(R.drawable.btnremovewishlist);

            // The cart button follows the flag set by the constructor or by a finished cart call.
            // An out-of-stock product gets its own background further down.
            if (arrayList.get(position).isAddCart())
                holder.addCart_btn.setBackgroundResource(R.drawable.remove_cart);
            else
                holder.addCart_btn.setBackgroundResource(R.drawable.add_cart);

            // The text uses the size of the review data list and the total review count: 3 entries
            // and 5 reviews read "3 Ratings and  5 Reviews in Total". The bar shows the same size
            // as stars.
            holder.rating_txt.setText(arrayList.get(position).getTotal_review_data().size() + " Ratings and  " + arrayList.get(position).getTotal_reviews() + " Reviews in Total");
            holder.ratingBar.setRating(arrayList.get(position).getTotal_review_data().size());
            holder.header_title.setText(arrayList.get(position).getName());
            holder.author_name.setText("By " + arrayList.get(position).getAuthor_name());


            // An empty description hides the text view, which the details tab would otherwise
            // show.
            if (!arrayList.get(position).getDescription().equalsIgnoreCase("")) {
                holder.destcription_txt.setText(arrayList.get(position).getDescription());
            } else {
                holder.destcription_txt.setVisibility(View.GONE);
            }
            imageLoader.DisplayImage(arrayList.get(position).getImage_url(), holder.list_image, getApplicationContext(), "");
            String finalPrice = arrayList.get(position).getFinal_price_without_tax();
            String regularPrice = arrayList.get(position).getRegular_price_without_tax();

            if (finalPrice.equals(regularPrice)) {
                holder.discounted_rupees.setVisibility(View.GONE);
                holder.red_line12.setVisibility(View.GONE);

                holder.rupees.setText(getResources().getString(R.string.Rs) + " " +
                        Math.round(Double.parseDouble(arrayList.get(position).getFinal_price_without_tax())));
            } else {
                holder.rupees.setText(getResources().getString(R.string.Rs) + " " +
                        Math.round(Double.parseDouble(arrayList.get(position).getFinal_price_without_tax())));
                holder.discounted_rupees.setText(getResources().getString(R.string.Rs) + " " +
                        Math.round(Double.parseDouble(arrayList.get(position).getRegular_price_without_tax())));
            }

            // Each detail row below is made visible only for a non-empty value, and most also skip
            // the literal text "null". Each page is freshly inflated, so no value carries over
            // from another product.
            if (!arrayList.get(position).getAuthor_name().trim().equalsIgnoreCase("")) {
                holder.author_ll.setVisibility(View.VISIBLE);
                holder.author.setText(arrayList.get(position).getAuthor_name());
            }

            if (!arrayList.get(position).getPages().equalsIgnoreCase("")
                    && !arrayList.get(position).getPages().equalsIgnoreCase("null")) {
                holder.page_ll.setVisibility(View.VISIBLE);
                holder.page.setText(arrayList.get(position).getPages());
            }

            if (!arrayList.get(position).getPublication_date().equalsIgnoreCase("")
                    && !arrayList.get(position).getPublication_date().equalsIgnoreCase("null")) {
                holder.year_ll.setVisibility(View.VISIBLE);
                holder.year.setText(arrayList.get(position).getPublication_date());
            }

            // Downloadable products show no binding row.
            if (!arrayList.get(position).getType_id().equalsIgnoreCase("downloadable")) {
                if (!arrayList.get(position).getBinding().equalsIgnoreCase("") 
                   && !arrayList.get(position).getBinding().equalsIgnoreCase("null")) {
                    holder.binding_ll.setVisibility(View.VISIBLE);
                    holder.binding.setText(arrayList.get(position).getBinding());
                }
            }

            if (!arrayList.get(position).getLanguage().equalsIgnoreCase("")) {
                holder.language_ll.setVisibility(View.VISIBLE);
                holder.language.setText(arrayList.get(position).getLanguage());
            }

            if (!arrayList.get(position).getPublication_name().equalsIgnoreCase("")) {
                holder.publisher_ll.setVisibility(View.VISIBLE);
                holder.publisher.setText(arrayList.get(position).getPublication_name());
            }

            // ISBN-13 is preferred. ISBN-10 is shown only when ISBN-13 is empty or "null".
            if (!arrayList.get(position).getIsbn13().equalsIgnoreCase("")
                    && !arrayList.get(position).getIsbn13().equalsIgnoreCase("null")) {
                holder.isbn_ll.setVisibility(View.VISIBLE);
                holder.isbn_txt.setText("ISBN 13");
                holder.isbn.setText(arrayList.get(position).getIsbn13());
            } else if (!arrayList.get(position).getIsbn10().equalsIgnoreCase("")
                    && !arrayList.get(position).getIsbn10().equalsIgnoreCase("null")) {
                holder.isbn_ll.setVisibility(View.VISIBLE);
                holder.isbn_txt.setText("ISBN 10");
                holder.isbn.setText(arrayList.get(position).getIsbn10());
            }

            // The processing flag lives on the product, so a page recreated while a cart call is
            // running still shows the spinner.
            if (arrayList.get(position).isProcessing()) {
                holder.progressBar1.setVisibility(View.VISIBLE);
            }

            // Stock "0" shows the out-of-stock label and replaces the cart button background set
            // above.
            if (arrayList.get(position).getIs_in_stock().equalsIgnoreCase("0")) {
                holder.outofstock_txt.setVisibility(View.VISIBLE);
                holder.addCart_btn.setBackgroundResource(R.drawable.out_of_stock);
            }

            // When online and logged in, removes this product from the server wishlist; a success
            // value of "1" gives what 1. The list is refreshed after either outcome, so list and
            // pager follow the server.
            holder.add_wishlist.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webservice.isInternetConnected(MoreActivity.this)) {
                        if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
                            final ProgressDialog dialog = ProgressDialog.show(MoreActivity.this, "", "Please wait...");
                            final Handler handler = new Handler() {
                                public void handleMessage(Message msg) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    if (msg.what == 1) {
                                        holder.add_wishlist.setBackgroundResource(R.drawable.btnaddwishlist);
                                        Toast.makeText(MoreActivity.this, "Remove Wishlist successful.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(MoreActivity.this, "Remove Wishlist unsuccessful.", Toast.LENGTH_LONG).show();
                                    }
                                    refreshWishLish(SplashActivity.prefs.getString("email", ""));
                                }
                            };
                            new Thread() {
                                public void run() {
                                    try {
                                        // The product's entity id is the last path segment of the
                                        // delete call.
                                        String strUrl = "https://api.bookstore.example/api/rest/wishlist/delete/" + arrayList.get(position).getEntity_id();
                                        String json = Webservice.callAccessToken(strUrl, Webservice.getConsumer(SplashActivity.prefs));
                                        System.out.println("===json remove==" + json + "===id==" + arrayList.get(position).getEntity_id());
                                        String status = new JSONObject(json).getString("success");
                                        if (status.equalsIgnoreCase("1")) {
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }.start();

                        } else {
                            Toast.makeText(MoreActivity.this, "Please Login in this app", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MoreActivity.this, getResources().getString(R.string.error_internetconnection), Toast.LENGTH_LONG).show();

                    }
                }
            });

            // Toggles the cart. The button is disabled and the product marked as processing before
            // the call, and the cart handlers undo both. An out-of-stock product undoes them at
            // once with a toast.
            holder.addCart_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webservice.isInternetConnected(MoreActivity.this)) {
                        holder.progressBar1.setVisibility(View.VISIBLE);
                        holder.addCart_btn.setEnabled(false);
                        arrayList.get(position).setProcessing(true);
                        if (!arrayList.get(position).isAddCart()) {
                            if (arrayList.get(position).getIs_in_stock().equalsIgnoreCase("1")) {
                                addCart(position, holder);
                            } else {
                                holder.progressBar1.setVisibility(View.GONE);
                                holder.addCart_btn.setEnabled(true);
                                arrayList.get(position).setProcessing(false);
                                Toast.makeText(MoreActivity.this, "This product is out of stock.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            deleteCart(position, holder);
                        }
                    } else {
                        Toast.makeText(MoreActivity.this, getResources().getString(R.string.error_internetconnection), Toast.LENGTH_LONG).show();
                    }
                }

            });

            ((ViewPager) container).addView(retval);
            // Returns the view just added to the container, which isViewFromObject later compares
            // against.
            return retval;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added. The product state stays in
            // arrayList.
            container.removeView((View) object);
        }

        /**
         * Loads other books by the product's author into tempArrayList and caches the reply under
         * "author_books_" plus the author. An exception is only logged, and the handler is then
         * not called.
         */
        private void getOnlineData(final MyHolder holder, final int position) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    holder.progress_book.setVisibility(View.GONE);
                    holder.listview_books.setAdapter(new AuthorAdapter(tempArrayList));
                }
            };
            new Thread() {
                public void run() {
                    try {
                        String jsonOutput = Webservice.callAccessToken("https://api.bookstore.example/api/rest/product/" + arrayList.get(position).getAuthor() +
                                "/" + SplashActivity.prefs.getString("STORE_ID", "1"),
                                Webservice.getConsumer(SplashActivity.prefs));
                        tempArrayList = webservice.parseCategorydata(jsonOutput);
                        Webservice.generateNoteOnSD("author_books_" + arrayList.get(position).getAuthor(), jsonOutput);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        /**
         * Adds one unit of the product to the server cart. Here what 0 means success, the opposite
         * of the login handlers: the badge goes up by one, the button switches to remove, and the
         * product is saved to the local cart database.
         */
        private void addCart(final int pos, final MyHolder holder) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    arrayList.get(pos).setProcessing(false);
                    holder.progressBar1.setVisibility(View.GONE);
                    holder.addCart_btn.setEnabled(true);
                    if (msg.what == 0) {
                        // The badge text is parsed back to a number, so "3" becomes "4". This
                        // needs the badge to hold plain digits.
                        notification_count_txt.setText(String.valueOf(Integer.valueOf(notification_count_txt.getText().toString()).intValue() + 1));
                        Toast.makeText(MoreActivity.this, "Item has been add to your cart.", Toast.LENGTH_LONG).show();
                        holder.addCart_btn.setBackgroundResource(R.drawable.remove_cart);
                        arrayList.get(pos).setAddCart(true);
                        database.AddToCart(arrayList.get(pos));
                    } else {
                        arrayList.get(pos).setAddCart(false);
                    }
                }
            };

            new Thread() {
                public void run() {
                    SoapObject request;
                    String sResponse;
                    boolean bResponse;
                    // Without a stored session, the worker logs in to the SOAP service, stores the
                    // session, creates a cart for store 1, stores its id and then adds the item.
                    // With a session, it creates a cart only when no cart id is stored, then adds
                    // the item.
                    if (SplashActivity.prefs.getString("sessionid", "").equalsIgnoreCase("")) {
                        request = new SoapObject("urn:Magento", "login");

                        request.addProperty("username", "androidapp");
                        request.addProperty("apiKey", "YOUR_API_KEY");

                        sResponse = (String) webservice.CartCallService(request);
                        Constants.SESSIONID = sResponse;
                        Editor editor = SplashActivity.prefs.edit();
                        editor.putString("sessionid", Constants.SESSIONID);
                        editor.commit();
                        request = new SoapObject("urn:Magento", "shoppingCartCreate");
                        request.addProperty("sessionId", Constants.SESSIONID);
                        request.addProperty("storeId", Integer.valueOf(1));
                        sResponse = String.valueOf(webservice.CartCallService(request));
                        Constants.SHOPPINGID = sResponse;
                        Editor editor2 = SplashActivity.prefs.edit();
                        editor2.putString("shoppingcartid", Constants.SHOPPINGID);
                        editor2.commit();

                        bResponse = webservice.addInCart(arrayList.get(pos), "shoppingCartProductAdd", true, 1);
                        System.out.println("====bbbb===" + bResponse);
                        // addInCart returning true maps to what 0, and false to what 1.
                        int what = (bResponse) ? 0 : 1;
                        handler.sendEmptyMessage(what);
                    } else {
                        String shoppingid = SplashActivity.prefs.getString("shoppingcartid", "");
                        if (SplashActivity.prefs.getString("shoppingcartid", "").equalsIgnoreCase("")) {
                            request = new SoapObject("urn:Magento", "shoppingCartCreate");
                            request.addProperty("sessionId", Constants.SESSIONID);
                            request.addProperty("storeId", Integer.valueOf(1));
                            sResponse = String.valueOf(webservice.CartCallService(request));
                            Constants.SHOPPINGID = sResponse;
                            Editor editor2 = SplashActivity.prefs.edit();
                            editor2.putString("shoppingcartid", Constants.SHOPPINGID);
                            editor2.commit();
                        }

                        bResponse = webservice.addInCart(arrayList.get(pos), "shoppingCartProductAdd", true, 1);
                        System.out.println("====bbbb===" + bResponse);
                        int what = (bResponse) ? 0 : 1;
                        handler.sendEmptyMessage(what);
                    }
                }
            }.start();
        }

        /**
         * Removes the product from the server cart, with the same what convention as addCart.
         * Success lowers the badge, flips the button back to add and deletes the local row.
         * Failure keeps the product marked as in the cart.
         */
        private void deleteCart(final int pos, final MyHolder holder) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    holder.addCart_btn.setEnabled(true);
                    arrayList.get(pos).setProcessing(false);
                    holder.progressBar1.setVisibility(View.GONE);
                    if (msg.what == 0) {
                        notification_count_txt.setText(String.valueOf(Integer.valueOf(notification_count_txt.getText().toString()).intValue() - 1));
                        Toast.makeText(MoreActivity.this, "Item has been removed from your cart.", Toast.LENGTH_LONG).show();
                        holder.addCart_btn.setBackgroundResource(R.drawable.add_cart);
                        arrayList.get(pos).setAddCart(false);
                        database.deleteProduct(arrayList.get(pos).getEntity_id());
                    } else {
                        arrayList.get(pos).setAddCart(true);
                    }
                }
            };
            new Thread() {
                public void run() {
                    boolean bResponse = webservice.addInCart(arrayList.get(pos), "shoppingCartProductRemove", true, 1);
                    System.out.println("====bbbb===" + bResponse);
                    int what = (bResponse) ? 0 : 1;
                    handler.sendEmptyMessage(what);
                }
            }.start();
        }

        /**
         * Fetches the first ten books of the product's first category into ArrayListBooks, caches
         * the reply for the related tab and shows the books in author_listview. An exception is
         * only logged.
         */
        private void getOnlineDataByCat(final MyHolder holder, final int position) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    holder.progress_list.setVisibility(View.GONE);
                    holder.author_listview.setAdapter(new AuthorAdapter(ArrayListBooks));
                }
            };
            new Thread() {
                public void run() {
                    try {
                        String jsonOutput = Webservice.callAccessToken("https://api.bookstore.example/api/rest/customproducts/" + arrayList.get(position).getCategories().get(0) +
                                "?page=1&limit=10", Webservice.getConsumer(SplashActivity.prefs));
                        ArrayListBooks = webservice.parseCategorydata(jsonOutput);
                        Webservice.generateNoteOnSD("author_books_cat_" + arrayList.get(position).getCategories().get(0), jsonOutput);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        class MyHolder {
            private ImageView list_image;
            private Button add_wishlist, addCart_btn;
            private TextView header_title, destcription_txt, rating_txt, year, binding, page, language, author, author_name,
                    publisher, isbn, isbn_txt, discounted_rupees, outofstock_txt;
            private LinearLayout rating_ll, author_ll, page_ll, year_ll, binding_ll, language_ll, publisher_ll, isbn_ll, authorby_ll;
            private View red_line12;
            private TextView radio0_img, radio1_img, radio2_img, rupees;
            private ProgressBar progressBar1, progress_book, progress_list;
            private RatingBar ratingBar;
            private ScrollView detail_scroll, related_scroll;
            private HorizontalListView author_listview, listview_books;
        }
    }

    /**
     * Re-fetches the wishlist after a removal, rewrites its cache and rebuilds both adapters.
     * Offline or on error, the adapters are rebuilt from the current category.
     */
    private void refreshWishLish(final String email) {
        final ProgressDialog dialog = ProgressDialog.show(MoreActivity.this, "", "Please wait...");
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                adapter = new MyWishListAdapter();
                wishList_listview.setAdapter(adapter);
                pagerAdapter = new CustomPagerAdapter(category);
                viewPager.setAdapter(pagerAdapter);
            }
        };
        new Thread() {
            public void run() {
                try {
                    if (webservice.isInternetConnected(MoreActivity.this)) {
                        String jsonOutput = Webservice.callAccessToken("https://api.bookstore.example/api/rest/wishlist/retrieve/"
                                + email + "/" + SplashActivity.prefs.getString("STORE_ID", "1"),
                                Webservice.getConsumer(SplashActivity.prefs));
                        Webservice.generateNoteOnSD("wishlists", jsonOutput);
                        category = webservice.parseWishlistdata(jsonOutput);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Fetches the about-us page. A dialog is shown only when no cache exists, since with a cache
     * the cached text is already on screen.
     */
    class Getaboutus extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        private Context ctx;

        public Getaboutus(Context mContext) {
            ctx = mContext;
            File aboutUsFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/about_us");
            if (!aboutUsFile.exists()) {
                dialog = ProgressDialog.show(mContext, "", "Loading...");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reloads the shared preferences into the static before the worker reads the consumer
            // from it.
            SplashActivity.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonOutput = "";
            // Returns an empty string offline or on failure. The post step then fails to parse it
            // and leaves the web view as it was.
            if (webservice.isInternetConnected(ctx)) {
                try {
                    jsonOutput = Webservice.callAccessToken("https://api.bookstore.example/api/rest/static_page/about-us", Webservice.getConsumer(SplashActivity.prefs));
                    Webservice.generateNoteOnSD("about_us", jsonOutput);
                } catch (Exception e) {
                    Log.e("", "Error executing request", e);
                }
            }
            return jsonOutput;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String Content = "";
            try {
                JSONObject jobj = new JSONObject(result);
                Content = jobj.getString("content");
                aboutweb_view.loadData(Content, "text/html", "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches news, caches the reply and parses it into newsArrayList on the worker. The dialog
     * appears only when no cache exists.
     */
    class GetNews extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        private Context ctx;
        File newsFile;

        public GetNews(Context mContext) {
            ctx = mContext;
            newsFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/news");
            if (!newsFile.exists()) {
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
            if (webservice.isInternetConnected(ctx)) {
                try {
                    jsonOutput = Webservice.callAccessToken("https://api.bookstore.example/api/rest/news", Webservice.getConsumer(SplashActivity.prefs));
                    Webservice.generateNoteOnSD("news", jsonOutput);

                    newsArrayList = webservice.parseNewsData(jsonOutput);
                } catch (Exception e) {
                    Log.e("", "Error executing request", e);
                }
            }
            return jsonOutput;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            // The adapter is replaced only while the header still starts with "News", so a reply
            // arriving after the user moved to the wishlist does not take over the shared list
            // view.
            if (more.getText().toString().startsWith("News")) {
                newsAdapter = new NewsAdapter(newsArrayList);
                wishList_listview.setAdapter(newsAdapter);
            }
        }

    }

    /**
     * Fetches the wishlist for the email passed to execute, caches the reply and parses it into
     * category. It shows and dismisses the activity's dialog field.
     */
    class GetwishList extends AsyncTask<String, String, String> {
        File wishlistFile;
        boolean cached;
        private Context ctx;

        public GetwishList(Context mContext) {
            ctx = mContext;
            wishlistFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/wishlists");
            // Whether the cache existed is captured at construction, before doInBackground writes
            // the file, so the post step knows whether the cached path already built the adapters.
            cached = wishlistFile.exists();
            if (!cached) {
                dialog = ProgressDialog.show(MoreActivity.this, "", "Loading...");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonOutput = "";
            try {
                // Offline, nothing is fetched and category keeps its current value.
                if (webservice.isInternetConnected(ctx)) {
                    jsonOutput = Webservice
                            .callAccessToken(
                                    "https://api.bookstore.example/api/rest/wishlist/retrieve/"
                                            + params[0] + "/"
                                            + SplashActivity.prefs.getString(
                                            "STORE_ID", "1"),
                                    Webservice.getConsumer(SplashActivity.prefs));
                    Webservice.generateNoteOnSD("wishlists", jsonOutput);
                    category = webservice.parseWishlistdata(jsonOutput);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonOutput;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Adapters are built here only on the uncached path; with a cache, callWishListInit's
            // handler has already built them.
            if (!cached) {
                adapter = new MyWishListAdapter();
                wishList_listview.setAdapter(adapter);
                pagerAdapter = new CustomPagerAdapter(category);
                viewPager.setAdapter(pagerAdapter);
            }
        }

    }

    /**
     * Cells of the horizontal book strips, each showing a cover, a title and an author name from
     * the given list.
     */
    private class AuthorAdapter extends BaseAdapter {
        ArrayList<Products_Details> parsedata = new ArrayList<Products_Details>();

        public AuthorAdapter(ArrayList<Products_Details> parsedata) {
            this.parsedata = parsedata;
        }

        @Override
        public int getCount() {
            return parsedata.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            View retval = null;
            MyHolder holder;
            if (null == retval) {
                holder = new MyHolder();
                retval = mInflater.inflate(R.layout.viewitem, null);
                holder.title = (TextView) retval.findViewById(R.id.title);
                holder.author_name = (TextView) retval.findViewById(R.id.publisher_name);
                holder.image = (ImageView) retval.findViewById(R.id.image);
                retval.setTag(holder);
            } else {
                holder = (MyHolder) retval.getTag();
            }

            holder.title.setText(parsedata.get(position).getName());
            holder.author_name.setText(parsedata.get(position).getAuthor_name());
            imageLoader.DisplayImage(parsedata.get(position).getImage_url(), holder.image, getApplicationContext(), "");
            return retval;
        }

        class MyHolder {
            private TextView title, author_name;
            private ImageView image;
        }

    }

    /**
     * Opens a chooser for sending an email to a fixed recipient, with the app name as subject.
     */
    private void emailInformation() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] recipients = new String[]{"info@vendor.example",};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        String formattedSubjectMessage = getResources().getString(
                R.string.app_name);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, formattedSubjectMessage);
        emailIntent.setType("plain/text");

        startActivity(Intent.createChooser(emailIntent, "Email"));
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of the package named in the call,
     * in the key hash form Facebook login settings use. A missing package or algorithm is silently
     * ignored.
     */
    private void fbInit() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.valdanix.rkpnew", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Starts Facebook login with the public_profile and email permissions. The result arrives
     * through onActivityResult and the callback registered in getview. The old tracker is stopped
     * and replaced by one that ignores changes.
     */
    public void loginToFacebook() {
        // If the shared static is still null, this activity's own private preferences are used,
        // which are not the default shared preferences loaded elsewhere.
        if (SplashActivity.prefs == null) {
            SplashActivity.prefs = getPreferences(MODE_PRIVATE);
        }
        accessTokenTracker.stopTracking();
        accessTokenTracker = new AccessTokenTracker() {
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 300 is treated as a finished login. When an email is now stored, the
        // wishlist reopens if it was requested, or an open panel closes to the menu.
        if (resultCode == 300) {
            googleplus_clicked = false;
            if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
                if (tab.equalsIgnoreCase("mywishlist")) {
                    tab = "";
                    more_login_txt.setText("Logout");
                    more.setText("My WishList");
                    back_txt.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    callWishListInit();
                } else if (back1) {
                    back1 = false;
                    layout.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                    layout4.setVisibility(View.GONE);
                    layout5.setVisibility(View.GONE);
                    layout6.setVisibility(View.GONE);
                    layout7.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                    back_txt.setVisibility(View.GONE);
                    more_login_txt.setText("Logout");
                    more.setText("More");
                }
            }
        }

        // A resolved Google Play error clears the stored failure and connects again.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR
                && resultCode == RESULT_OK) {
            mConnectionResult = null;
            mPlusClient.connect();
        }
        // Forwarded last, for every result, so Facebook's login result reaches its callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only after a user tap, and the account name is used as the login email. loginwith is
     * stored before the server login, so logout later knows to clear the Google+ account.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (googleplus_clicked) {
            String accountName = mPlusClient.getAccountName();
            Toast.makeText(this,
                    accountName + " is connected.", Toast.LENGTH_LONG).show();
            Person currentPerson = mPlusClient.getCurrentPerson();
            // The email is stored by doLogin once the server accepts the account.
            Editor editor = SplashActivity.prefs.edit();
            editor.putString("loginwith", "googleplus");
            editor.commit();
            try {
                // The person's toString is parsed as JSON to read name.givenName and
                // name.familyName. A parse failure skips the login and leaves googleplus_clicked
                // set.
                JSONObject jsonObject1 = new JSONObject(currentPerson.toString());
                JSONObject jsonObject2 = jsonObject1.getJSONObject("name");
                String fName = jsonObject2.getString("givenName");
                String lName = jsonObject2.getString("familyName");
                LoginFB(accountName,fName,lName,"google+");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * For a user-started connection, a resolvable failure opens its resolution screen, and if that
     * cannot start, a plain connect is tried. The failure is stored either way so the next Google+
     * tap can resolve it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (googleplus_clicked) {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this,
                            REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    mPlusClient.connect();
                }
            }
        }
        mConnectionResult = result;
    }
}
