/*
 * Shows an indexed, searchable list of authors and drills down from one author to a description
 * page, a list of their books and a swipeable pager of those books. Each level's JSON is cached as
 * files under ReaderShelf on external storage. The author list is first filled from a bundled
 * asset or the cached file; getAuthors then asks the server for the data's update stamp and, when
 * it changed, Getcatlog downloads and caches a fresh copy. The tab field records the level on
 * screen, and the back icon and onBackPressed step back one level from it. Reads and downloads run
 * on plain threads or AsyncTasks and return results through Handlers created on the main thread,
 * which alone touch the views.
 */
package com.valdanix.authors;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.categories.PagerAdapter;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.rkp.CartListActivity;
import com.valdanix.rkp.R;
import com.valdanix.rkp.SplashActivity;
import com.valdanix.webservices.Webservice;
import com.rkp.imageloader.FileCache;
import com.rkp.imageloader.ImageLoader;
import com.rkp.imageloader.MemoryCache;
import com.rkp.imageloader.Utils;
import com.splunk.mint.Mint;
import com.woozzu.android.widget.IndexableListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must run inside a TabActivity: onCreate and onBackPressed cast getParent() to TabActivity and
 * call getTabHost() on it, which fails when there is no parent.
 */
@SuppressLint("NewApi")
public class AuthorsActivity extends FragmentActivity {

	private ViewPager viewPager;
	IndexableListView authors_list;
	/**
	 * The list the ListView shows, with author rows mixed with letter header rows from
	 * addSectionElement, so click positions index into this list and not into
	 * tempauthors_Mainlist.
	 */
	ArrayList<AuthorUtils> authors_Mainlist;
	private Animation right_slide, left_slide;
	private UserListAdapter adapter;
	private TabActivity tabs;
	private ImageView back_img, list_image;
	private EditText search_edt;
	TextView tvTitle, notification_count_txt, borndate_txt, deathdate_txt;
	private TextView header_title;
	FrameLayout frameLayout;
	LinearLayout author_details_ll, search_ll;
	WebSettings webSettings;
	private WebView webview;
	private Button bookbythisauthor;
	ProgressBar bar, bar2;
	private ImageLoader imageLoader;
	/**
	 * Books of the selected author, shared statically; getBook and the book tasks clear and refill
	 * this same object, and AuthorBookAdapter reads the field directly, so getCount follows each
	 * refill once notifyDataSetChanged is called.
	 */
	public static ArrayList<Products_Details> products_Details = new ArrayList<Products_Details>();

	private PagerAdapter pagerAdapter;
	private ListView authors_books_list;
	private ImageView cart_img;

	private AuthorBookAdapter bookAdapter;

	Webservice webservice;

	private MemoryCache memoryCache;

	private FileCache fileCache;

	/**
	 * Last author picture from getBitmap; written on the image thread and read afterwards by the
	 * handler that displays it.
	 */
	private Bitmap bitmap;

	private Handler handler;

	/**
	 * authorBooksFile is assigned by the books button before GetBookscatlog runs, because that
	 * task's onPreExecute reads it to decide whether to show its dialog.
	 */
	File authorListFile, authorBooksFile;

	/**
	 * Assigned on each author click; GetAuthorDetails.onPreExecute checks it so bar2 appears only
	 * when no cached description exists.
	 */
	private File authorDescFile;

	/**
	 * Navigation level: empty for the author list, then "detail", "book" and "viewpager"; back
	 * handling walks these in reverse, one step per press.
	 */
	String tab = "";
	/**
	 * Unsectioned master list of authors; Filter copies it under its own lock and the cached-file
	 * thread in onCreate refills it under the same lock, so a copy is never taken half-built.
	 */
	ArrayList<AuthorUtils> tempauthors_Mainlist = new ArrayList<AuthorUtils>();
	/**
	 * Incremented by each Filter call; a run only publishes its result when its own number is
	 * still the latest.
	 */
	private int filterRuns = 0;
	/**
	 * HTML body of the selected author's description; when a response holds several elements, the
	 * last one's author_description is kept.
	 */
	private String author_desc = "";

	ProgressDialog barProgressDialog;
	private boolean detailsIsOpen = false;

	/**
	 * Ends up referring to the same list object as products_Details, not a copy.
	 */
	private ArrayList<Products_Details> tempArrayList = new ArrayList<Products_Details>();
	/**
	 * Cart rows from RKPDatabase, reloaded whenever the badge is refreshed; books whose entity_id
	 * matches a row here are marked as already in the cart.
	 */
	private ArrayList<Products_Details> allProduct = new ArrayList<Products_Details>();

	/**
	 * The displayed author name, used in every book row's subtitle and passed to the PagerAdapter.
	 */
	private String Authorname = "";

	/**
	 * Wires views, listeners and navigation, then picks where the author list comes from: the
	 * bundled asset before any download has succeeded, the cached file afterwards, or nothing
	 * until the server copy arrives.
	 */
	@SuppressLint({ "InflateParams", "Instantiatable" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		setContentView(R.layout.activity_home_main);

		authors_Mainlist = new ArrayList<AuthorUtils>();
		authors_list = (IndexableListView) findViewById(R.id.authors_list);
		authors_list.setFastScrollEnabled(true);

		webservice = new Webservice();

		memoryCache = new MemoryCache();

		// Parent tab host, cast here because this screen lives as one tab of it.
		tabs = (TabActivity) getParent();

		imageLoader = new ImageLoader(this);
		fileCache = new FileCache(this);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		frameLayout = (FrameLayout) findViewById(R.id.fragment_container);
		back_img = (ImageView) findViewById(R.id.backButton);
		cart_img = (ImageView) findViewById(R.id.cart_img);
		notification_count_txt = (TextView) findViewById(R.id.notification_count_txt);
		author_details_ll = (LinearLayout) findViewById(R.id.author_detail_ll);
		search_edt = (EditText) findViewById(R.id.search_edt);
		search_ll = (LinearLayout) findViewById(R.id.search_ll);
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		bar2 = (ProgressBar) findViewById(R.id.progresswebview);
		tvTitle = (TextView) findViewById(R.id.activity_main_content_title);
		header_title = (TextView) findViewById(R.id.header_title);
		list_image = (ImageView) findViewById(R.id.list_image);
		authors_books_list = (ListView) findViewById(R.id.authors_books_list);
		bookbythisauthor = (Button) findViewById(R.id.bookbythisauthor);

		webview = (WebView) findViewById(R.id.webview);
		borndate_txt = (TextView) findViewById(R.id.born_date);
		deathdate_txt = (TextView) findViewById(R.id.death_date);

		webSettings = webview.getSettings();
		// Font size for the description page loaded later into the web view.
		webSettings.setDefaultFontSize(15);

		// Created once; the adapter reads products_Details on every getView, so it is never
		// replaced, only notified.
		bookAdapter = new AuthorBookAdapter(this);

		// Starts on the author list: back icon and details hidden, list container shown.
		back_img.setVisibility(View.GONE);
		author_details_ll.setVisibility(View.GONE);
		frameLayout.setVisibility(View.VISIBLE);
		tvTitle.setGravity(Gravity.CENTER);
		authors_books_list.setAdapter(bookAdapter);

		// -------------------- animation -----------------------

		right_slide = AnimationUtils.loadAnimation(this, R.anim.right_slide);
		left_slide = AnimationUtils.loadAnimation(this, R.anim.left_slide);

		// ----- onchange tab -----------------------------

		TabActivity activity = (TabActivity) getParent();
		// Every tab change on the parent host resets this screen to the author list with tab set
		// to empty, so returning to this tab never lands in a half-open drill-down.
		activity.getTabHost().setOnTabChangedListener(
				new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {

						// Clearing the search box goes through the TextWatcher below, which reruns
						// Filter over the full list when text was present.
						search_edt.setText("");
						search_ll.setVisibility(View.VISIBLE);
						detailsIsOpen = true;
						tab = "";
						back_img.setVisibility(View.GONE);

						frameLayout.startAnimation(right_slide);

						author_details_ll.setVisibility(View.GONE);
						viewPager.setVisibility(View.GONE);
						authors_books_list.setVisibility(View.GONE);
						frameLayout.setVisibility(View.VISIBLE);
						tvTitle.setGravity(Gravity.CENTER);
						tvTitle.setText("Authors");

					}
				});

		cart_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cart opens only when RKPDatabase holds at least one product; an empty cart
				// gives a toast instead. The badge below does the same check, so tapping either
				// behaves alike.
				if (new RKPDatabase(AuthorsActivity.this).getAllProduct()
						.size() != 0) {

					Intent intent = new Intent(AuthorsActivity.this,
							CartListActivity.class);
					startActivity(intent);

				} else {
					Toast.makeText(AuthorsActivity.this,
							"Sorry you have no items in the cart.", Toast.LENGTH_LONG).show();
				}

			}
		});

		notification_count_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (new RKPDatabase(AuthorsActivity.this).getAllProduct()
						.size() != 0) {

					Intent intent = new Intent(AuthorsActivity.this,
							CartListActivity.class);
					startActivity(intent);

				} else {
					Toast.makeText(AuthorsActivity.this,
							"Sorry you have no items in the cart.", Toast.LENGTH_LONG).show();
				}

			}
		});

		// --------------- Search -----------------------------

		search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke starts a new background Filter run with the trimmed query;
				// earlier runs still finish, but their results are dropped.
				Filter(search_edt.getText().toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Bundled copy of the author list, read in one go using available() as its size; on an
		// IOException json stays empty, so the JSONArray parse below throws and is caught with the
		// list left empty.
		AssetManager am = getAssets();
		String json = "";
		try {
			InputStream is = am.open("author_list.txt");
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer);

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// The cached author list's path; whether it exists picks the loading branch below, and
		// Getcatlog.onPreExecute checks it again later.
		authorListFile = new File(Environment.getExternalStorageDirectory(),
				"/ReaderShelf/author_list");

		// The flag is only set by Getcatlog after a download, so until then the bundled asset is
		// shown and the server is still asked whether a newer list exists.
		if (!SplashActivity.prefs.getBoolean("isavailableauthoedata", false)) {
			bar.setVisibility(View.VISIBLE);

			try {
				JSONArray arrJsonArray = new JSONArray(json);

				// Both lists receive the same AuthorUtils objects: tempauthors_Mainlist stays
				// unsectioned for filtering, while authors_Mainlist is swapped for the sectioned
				// copy below.
				authors_Mainlist.clear();
				tempauthors_Mainlist.clear();
				for (int i = 0; i < arrJsonArray.length(); i++) {
					JSONObject object = (JSONObject) arrJsonArray.get(i);
					AuthorUtils authorUtils = new AuthorUtils();
					// getString throws when a key is missing, which jumps to the catch and leaves
					// both lists holding only the entries parsed before that one.
					authorUtils.setUSER_ID(object.getString("user_id"));
					authorUtils.setFIRST_NAME(object.getString("firstname"));
					authorUtils.setLAST_NAME(object.getString("lastname"));
					authorUtils.setEMAIL(object.getString("email"));
					authorUtils.setUSER_NAME(object.getString("username"));
					authorUtils.setBIRTH_DATE(object.getString("birth_date"));
					authorUtils.setDEATH_DATE(object.getString("death_date"));
					authorUtils
							.setAUTHOR_IMAGE(object.getString("authorimage"));
					authorUtils.setAUTHOR_IMAGE_SMALL(object
							.getString("authorimage_small"));
					authorUtils.setAUTHOR_IMAGE_MEDIUM(object
							.getString("authorimage_medium"));
					authorUtils.setAUTHOR_DES(object
							.getString("author_description"));
					authorUtils.setSTORE_ID(object.getString("store_ids"));
					authorUtils.setTOTAL_BOOKS(object.getString("total_books"));
					authors_Mainlist.add(authorUtils);
					tempauthors_Mainlist.add(authorUtils);
				}

				// addSectionElement returns a new list; the adapter is attached only when at least
				// one row exists, so an empty parse leaves the ListView without an adapter.
				authors_Mainlist = addSectionElement(authors_Mainlist);
				adapter = new UserListAdapter(AuthorsActivity.this,
						authors_Mainlist);
				if (authors_Mainlist.size() > 0) {
					authors_list.setAdapter(adapter);
				}
				bar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even after the asset is shown, passing the stamp stored by the last check so a
			// changed server list triggers a download.
			getAuthors(SplashActivity.prefs.getString("author_max_updated", ""));
		} else {
			if (authorListFile.exists()) {
				bar.setVisibility(View.VISIBLE);
				// Built on the main thread, so handleMessage runs there and may touch views; it is
				// assigned before the thread below starts because that thread sends to this field.
				handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						// Rebuilds the display list from the freshly read master list, reapplies
						// any search text typed while the file was loading, then checks the server
						// for updates.
						authors_Mainlist = addSectionElement(tempauthors_Mainlist);
						adapter = new UserListAdapter(AuthorsActivity.this,
								authors_Mainlist);
						if (authors_Mainlist.size() > 0) {
							authors_list.setAdapter(adapter);
						}
						bar.setVisibility(View.GONE);
						Filter(search_edt.getText().toString().trim());
						getAuthors(SplashActivity.prefs.getString("author_max_updated", ""));
					};
				};

				// Reads the cached list off the main thread by memory-mapping the file and
				// decoding it with the platform default charset; a missing or unreadable file
				// leaves jsonOutput empty.
				Thread background = new Thread() {
					public void run() {
						String jsonOutput = "";
						try {
							File authorListFile = new File(
									Environment.getExternalStorageDirectory(),
									"/ReaderShelf/author_list");

							if (authorListFile.exists()) {
								FileInputStream fis = new FileInputStream(
										authorListFile);
								try {

									FileChannel fc = fis.getChannel();
									MappedByteBuffer bb = fc.map(
											FileChannel.MapMode.READ_ONLY, 0,
											fc.size());
									jsonOutput = Charset.defaultCharset()
											.decode(bb).toString();
								} finally {
									fis.close();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Holding the lock while clearing and refilling means a Filter started
						// meanwhile copies either the old list or the complete new one.
						synchronized (tempauthors_Mainlist) {
							try {
								JSONArray arrJsonArray = new JSONArray(jsonOutput);

								tempauthors_Mainlist.clear();
								for (int i = 0; i < arrJsonArray.length(); i++) {
									JSONObject object = (JSONObject) arrJsonArray
											.get(i);
									AuthorUtils authorUtils = new AuthorUtils();
									authorUtils.setUSER_ID(object
											.getString("user_id"));
									authorUtils.setFIRST_NAME(object
											.getString("firstname"));
									authorUtils.setLAST_NAME(object
											.getString("lastname"));
									authorUtils.setEMAIL(object.getString("email"));
									authorUtils.setUSER_NAME(object
											.getString("username"));
									authorUtils.setBIRTH_DATE(object
											.getString("birth_date"));
									authorUtils.setDEATH_DATE(object
											.getString("death_date"));
									authorUtils.setAUTHOR_IMAGE(object
											.getString("authorimage"));
									authorUtils.setAUTHOR_IMAGE_SMALL(object
											.getString("authorimage_small"));
									authorUtils.setAUTHOR_IMAGE_MEDIUM(object
											.getString("authorimage_medium"));
									authorUtils.setAUTHOR_DES(object
											.getString("author_description"));
									authorUtils.setSTORE_ID(object
											.getString("store_ids"));
									authorUtils.setTOTAL_BOOKS(object
											.getString("total_books"));
									tempauthors_Mainlist.add(authorUtils);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Sent even when reading or parsing failed, so the progress bar is still
						// hidden and getAuthors still runs.
						handler.sendEmptyMessage(0);
					};
				};
				background.start();
			} else {
				// Flag set but no cache file: the list stays empty until getAuthors starts a
				// download, which it does only if the server's stamp differs from the stored one.
				getAuthors(SplashActivity.prefs.getString("author_max_updated", ""));
			}

		}

		// ----- back button --------------------------------------

		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// One level back: pager to book list, book list to details, and anything else to
				// the author list with the slide animation.
				if (tab.equalsIgnoreCase("viewpager")) {
					tab = "book";
					viewPager.setVisibility(View.GONE);
					authors_books_list.setVisibility(View.VISIBLE);
					author_details_ll.setVisibility(View.GONE);
				} else if (tab.equalsIgnoreCase("book")) {
					detailsIsOpen = true;
					frameLayout.setVisibility(View.GONE);
					authors_books_list.setVisibility(View.GONE);
					author_details_ll.setVisibility(View.VISIBLE);
					tab = "detail";
				} else {
					search_ll.setVisibility(View.VISIBLE);
					detailsIsOpen = false;
					back_img.setVisibility(View.GONE);

					frameLayout.startAnimation(right_slide);
					author_details_ll.setVisibility(View.GONE);
					frameLayout.setVisibility(View.VISIBLE);
					tvTitle.setGravity(Gravity.CENTER);
					tvTitle.setText("Authors");
					tab = "";
				}
			}
		});

		// ----- listview listener----------------------------

		authors_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int pos,
					long arg3) {

				// Header rows inserted by addSectionElement are ignored; only author rows open the
				// details.
				if (!authors_Mainlist.get(pos).isISSECTION()) {

					// Hides the keyboard opened by the search box so it does not cover the
					// details.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					tab = "detail";

					// The placeholder is set first so the previous author's picture does not show
					// while the new one loads.
					list_image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.authorplaceholder));

					detailsIsOpen = true;

					bar2.setVisibility(View.VISIBLE);

					search_ll.setVisibility(View.GONE);

					borndate_txt.setText("");
					deathdate_txt.setText("");
					// The range is shown only when both dates are present, with the text "null" or
					// an empty string counting as absent. Example: 1812 and 1870 give "(1812 to"
					// and "1870)" on two lines; a birth date alone gives "(1812)"; deathdate_txt
					// is left empty in every case.
					if (!authors_Mainlist.get(pos).getBIRTH_DATE()
							.equalsIgnoreCase("null")
							&& !authors_Mainlist.get(pos).getBIRTH_DATE()
									.equalsIgnoreCase("")
							&& !authors_Mainlist.get(pos).getDEATH_DATE()
									.equalsIgnoreCase("null")
							&& !authors_Mainlist.get(pos).getDEATH_DATE()
									.equalsIgnoreCase("")) {
						borndate_txt.setText("("
								+ authors_Mainlist.get(pos).getBIRTH_DATE()
								+ " to \n"
								+ authors_Mainlist.get(pos).getDEATH_DATE()
								+ ")");
						borndate_txt.setVisibility(View.VISIBLE);
					} else {
						if (!authors_Mainlist.get(pos).getBIRTH_DATE()
								.equalsIgnoreCase("null")
								&& !authors_Mainlist.get(pos).getBIRTH_DATE()
										.equalsIgnoreCase("")) {
							borndate_txt.setText("("
									+ authors_Mainlist.get(pos).getBIRTH_DATE()
									+ ")");
							borndate_txt.setVisibility(View.VISIBLE);
						}
					}

					webview.getSettings().setJavaScriptEnabled(true);

					// Blanks the page before anything loads so the previous author's description
					// does not linger.
					webview.loadDataWithBaseURL("", "", "text/html", "UTF-8",
							"");

					// Cached description of this author, named author_listDes followed by the user
					// id, the same name GetAuthorDetails passes to generateNoteOnSD.
					authorDescFile = new File(
							Environment.getExternalStorageDirectory(),
							"/ReaderShelf/author_listDes"
									+ authors_Mainlist.get(pos).getUSER_ID());

					// With a cache, the stored description is shown first and the network refresh
					// starts only afterwards; without one, GetAuthorDetails runs at once.
					if (authorDescFile.exists()) {
						bar.setVisibility(View.VISIBLE);
						final Handler handler = new Handler() {
							@SuppressLint("SetJavaScriptEnabled")
							@Override
							public void handleMessage(Message msg) {
								bar.setVisibility(View.GONE);

								String text = "<html><body style=\"text-align:justify\"> %s </body></Html>";

								webview.getSettings()
										.setJavaScriptEnabled(true);

								// author_desc is inserted as the body of a justified HTML page.
								webview.loadDataWithBaseURL("",
										String.format(text, author_desc),
										"text/html", "UTF-8", "");

								// Starting the refresh only after the cached text is on screen
								// means the network result, when it arrives, is the one left
								// showing.
								GetAuthorDetails details = new GetAuthorDetails(
										AuthorsActivity.this);
								details.execute(authors_Mainlist.get(pos)
										.getUSER_ID());

							};
						};

						Thread background = new Thread() {
							public void run() {
								String jsonOutput = "";
								try {
									File authorDescFile = new File(
											Environment
													.getExternalStorageDirectory(),
											"/ReaderShelf/author_listDes"
													+ authors_Mainlist.get(pos)
															.getUSER_ID());

									if (authorDescFile.exists()) {
										FileInputStream fis = new FileInputStream(
												authorDescFile);
										try {

											FileChannel fc = fis.getChannel();
											MappedByteBuffer bb = fc
													.map(FileChannel.MapMode.READ_ONLY,
															0, fc.size());
											jsonOutput = Charset
													.defaultCharset()
													.decode(bb).toString();
										} finally {
											fis.close();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									JSONArray arrJsonArray = new JSONArray(
											jsonOutput);

									// Each element overwrites author_desc, so the last one wins;
									// an empty or unparsable file leaves author_desc as it was.
									for (int i = 0; i < arrJsonArray.length(); i++) {
										JSONObject object = (JSONObject) arrJsonArray
												.get(i);

										author_desc = object
												.optString("author_description");

									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								handler.sendEmptyMessage(0);
							};
						};
						background.start();
					} else {
						GetAuthorDetails details = new GetAuthorDetails(
								AuthorsActivity.this);
						details.execute(authors_Mainlist.get(pos).getUSER_ID());
					}

					back_img.setVisibility(View.VISIBLE);

					// The details slide in while the list container is hidden.
					author_details_ll.startAnimation(left_slide);
					author_details_ll.setVisibility(View.VISIBLE);
					frameLayout.setVisibility(View.GONE);

					// The text "null" marks a missing last name. The title adds the book count,
					// e.g. "Jane Doe (12)", while header_title and Authorname keep the bare name
					// for the book rows and pager.
					if (!authors_Mainlist.get(pos).getLAST_NAME()
							.equalsIgnoreCase("null")) {
						tvTitle.setText(authors_Mainlist.get(pos)
								.getFIRST_NAME()
								+ " "
								+ authors_Mainlist.get(pos).getLAST_NAME()
								+ " (" + authors_Mainlist.get(pos).getTOTAL_BOOKS() + ")");
						header_title.setText(authors_Mainlist.get(pos)
								.getFIRST_NAME()
								+ " "
								+ authors_Mainlist.get(pos).getLAST_NAME());
						Authorname = header_title.getText().toString();
					} else {
						tvTitle.setText(authors_Mainlist.get(pos)
								.getFIRST_NAME() + " (" + authors_Mainlist.get(pos).getTOTAL_BOOKS() + ")");
						header_title.setText(authors_Mainlist.get(pos)
								.getFIRST_NAME());
						Authorname = header_title.getText().toString();
					}

					// The picture is fetched only when online; offline the placeholder stays.
					// getBitmap still tries the file cache before the network.
					if (webservice.isInternetConnected(AuthorsActivity.this)) {
						
						// Created on the main thread; the thread below stores into the bitmap
						// field and then signals this handler to display it or fall back to the
						// placeholder.
						Handler handler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								if (bitmap != null) {
									list_image.setImageBitmap(bitmap);
								} else {
									list_image
											.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.authorplaceholder));
								}
							};
						};
						
						Thread th = new Thread() {
							public void run() {
								bitmap = getBitmap(authors_Mainlist.get(pos).getAUTHOR_IMAGE());
								handler.sendEmptyMessage(0);
								
							};
						};
						th.start();
						
					}
					

					// Registered again on each author click so the button uses this click's pos.
					bookbythisauthor.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tab = "book";
							// Skips the work when a filter has since shrunk authors_Mainlist below
							// pos.
							if (authors_Mainlist.size() > pos) {
								JSONArray jsonobj;
								try {
									// STORE_ID holds a JSON array as text and only its first store
									// id is used. Example: user id 12 with ["3"] gives the file
									// author_list12_3 under ReaderShelf, the same name
									// GetBookscatlog passes to generateNoteOnSD.
									jsonobj = new JSONArray(authors_Mainlist
											.get(pos).getSTORE_ID());

									authorBooksFile = new File(
											Environment
													.getExternalStorageDirectory(),
											"/ReaderShelf/author_list"
													+ authors_Mainlist
															.get(pos)
															.getUSER_ID() + "_"
													+ jsonobj.getString(0));

									// A cached book list is read on a thread and shown without
									// contacting the server; otherwise GetBookscatlog downloads it
									// when online, or a toast reports no connection.
									if (authorBooksFile.exists()) {

										final ProgressDialog barProgressDialog = new ProgressDialog(
												AuthorsActivity.this);
										barProgressDialog.setCancelable(false);
										barProgressDialog
												.setMessage("Progress...");

										final Handler handler = new Handler() {
											public void handleMessage(
													Message msg) {

												// msg.obj carries the file text; getBook refills
												// products_Details in place before the list is made
												// visible.
												getBook((String) msg.obj);

												if (barProgressDialog != null) {
													barProgressDialog.dismiss();
												}

												author_details_ll
														.setVisibility(View.GONE);
												tab = "book";
												authors_books_list
														.setVisibility(View.VISIBLE);
												frameLayout
														.setVisibility(View.GONE);
												bookAdapter
														.notifyDataSetChanged();

												// Cart contents are reloaded so the badge count and
												// the in-cart marks agree with the database.
												allProduct = new RKPDatabase(
														AuthorsActivity.this)
														.getAllProduct();

												notification_count_txt
														.setText(String
																.valueOf(allProduct
																		.size()));

												// Marks each book already in the cart by comparing
												// entity_id without regard to case; break stops at
												// the first match, so the work is at most books
												// times cart rows.
												for (int i = 0; i < products_Details
														.size(); i++) {

													for (int j = 0; j < allProduct
															.size(); j++) {

														if (products_Details
																.get(i)
																.getEntity_id()
																.equalsIgnoreCase(
																		allProduct
																				.get(j)
																				.getEntity_id())) {
															products_Details
																	.get(i)
																	.setAddCart(
																			true);
															break;
														}

													}

												}

												// A new PagerAdapter is built for every load so the
												// pager shows this author's books.
												pagerAdapter = new PagerAdapter(
														products_Details,
														AuthorsActivity.this,
														viewPager, "author",
														Authorname,
														allProduct,
														notification_count_txt);
												tempArrayList=products_Details;
												viewPager
														.setAdapter(pagerAdapter);

											};
										};

										Thread background = new Thread() {
											public void run() {
												String jsonOutput = "";
												try {

													JSONArray jsonobj = new JSONArray(
															authors_Mainlist
																	.get(pos)
																	.getSTORE_ID());

													File authorBooksFile = new File(
															Environment
																	.getExternalStorageDirectory(),
															"/ReaderShelf/author_list"
																	+ authors_Mainlist
																			.get(pos)
																			.getUSER_ID()
																	+ "_"
																	+ jsonobj
																			.getString(0));
													if (authorBooksFile.exists()) {
														FileInputStream fis = new FileInputStream(
																authorBooksFile);
														try {

															FileChannel fc = fis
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
															fis.close();
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

												// An empty string here still reaches getBook, whose
												// parse then fails and leaves an empty book list.
												handler.obtainMessage(0, jsonOutput)
														.sendToTarget();
											};
										};
										background.start();

									} else {
										if (webservice
												.isInternetConnected(AuthorsActivity.this)) {
											GetBookscatlog getBookscatlog = new GetBookscatlog(
													AuthorsActivity.this);
											getBookscatlog.execute(authors_Mainlist
													.get(pos).getUSER_ID(),
													authors_Mainlist.get(pos)
															.getSTORE_ID());
										} else {
											// Shown only when there is neither a cached book list
											// nor a connection.
											Toast.makeText(
													AuthorsActivity.this,
													getResources()
															.getString(
																	R.string.error_internetconnection),
													Toast.LENGTH_LONG).show();
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
						});
				}
			}
		});
	}

	/**
	 * Rebuilds the displayed list off the main thread: keeps authors whose first name contains the
	 * query, ignoring case, then adds section headers. Example: "an" keeps Anna and Joanne and
	 * drops Bob.
	 */
	private void Filter(final String s) {
		// Each run shows the bar and each run's handler hides it, including runs whose result is
		// dropped.
		bar.setVisibility(View.VISIBLE);
		final int run = ++filterRuns;
		final ArrayList<AuthorUtils> authors;
		synchronized (tempauthors_Mainlist) {
			// The thread iterates this private copy, so the master list may be rebuilt during a
			// filter.
			authors = new ArrayList<AuthorUtils>(tempauthors_Mainlist);
		}
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				bar.setVisibility(View.GONE);
				// a later filter's list, not this older one, is to be shown
				if (run != filterRuns) {
					return;
				}
				authors_Mainlist = (ArrayList<AuthorUtils>) msg.obj;
				adapter = new UserListAdapter(AuthorsActivity.this,
						authors_Mainlist);
				authors_list.setAdapter(adapter);

			}
		};
		Thread th = new Thread() {
			@Override
			public void run() {
				ArrayList<AuthorUtils> arrayList;
				// An empty query keeps every author, still sectioned.
				if (!s.equalsIgnoreCase("")) {
					arrayList = new ArrayList<AuthorUtils>();
					for (int i = 0; i < authors.size(); i++) {
						if (authors.get(i).getFIRST_NAME()
								.toLowerCase().contains(s.toLowerCase())) {
							arrayList.add(authors.get(i));
						}
					}

					arrayList = addSectionElement(arrayList);
				} else {
					arrayList = addSectionElement(authors);
				}

				// The result goes to the main-thread handler, which alone replaces
				// authors_Mainlist and the adapter.
				handler.obtainMessage(0, arrayList).sendToTarget();

			}
		};
		th.start();

	}

	@SuppressLint("NewApi")
	private void getBook(String result) {
		products_Details.clear();
		try {
			JSONArray arrJsonArray = new JSONArray(result);

			for (int i = 0; i < arrJsonArray.length(); i++) {
				JSONObject object = (JSONObject) arrJsonArray.get(i);

				Products_Details products_Details1 = new Products_Details();
				products_Details1.setAuthor(object.optString("author", ""));
				products_Details1.setAuthor_name(object.optString(
						"author_name", ""));
				products_Details1.setBinding(object.optString("binding", ""));
				products_Details1.setDescription(object.optString(
						"description", ""));
				products_Details1.setEntity_id(object.optString("entity_id", ""));
				products_Details1
						.setFinal_price_with_tax(object.optString(
								"final_price_with_tax", ""));
				products_Details1.setFinal_price_without_tax(object.optString(
						"final_price_without_tax", ""));
				products_Details1
						.setImage_url(object.optString("image_url", ""));
				products_Details1.setIs_saleable(object.optString("is_saleable", ""));
				products_Details1.setIsbn10(object.optString("isbn10", ""));
				products_Details1.setIsbn13(object.optString("isbn13", ""));
				products_Details1.setLanguage(object.optString("language", ""));
				products_Details1.setMeta_description(object.optString(
						"meta_description", ""));
				products_Details1.setMeta_keyword(object.optString(
						"meta_keyword", ""));
				products_Details1
						.setMeta_title(object.optString("meta_title", ""));
				products_Details1.setName(object.optString("name", ""));
				products_Details1.setPages(object.optString("pages", ""));
				products_Details1.setPublication_date(object.optString(
						"publication_date", ""));
				products_Details1.setPublication_name(object.optString(
						"publication_name", ""));
				products_Details1.setRegular_price_with_tax(object.optString(
						"regular_price_with_tax", ""));
				products_Details1
						.setRegular_price_without_tax(object.optString(
								"regular_price_without_tax", ""));
				products_Details1.setReview_summary(object.optString(
						"review_summary", ""));
				products_Details1.setShort_description(object.optString(
						"short_description", ""));
				products_Details1.setSku(object.optString("sku", ""));
				products_Details1.setStore_id(object.optString("store_id", ""));
				products_Details1.setTotal_reviews(object.optString(
						"total_reviews", ""));

				products_Details1.setType_id(object.optString("type_id", ""));

				ArrayList<String> review_data = new ArrayList<String>();
				JSONArray jsonArray2 = object.optJSONArray("total_review_data");

				if (jsonArray2 != null) {
					for (int j = 0; j < jsonArray2.length(); j++) {
						review_data.add(jsonArray2.getString(j));
					}
				}

				products_Details1.setTotal_review_data(review_data);

				ArrayList<String> categories = new ArrayList<String>();
				JSONArray jsonArray3 = object.optJSONArray("categories");

				if (jsonArray3 != null) {
					for (int b = 0; b < jsonArray3.length(); b++) {
						categories.add(jsonArray3.getString(b));
					}
				}

				products_Details1.setCategories(categories);
				products_Details1.setIs_in_stock(object.optString("is_in_stock", ""));
				products_Details.add(products_Details1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {

		if (tab.equalsIgnoreCase("viewpager")) {
			tab = "book";
			viewPager.setVisibility(View.GONE);
			authors_books_list.setVisibility(View.VISIBLE);
			author_details_ll.setVisibility(View.GONE);
		} else if (tab.equalsIgnoreCase("book")) {
			detailsIsOpen = true;
			frameLayout.setVisibility(View.GONE);
			authors_books_list.setVisibility(View.GONE);
			author_details_ll.setVisibility(View.VISIBLE);
			tab = "detail";
		} else if (tab.equalsIgnoreCase("detail")) {
			detailsIsOpen = false;
			back_img.setVisibility(View.GONE);

			search_ll.setVisibility(View.VISIBLE);

			frameLayout.startAnimation(right_slide);
			author_details_ll.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText("Authors");
			tab = "";
		} else {
			TabActivity tabs = (TabActivity) getParent();
			tabs.getTabHost().setCurrentTab(0);
		}

	}

	/**
	 * Fetches the server's author update stamp on a thread and stores it in the preferences; on
	 * the main thread it starts Getcatlog when that stamp differs from max_updated, the value
	 * stored before this call. Example: stored "A" and server "B" starts a download, while server
	 * "A" does nothing.
	 */
	private void getAuthors(final String max_updated) {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {

				// When the request fails isExpired keeps its previous value, so with both values
				// empty no download starts; a download also needs a connection when the answer
				// arrives.
				if (!isExpired.equalsIgnoreCase(max_updated)) {
					if (webservice.isInternetConnected(AuthorsActivity.this)) {
						new Getcatlog(getApplicationContext()).execute();
					}
				}

			}
		};

		Thread th = new Thread() {
			public void run() {
				try {
					String resp = Webservice.callAccessToken(
							"https://bookstore.example/api/rest/get_update_status",
							Webservice.getConsumer(SplashActivity.prefs));

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resp);

						// getString throws when the key is missing, leaving isExpired and the
						// stored stamp unchanged.
						isExpired = jsonObject.getString("author_max_updated");

						SharedPreferences.Editor edit = SplashActivity.prefs.edit();
						edit.putString("author_max_updated", isExpired);
						edit.commit();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent even after a failed request, so the comparison runs with whatever isExpired
				// holds.
				handler.sendEmptyMessage(0);

			}
		};
		th.start();
	}

	/**
	 * Latest update stamp from the server, written by getAuthors' thread and read by its handler;
	 * starts empty.
	 */
	protected String isExpired = "";

	/**
	 * Returns a new list with a header AuthorUtils, holding the upper-cased first letter and
	 * flagged as a section, before each run of authors whose first names share a first letter.
	 * Example: Anna, Alex, Bob gives A, Anna, Alex, B, Bob. Only neighbours are compared, so the
	 * input order decides the grouping, and each first name must be non-empty or substring(0, 1)
	 * throws.
	 */
	private ArrayList<AuthorUtils> addSectionElement(ArrayList<AuthorUtils> authors) {
		AuthorUtils temp;
		String idx1;
		// Starting at null makes the first author always open a section.
		String idx2 = null;
		ArrayList<AuthorUtils> v1 = new ArrayList<AuthorUtils>();
		for (int i = 0; i < authors.size(); i++) {
			temp = authors.get(i);
			idx1 = temp.getFIRST_NAME().substring(0, 1).toLowerCase();
			if (!idx1.equalsIgnoreCase(idx2)) {
				idx2 = idx1;
				AuthorUtils element = new AuthorUtils(idx2.toUpperCase(), true);
				v1.add(element);
			}
			v1.add(temp);
		}
		
		return v1;
	}
	
	/**
	 * Returns the author picture from the file cache or, on a miss, downloads it into the cache
	 * file and decodes that file. Any failure returns null, and an OutOfMemoryError also clears
	 * memoryCache to free memory.
	 */
	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);

		// from SD cache
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;

		// from web
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			// Thirty-second connect and read limits bound how long the image thread can wait.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				Utils.CopyStream(is, os);
			} finally {
				is.close();
				os.close();
				conn.disconnect();
			}
			// Decoding from the saved file means the next call finds it in the cache.
			return decodeFile(f);
		} catch (Throwable ex) {
			ex.printStackTrace();
			if (ex instanceof OutOfMemoryError)
				memoryCache.clear();
			return null;
		}
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		// The first pass reads only the dimensions; the second decodes with a power-of-two sample
		// size chosen so that neither side falls below 100 pixels.
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 100;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Example: 450×300 halves to 225×150 with scale 2; halving again would make the height
			// 75, so the loop stops and every second pixel is decoded. Images already under 200
			// pixels on a side keep scale 1.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			// A missing cache file is the normal miss and returns null without a stack trace.
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Downloads the full author list, saves it with generateNoteOnSD and sets the
	 * isavailableauthoedata flag, then on the main thread replaces both lists and reapplies the
	 * current search.
	 */
	class Getcatlog extends AsyncTask<String, String, String> {

		private Context ctx;

		public Getcatlog(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!authorListFile.exists()) {
				bar.setVisibility(View.GONE);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";
			try {
				if (webservice.isInternetConnected(AuthorsActivity.this)) {
					try {
						jsonOutput = Webservice.callAccessToken(
								"https://bookstore.example/api/rest/all_authors",
								Webservice.getConsumer(SplashActivity.prefs));

						// The flag is set only after the request and save return without throwing,
						// so later launches read the cache instead of the asset.
						Webservice.generateNoteOnSD("author_list", jsonOutput);

						SharedPreferences.Editor editor = SplashActivity.prefs.edit();
						editor.putBoolean("isavailableauthoedata", true);
						editor.commit();

					} catch (Exception e) {
						Log.e("", "Error executing request", e);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			bar.setVisibility(View.GONE);

			try {
				// An empty result from an offline or failed request makes this parse throw before
				// the clear calls, so the lists already shown are kept.
				JSONArray arrJsonArray = new JSONArray(result);

				authors_Mainlist.clear();
				tempauthors_Mainlist.clear();
				for (int i = 0; i < arrJsonArray.length(); i++) {
					JSONObject object = (JSONObject) arrJsonArray.get(i);
					AuthorUtils authorUtils = new AuthorUtils();
					authorUtils.setUSER_ID(object.getString("user_id"));
					authorUtils.setFIRST_NAME(object.getString("firstname"));
					authorUtils.setLAST_NAME(object.getString("lastname"));
					authorUtils.setEMAIL(object.getString("email"));
					authorUtils.setUSER_NAME(object.getString("username"));
					authorUtils.setBIRTH_DATE(object.getString("birth_date"));
					authorUtils.setDEATH_DATE(object.getString("death_date"));
					authorUtils.setAUTHOR_IMAGE(object.getString("authorimage"));
					authorUtils.setAUTHOR_IMAGE_SMALL(object
							.getString("authorimage_small"));
					authorUtils.setAUTHOR_IMAGE_MEDIUM(object
							.getString("authorimage_medium"));
					authorUtils.setAUTHOR_DES(object
							.getString("author_description"));
					authorUtils.setSTORE_ID(object.getString("store_ids"));
					authorUtils.setTOTAL_BOOKS(object.getString("total_books"));

					authors_Mainlist.add(authorUtils);
					tempauthors_Mainlist.add(authorUtils);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// Sectioned from the master list, not from authors_Mainlist, so headers are added
				// once; Filter then narrows the list to any search text still in the box.
				authors_Mainlist = addSectionElement(tempauthors_Mainlist);

				adapter = new UserListAdapter(AuthorsActivity.this,
						authors_Mainlist);
				if (authors_Mainlist.size() > 0) {
					authors_list.setAdapter(adapter);
				}
				Filter(search_edt.getText().toString().trim());
			} catch (IllegalStateException e) {
				Log.d("Authors", "Illegal");
				if (barProgressDialog.isShowing()) {
					barProgressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Reads a stored description from the file named author_list followed by the author id, shows
	 * it, then chains GetAuthorDetails for the network copy.
	 */
	class OfflineGetAuthorDetails extends AsyncTask<String, String, String> {
		private Context ctx;
		private String author_id;

		public OfflineGetAuthorDetails(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cleared so a missing or invalid file shows an empty page rather than the previous
			// author's text.
			author_desc = "";

			bar2.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			author_id = params[0];
			String jsonOutput = "";
			try {

				File authorDescFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/author_list" + params[0]);

				if (authorDescFile.exists()) {
					FileInputStream fis = new FileInputStream(authorDescFile);
					try {

						FileChannel fc = fis.getChannel();
						MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
						jsonOutput = Charset.defaultCharset().decode(bb).toString();
					} finally {
						fis.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			bar2.setVisibility(View.GONE);
			try {
				JSONArray arrJsonArray = new JSONArray(result);

				for (int i = 0; i < arrJsonArray.length(); i++) {
					JSONObject object = (JSONObject) arrJsonArray.get(i);

					author_desc = object.optString("author_description");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			String text = "<html><body style=\"text-align:justify\"> %s </body></Html>";

			webview.getSettings().setJavaScriptEnabled(true);

			webview.loadDataWithBaseURL("", String.format(text, author_desc),
					"text/html", "UTF-8", "");

			// author_id was saved in doInBackground so the chained task fetches the same author.
			GetAuthorDetails details = new GetAuthorDetails(AuthorsActivity.this);
			details.execute(author_id);
		}
	}

	/**
	 * Fetches one author's details by id, saves them as author_listDes followed by the id, and
	 * loads the description into the web view.
	 */
	class GetAuthorDetails extends AsyncTask<String, String, String> {
		private Context ctx;

		public GetAuthorDetails(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reset before the request so the last element of a fresh response, not an earlier
			// author's text, ends up in the page.
			author_desc = "";

			// bar2 appears only without a cached description, since a cached one is already being
			// shown.
			if (!authorDescFile.exists()) {
				bar2.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";
			try {
				if (webservice.isInternetConnected(AuthorsActivity.this)) {
					try {

						jsonOutput = Webservice.callAccessToken("https://bookstore.example/api/rest/authordetail/detail/"
										+ params[0], Webservice.getConsumer(SplashActivity.prefs));
						// Saved under the name the item click checks for, so the next visit to
						// this author shows it at once.
						Webservice.generateNoteOnSD("author_listDes"+ params[0], jsonOutput);
					} catch (Exception e) {
						Log.e("", "Error executing request", e);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			bar2.setVisibility(View.GONE);
			try {
				JSONArray arrJsonArray = new JSONArray(result);

				for (int i = 0; i < arrJsonArray.length(); i++) {
					JSONObject object = (JSONObject) arrJsonArray.get(i);

					author_desc = object.optString("author_description");

				}

			} catch (Exception e) {
				e.printStackTrace();
				// On an empty or invalid response the page is left untouched, so a cached
				// description already shown stays visible.
				return;
			}
			String text = "<html><body style=\"text-align:justify\"> %s </body></Html>";

			webview.getSettings().setJavaScriptEnabled(true);

			webview.loadDataWithBaseURL("", String.format(text, author_desc),
					"text/html", "UTF-8", "");
		}
	}

	/**
	 * Downloads an author's products for the first store id in params[1], caches them under
	 * author_list plus id, underscore and store id, refills products_Details and, if the user is
	 * still on the book level, shows them with cart marks and a new PagerAdapter.
	 */
	class GetBookscatlog extends AsyncTask<String, String, String> {
		ProgressDialog barProgressDialog;
		private Context ctx;

		public GetBookscatlog(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			barProgressDialog = new ProgressDialog(AuthorsActivity.this);
			barProgressDialog.setCancelable(false);
			barProgressDialog.setMessage("Progress...");
			// authorBooksFile must already be set by the books button; the dialog appears only
			// when no cached list exists.
			if (!authorBooksFile.exists()) {
				barProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";
			try {
				if (webservice.isInternetConnected(AuthorsActivity.this)) {
					try {

						// params[1] is the author's STORE_ID text, parsed as a JSON array whose
						// first entry becomes part of the request path and file name.
						JSONArray jsonobj = new JSONArray(params[1]);

						jsonOutput = Webservice.callAccessToken("https://bookstore.example/api/rest/product/"
										+ params[0] + "/" + jsonobj.getString(0),
								Webservice.getConsumer(SplashActivity.prefs));
						Webservice.generateNoteOnSD("author_list" + params[0] + "_"
								+ jsonobj.getString(0), jsonOutput);
					} catch (Exception e) {
						Log.e("", "Error executing request", e);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			if (barProgressDialog.isShowing()) {
				barProgressDialog.dismiss();
			}
			// Cleared even when the download failed, so an empty result leaves an empty book list.
			products_Details.clear();
			try {
				JSONArray arrJsonArray = new JSONArray(result);

				for (int i = 0; i < arrJsonArray.length(); i++) {
					JSONObject object = (JSONObject) arrJsonArray.get(i);

					Products_Details products_Details1 = new Products_Details();
					products_Details1.setAuthor(object.optString("author", ""));
					products_Details1.setAuthor_name(object.optString(
							"author_name", ""));
					products_Details1
							.setBinding(object.optString("binding", ""));
					products_Details1.setDescription(object.optString(
							"description", ""));
					products_Details1.setEntity_id(object.optString("entity_id",
							""));
					products_Details1.setFinal_price_with_tax(object.optString(
							"final_price_with_tax", ""));
					products_Details1.setFinal_price_without_tax(object
							.optString("final_price_without_tax", ""));
					products_Details1.setImage_url(object.optString(
							"image_url", ""));
					products_Details1.setIs_saleable(object.optString(
							"is_saleable", ""));
					products_Details1.setIsbn10(object.optString("isbn10", ""));
					products_Details1.setIsbn13(object.optString("isbn13", ""));
					products_Details1.setLanguage(object.optString("language",
							""));
					products_Details1.setMeta_description(object.optString(
							"meta_description", ""));
					products_Details1.setMeta_keyword(object.optString(
							"meta_keyword", ""));
					products_Details1.setMeta_title(object.optString(
							"meta_title", ""));
					products_Details1.setName(object.optString("name", ""));
					products_Details1.setPages(object.optString("pages", ""));
					products_Details1.setPublication_date(object.optString(
							"publication_date", ""));
					products_Details1.setPublication_name(object.optString(
							"publication_name", ""));
					products_Details1.setRegular_price_with_tax(object
							.optString("regular_price_with_tax", ""));
					products_Details1.setRegular_price_without_tax(object
							.optString("regular_price_without_tax", ""));
					products_Details1.setReview_summary(object.optString(
							"review_summary", ""));
					products_Details1.setShort_description(object.optString(
							"short_description", ""));
					products_Details1.setSku(object.optString("sku", ""));
					products_Details1.setStore_id(object.optString("store_id",
							""));
					products_Details1.setTotal_reviews(object.optString(
							"total_reviews", ""));
					products_Details1.setType_id(object
							.optString("type_id", ""));

					ArrayList<String> review_data = new ArrayList<String>();
					JSONArray jsonArray2 = object
							.optJSONArray("total_review_data");

					if (jsonArray2 != null) {
						for (int j = 0; j < jsonArray2.length(); j++) {
							review_data.add(jsonArray2.getString(j));
						}
					}

					products_Details1.setTotal_review_data(review_data);

					ArrayList<String> categories = new ArrayList<String>();
					JSONArray jsonArray3 = object.optJSONArray("categories");

					if (jsonArray3 != null) {
						for (int b = 0; b < jsonArray3.length(); b++) {
							categories.add(jsonArray3.getString(b));
						}
					}

					products_Details1.setCategories(categories);
					products_Details1.setIs_in_stock(object.optString("is_in_stock", ""));
					products_Details.add(products_Details1);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("========size==" + products_Details.size());

			// Skipped when the user has left the book level while the download ran, although
			// products_Details has already been replaced.
			if (tab.equalsIgnoreCase("book")) {
				author_details_ll.setVisibility(View.GONE);
				authors_books_list.setVisibility(View.VISIBLE);
				frameLayout.setVisibility(View.GONE);
				bookAdapter.notifyDataSetChanged();

				allProduct = new RKPDatabase(AuthorsActivity.this)
						.getAllProduct();

				notification_count_txt.setText(String.valueOf(allProduct
						.size()));

				for (int i = 0; i < products_Details.size(); i++) {

					for (int j = 0; j < allProduct.size(); j++) {

						if (products_Details.get(i).getEntity_id()
								.equalsIgnoreCase(
										allProduct.get(j).getEntity_id())) {
							products_Details.get(i).setAddCart(true);
							break;
						}

					}

				}

				pagerAdapter = new PagerAdapter(products_Details,
						AuthorsActivity.this, viewPager, "author", Authorname,
						allProduct, notification_count_txt);
				tempArrayList = products_Details;
				viewPager.setAdapter(pagerAdapter);
			}

		}
	}

	/**
	 * Reads the same cached book file as the click handler's cached path and always switches to
	 * the book list; unlike GetBookscatlog it marks no cart items, builds no pager and does not
	 * read is_in_stock.
	 */
	class OfflineGetBookscatlog extends AsyncTask<String, String, String> {
		ProgressDialog barProgressDialog;
		private Context ctx;

		public OfflineGetBookscatlog(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			barProgressDialog = new ProgressDialog(AuthorsActivity.this);
			barProgressDialog.setCancelable(false);
			barProgressDialog.setMessage("Progress...");
			if (!authorBooksFile.exists()) {
				barProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";
			try {

				// A store id list that is not a JSON array throws here and leaves jsonOutput
				// empty.
				JSONArray jsonobj = new JSONArray(params[1]);

				File authorBooksFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/author_list" + params[0] + "_"
								+ jsonobj.getString(0));
				if (authorBooksFile.exists()) {
					FileInputStream fis = new FileInputStream(authorBooksFile);
					try {

						FileChannel fc = fis.getChannel();
						MappedByteBuffer bb = fc.map(
								FileChannel.MapMode.READ_ONLY, 0, fc.size());
						jsonOutput = Charset.defaultCharset().decode(bb)
								.toString();
					} finally {
						fis.close();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			if (barProgressDialog.isShowing()) {
				barProgressDialog.dismiss();
			}
			products_Details.clear();
			try {
				JSONArray arrJsonArray = new JSONArray(result);

				for (int i = 0; i < arrJsonArray.length(); i++) {
					JSONObject object = (JSONObject) arrJsonArray.get(i);

					Products_Details products_Details1 = new Products_Details();
					products_Details1.setAuthor(object.optString("author", ""));
					products_Details1.setAuthor_name(object.optString(
							"author_name", ""));
					products_Details1
							.setBinding(object.optString("binding", ""));
					products_Details1.setDescription(object.optString(
							"description", ""));
					products_Details1.setEntity_id(object.optString("entity_id",
							""));
					products_Details1.setFinal_price_with_tax(object.optString(
							"final_price_with_tax", ""));
					products_Details1.setFinal_price_without_tax(object
							.optString("final_price_without_tax", ""));
					products_Details1.setImage_url(object.optString(
							"image_url", ""));
					products_Details1.setIs_saleable(object.optString(
							"is_saleable", ""));
					products_Details1.setIsbn10(object.optString("isbn10", ""));
					products_Details1.setIsbn13(object.optString("isbn13", ""));
					products_Details1.setLanguage(object.optString("language",
							""));
					products_Details1.setMeta_description(object.optString(
							"meta_description", ""));
					products_Details1.setMeta_keyword(object.optString(
							"meta_keyword", ""));
					products_Details1.setMeta_title(object.optString(
							"meta_title", ""));
					products_Details1.setName(object.optString("name", ""));
					products_Details1.setPages(object.optString("pages", ""));
					products_Details1.setPublication_date(object.optString(
							"publication_date", ""));
					products_Details1.setPublication_name(object.optString(
							"publication_name", ""));
					products_Details1.setRegular_price_with_tax(object
							.optString("regular_price_with_tax", ""));
					products_Details1.setRegular_price_without_tax(object
							.optString("regular_price_without_tax", ""));
					products_Details1.setReview_summary(object.optString(
							"review_summary", ""));
					products_Details1.setShort_description(object.optString(
							"short_description", ""));
					products_Details1.setSku(object.optString("sku", ""));
					products_Details1.setStore_id(object.optString("store_id",
							""));
					products_Details1.setTotal_reviews(object.optString(
							"total_reviews", ""));
					products_Details1.setType_id(object
							.optString("type_id", ""));

					ArrayList<String> review_data = new ArrayList<String>();
					JSONArray jsonArray2 = object
							.optJSONArray("total_review_data");

					if (jsonArray2 != null) {
						for (int j = 0; j < jsonArray2.length(); j++) {
							review_data.add(jsonArray2.getString(j));
						}
					}

					products_Details1.setTotal_review_data(review_data);

					ArrayList<String> categories = new ArrayList<String>();
					JSONArray jsonArray3 = object.optJSONArray("categories");

					if (jsonArray3 != null) {
						for (int b = 0; b < jsonArray3.length(); b++) {
							categories.add(jsonArray3.getString(b));
						}
					}

					products_Details1.setCategories(categories);
					products_Details.add(products_Details1);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("========size==" + products_Details.size());

			author_details_ll.setVisibility(View.GONE);
			tab = "book";
			authors_books_list.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			bookAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Fetches the wishlist for the user id in params[0] and the store id from the preferences, "1"
	 * when unset, saves it as wishlists and passes it to parseWishlistdata on the background
	 * thread; onPostExecute does nothing.
	 */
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
			String jsonOutput = "";
			try {
				if (webservice.isInternetConnected(ctx)) {
					jsonOutput = Webservice.callAccessToken(
							"https://bookstore.example/api/rest/wishlist/retrieve/" + params[0] + "/"
									+ SplashActivity.prefs.getString("STORE_ID", "1"),
							Webservice.getConsumer(SplashActivity.prefs));

					Webservice.generateNoteOnSD("wishlists", jsonOutput);

					webservice.parseWishlistdata(jsonOutput);

					System.out.println("===wishlists==" + jsonOutput);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * Loads the cached author list into authors_Mainlist only, leaving tempauthors_Mainlist as it
	 * was, then sections it and checks the server for updates.
	 */
	class offlineGetcatlog extends AsyncTask<String, String, String> {
		private Context ctx;

		public offlineGetcatlog(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			bar.setVisibility(View.VISIBLE);
			// Cleared before the read so rows from an earlier load are not mixed in.
			authors_Mainlist.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";
			try {

				File authorListFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/author_list");

				if (authorListFile.exists()) {
					FileInputStream fis = new FileInputStream(authorListFile);
					try {

						FileChannel fc = fis.getChannel();
						MappedByteBuffer bb = fc.map(
								FileChannel.MapMode.READ_ONLY, 0, fc.size());
						jsonOutput = Charset.defaultCharset().decode(bb)
								.toString();
					} finally {
						fis.close();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONArray arrJsonArray = new JSONArray(result);

				for (int i = 0; i < arrJsonArray.length(); i++) {
					JSONObject object = (JSONObject) arrJsonArray.get(i);
					AuthorUtils authorUtils = new AuthorUtils();
					authorUtils.setUSER_ID(object.getString("user_id"));
					authorUtils.setFIRST_NAME(object.getString("firstname"));
					authorUtils.setLAST_NAME(object.getString("lastname"));
					authorUtils.setEMAIL(object.getString("email"));
					authorUtils.setUSER_NAME(object.getString("username"));
					authorUtils.setBIRTH_DATE(object.getString("birth_date"));
					authorUtils.setDEATH_DATE(object.getString("death_date"));
					authorUtils.setAUTHOR_IMAGE(object.getString("authorimage"));
					authorUtils.setAUTHOR_IMAGE_SMALL(object
							.getString("authorimage_small"));
					authorUtils.setAUTHOR_IMAGE_MEDIUM(object
							.getString("authorimage_medium"));
					authorUtils.setAUTHOR_DES(object
							.getString("author_description"));
					authorUtils.setSTORE_ID(object.getString("store_ids"));
					authorUtils.setTOTAL_BOOKS(object.getString("total_books"));
					authors_Mainlist.add(authorUtils);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			authors_Mainlist = addSectionElement(authors_Mainlist);
			adapter = new UserListAdapter(AuthorsActivity.this,
					authors_Mainlist);
			if (authors_Mainlist.size() > 0) {
				authors_list.setAdapter(adapter);
			}
			bar.setVisibility(View.GONE);

			getAuthors(SplashActivity.prefs.getString("author_max_updated", ""));
		}
	}


	/**
	 * Book rows for products_Details, read straight from the shared field; getItem and getItemId
	 * return null and 0, so callers use positions only.
	 */
	private class AuthorBookAdapter extends BaseAdapter {

		class MyHolder {
			TextView title, name, discounted_rupees, rupees;
			View red_line12;
			ImageView image, img_row;
			LinearLayout cat_ll;

			RatingBar ratingBar;

		}

		private Context mContext;
		private LayoutInflater mInflater;

		/**
		 * Constructor
		 */
		public AuthorBookAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return products_Details.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@SuppressLint({ "InflateParams", "InlinedApi" })
		@Override
		public View getView(final int position, View convertview,
				ViewGroup viewgroup) {
			View retval = null;

			MyHolder holder;
			if (null == retval) {
				holder = new MyHolder();
				retval = mInflater.inflate(R.layout.cat_list_row, null);
				holder.cat_ll = (LinearLayout) retval.findViewById(R.id.cat_ll);
				holder.title = (TextView) retval
						.findViewById(R.id.title_name);
				holder.name = (TextView) retval.findViewById(R.id.name);
				holder.discounted_rupees = (TextView) retval
						.findViewById(R.id.discounted_rupees);
				holder.red_line12 = retval.findViewById(R.id.red_line12);
				holder.rupees = (TextView) retval.findViewById(R.id.rupees);
				holder.image = (ImageView) retval.findViewById(R.id.list_image);
				holder.ratingBar = (RatingBar) retval.findViewById(R.id.rating);
				holder.img_row = (ImageView) retval.findViewById(R.id.img_row);
				
				retval.setTag(holder);
			} else {
				holder = (MyHolder) retval.getTag();
			}

			// ---- bind data ----------------------------------

			holder.title.setText(products_Details.get(position).getName());
			// Subtitle reads author, publisher, language and publication date separated by
			// vertical bars.
			holder.name.setText(Authorname
					+ " | "
					+ products_Details.get(position).getPublication_name()
					+ " | "
					+ products_Details.get(position).getLanguage()
					+ " | "
					+ products_Details.get(position).getPublication_date());
			
			// The "author" tag and the application context are handed to the ImageLoader together
			// with the cover URL.
			imageLoader.DisplayImage(products_Details.get(position)
					.getImage_url(), holder.image, getApplicationContext(), "author");
			
			String a = products_Details.get(position)
					.getFinal_price_without_tax().toString();

			String b = products_Details.get(position)
					.getRegular_price_without_tax().toString();

			// Prices are compared as text. Equal means no discount, so only the rounded final
			// price shows and the strike line is hidden. Otherwise the final price goes in rupees
			// and the regular price in discounted_rupees. Example: "499.5" shows as 500.
			if (a.equals(b)) {
				holder.discounted_rupees.setVisibility(View.GONE);
				holder.red_line12.setVisibility(View.GONE);
				holder.rupees.setText(getResources().getString(R.string.Rs)+ " "+ Math.round(Double.parseDouble(products_Details.get(position).getFinal_price_without_tax())));			

			} else {

				holder.rupees
						.setText(getResources().getString(R.string.Rs)
								+ " "
								+ Math.round(Double
										.parseDouble(products_Details
												.get(position)
												.getFinal_price_without_tax())));
				holder.discounted_rupees.setText(getResources().getString(R.string.Rs)
						+ " "
						+ Math.round(Double.parseDouble(products_Details
								.get(position).getRegular_price_without_tax())));
			}			
			
			holder.cat_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the pager at the tapped book, using the pagerAdapter built when this
					// book list was loaded.
					tab = "viewpager";
					pagerAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(position);
					authors_books_list.setVisibility(View.GONE);
					viewPager.setVisibility(View.VISIBLE);

				}
			});
			
			// review_summary is a percentage turned into stars: "80" gives 80 / 100 × 5 = 4 stars,
			// and an empty value gives 0.
			float rating = products_Details.get(position).getReview_summary()
					.equals("") ? 0 : Float.parseFloat(products_Details
					.get(position).getReview_summary());
			
			rating = rating / 100;
			rating = 5 * rating;
			holder.ratingBar.setRating(rating);

			// Simple products get a paperback or hardcover icon by binding; every other type gets
			// the digital icon.
			if (products_Details.get(position).getType_id()
					.equalsIgnoreCase("simple")) {
				if (products_Details.get(position).getBinding()
						.equalsIgnoreCase("paperback")) {
					holder.img_row
							.setBackgroundResource(R.drawable.icon_paperback);
				} else {
					holder.img_row
							.setBackgroundResource(R.drawable.icon_hard);
				}
			} else {
				holder.img_row
						.setBackgroundResource(R.drawable.icon_digital);
			}

			return retval;
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the cart badge each time the screen returns to the front, for instance after
		// the cart activity changed its contents.
		super.onResume();
		allProduct = new RKPDatabase(this).getAllProduct();
		notification_count_txt
		.setText(String
				.valueOf(allProduct.size()));
	}
}
