/*
 * Drives a store home tab hosted inside a TabActivity, with three horizontal product rows, a
 * banner pager, a slide-out category drawer, up to ten extra category buttons and an inline online
 * search with a swipe pager. Loading runs as a chain. The cached or bundled category list fills
 * the drawer, LoadHomeData or LoadData fills the rows, a banner step follows, and getCatagory
 * finally asks the server whether categories changed and re-fetches them if so. Server replies are
 * cached as files in a ReaderShelf folder on external storage and read back when present, so the
 * screen can start from cache and then refresh online. Choices are handed to the host's tab 1
 * through public static fields such as category, isseeall and SelectedListPosition, set just
 * before the tab switch.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.categories.Cat_Util;
import com.valdanix.categories.CollapseAnimation;
import com.valdanix.categories.ExpandAnimation;
import com.valdanix.categories.PagerAdapter;
import com.valdanix.categories.SliderSort;
import com.valdanix.categories.Sub_Cat_Util;
import com.valdanix.commonsutils.Home_Products_by_Category;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.webservices.Webservice;
import com.valdanix.commonsutils.HorizontalListView;
import com.rkp.imageloader.ImageLoader;
import com.splunk.mint.Mint;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a TabActivity, because onCreate casts getParent() to one and many click paths
 * switch that host to tab 1.
 */
public class HomeActivity extends Activity {

	/**
	 * Host tab container from getParent(); tab 1 is where every see-all, title, row,
	 * category-button and drawer click sends the user.
	 */
	private TabActivity tabs;

	private ViewPager pager;
	private PagerAdapter adapter;
	private EditText search_edt;
	private ListView search_list;

	private DisplayMetrics metrics;

	private TextView seeAll1, seeAll2, seeAll3, notification_count_txt;
	private TextView title1, title2, title3, title_txt;
	private Button cat_list1, cat_list2, cat_list3, cat_list4, cat_list5,
			cat_list6, cat_list7, cat_list8, cat_list9, cat_list10;

	/**
	 * Static, so the drawer's open state is shared by every instance in the process. The menu
	 * button, onBackPressed and both drawer row clicks keep it in step with the animation each one
	 * starts.
	 */
	private static boolean isExpanded = false;
	/**
	 * Drawer menu width in pixels, 80% of the screen width, computed in setLeftToRightSlidePanel.
	 */
	private int panelWidth;
	LinearLayout.LayoutParams listViewParameters;

	/**
	 * Category the other tab shows. See-all, title and row clicks replace it with one of the first
	 * three parsedata entries. The category-button tasks instead fill the current object in place
	 * through setName and setArrayList.
	 */
	public static Home_Products_by_Category category = new Home_Products_by_Category();

	private ImageLoader imageLoader;
	private ArrayList<Products_Details> searchArrayList = new ArrayList<Products_Details>();
	/**
	 * Results of the latest accepted search, shared by the search list adapter and the pager
	 * adapter. onTextChanged re-creates it empty each time a new search starts.
	 */
	private ArrayList<Products_Details> tempsearchArrayList = new ArrayList<Products_Details>();

	/**
	 * Image URLs taken from the file_path key of each banner entry, from cache or server;
	 * ImagePagerAdapter reads its size and entries directly.
	 */
	private ArrayList<String> bannerUrls = new ArrayList<String>();
	/**
	 * Home rows by category, as produced by Webservice.parsedata. Entries 0 to 2 feed the three
	 * horizontal rows, and entries 3 to 12 can become category buttons through enableBtn. Reloads
	 * replace the whole list rather than editing it.
	 */
	private ArrayList<Home_Products_by_Category> parsedata = new ArrayList<Home_Products_by_Category>();

	/**
	 * Tells the other tab whether a whole category was chosen. It is "yes" from see-all, titles,
	 * category buttons and drawer rows, and "no" from a single product click in a row.
	 */
	public static String isseeall = "no";
	/**
	 * Index of the clicked drawer group, as a string; a row product click resets it to an empty
	 * string.
	 */
	public static String SelectedListPosition = "";
	/**
	 * Position of the product clicked in one of the three horizontal rows.
	 */
	public static int SelectedPosition = 0;
	/**
	 * Category id of the last drawer child row clicked; a group click leaves it unchanged.
	 */
	public static String childID = "";
	private ProgressBar bar, slider_progressbar;

	private File homePageDataFile;
	/**
	 * Cache file of the last category button clicked. GetPublishersBySliderClick.onPreExecute
	 * reads it to decide whether to show the progress bar, so it must be set before that task
	 * starts.
	 */
	private File categoryDataFile;
	private RKPDatabase database;

	/**
	 * Drawer categories: parsed from JSON, narrowed to store_id "1" and sorted with SliderSort.
	 * ExpandListAdapter is built on this list, and the category buttons look their labels up in
	 * it.
	 */
	private ArrayList<Cat_Util> arrayList = new ArrayList<Cat_Util>();

	private ExpandableListView slide_listview;
	private ExpandListAdapter expandListAdapter;
	private LayoutInflater mInflater;
	private ImageView cart_img, search_img, menuViewButton, backButton;
	private MysearchAdapter mysearchAdapter;
	private LinearLayout search_list_ll, search_ll;
	/**
	 * True while the search-result pager covers the home screen; the back button and onBackPressed
	 * close the pager first whenever it is set.
	 */
	private boolean ispager = false;
	/**
	 * Products in the local cart database, re-read when search results arrive so results already
	 * in the cart can be marked.
	 */
	private ArrayList<Products_Details> allProduct = new ArrayList<Products_Details>();
	private boolean viewPagerIsOpen = false;
	private RelativeLayout headerPanel;
	private RelativeLayout menuPanel;
	private LinearLayout slidingPanel;
	/**
	 * Cleared while the search result list is shown and set again when it is closed.
	 */
	private boolean isfilteropen = true;
	FrameLayout.LayoutParams slidingPanelParameters;
	LinearLayout.LayoutParams headerPanelParameters;
	FrameLayout.LayoutParams menuPanelParameters;
	/**
	 * Latest cat_max_updated value fetched by getCatagory, compared there with the value stored
	 * earlier.
	 */
	private String isExpired = "";
	private Webservice webservice;

	private HorizontalListView horizontalListView1, horizontalListView2,
			horizontalListView3;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the screen and picks a start path. When the preferences do not flag side data,
		// the bundled asset sidelistdata.txt feeds getPublishers, which then fetches the home rows
		// online. Otherwise, cached home data is loaded by LoadHomeData if the file exists, or
		// fetched by LoadData when online. The listeners are attached after loading starts, but
		// they only run later on the main thread, so this order does not affect them.
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_main);

		webservice = new Webservice();
		database = new RKPDatabase(this);
		imageLoader = new ImageLoader(this);
		// Throws ClassCastException if the parent is not a TabActivity.
		tabs = (TabActivity) getParent();
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		slider_progressbar = (ProgressBar) findViewById(R.id.slider_progressbar);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Looks up the rows, titles, see-all links and category buttons. It must run before the
		// setTextColor calls and listeners below, which would otherwise hit null fields.
		getview();

		search_edt = (EditText) findViewById(R.id.search_edt);
		search_list_ll = (LinearLayout) findViewById(R.id.search_list_ll);
		search_ll = (LinearLayout) findViewById(R.id.search_ll);
		search_list = (ListView) findViewById(R.id.search_list);
		// The adapter keeps the list object passed here; later searches install a new adapter
		// rather than editing this one.
		mysearchAdapter = new MysearchAdapter(tempsearchArrayList);
		search_list.setAdapter(mysearchAdapter);

		// text color of the see-all links
		seeAll1.setTextColor(Color.DKGRAY);
		seeAll2.setTextColor(Color.DKGRAY);
		seeAll3.setTextColor(Color.DKGRAY);

		pager = (ViewPager) findViewById(R.id.pager);
		cart_img = (ImageView) findViewById(R.id.cart_img);
		notification_count_txt = (TextView) findViewById(R.id.notification_count_txt);
		search_img = (ImageView) findViewById(R.id.search_img);
		menuViewButton = (ImageView) findViewById(R.id.menuViewButton);
		backButton = (ImageView) findViewById(R.id.backButton);
		title_txt = (TextView) findViewById(R.id.title_txt);

		// Needs menuViewButton, found just above, because the drawer toggle is attached to it.
		setLeftToRightSlidePanel();

		// search image click

		search_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The search icon opens a separate SearchActivity; the inline search box handled
				// further down is a different path.
				Intent intent = new Intent(HomeActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		AssetManager am = getAssets();

		String responsedata = "";
		try {
			// The asset's available() count is taken as its whole size, so it is read in one call.
			// On an IOException responsedata stays empty, the parse in getPublishers fails, and
			// the drawer is built from an empty list.
			InputStream in = am.open("sidelistdata.txt");
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			in.close();
			responsedata = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		homePageDataFile = new File(Environment.getExternalStorageDirectory(),
				"/ReaderShelf/homepagedata");

		// GetPublishers sets isavailablesidedata to true after it caches the server list, so until
		// then the bundled asset is the drawer source.
		if (!SplashActivity.prefs.getBoolean("isavailablesidedata", false)) {
			getPublishers(HomeActivity.this, responsedata);
		} else {

			// With cached rows, those are shown first. The LoadHomeData chain then loads the
			// cached drawer list and, when online, refreshes everything from the server.
			if (homePageDataFile.exists()) {
				LoadHomeData();

			} else {
				// With no cache and no connection nothing loads, and the rows stay empty.
				if (webservice.isInternetConnected(HomeActivity.this)) {
					new LoadData().execute();
				}

			}

		}

		// checkout
		cart_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the cart only when the local database holds at least one product. Before
				// that it resets the header to its home state, as the back button does.
				if (database.getAllProduct().size() != 0) {
					pager.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					menuViewButton.setVisibility(View.VISIBLE);

					cart_img.setVisibility(View.GONE);
					notification_count_txt.setVisibility(View.GONE);

					search_img.setVisibility(View.VISIBLE);
					ispager = false;

					Intent intent = new Intent(HomeActivity.this,
							CartListActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(HomeActivity.this,
							"Sorry you have no items in your cart.", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		search_edt.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every keystroke. With non-blank text and a connection it opens the
				// result list, and it sends a request from the third non-blank character on. For
				// example, "ab" shows an empty list and "abc" starts loadOnlineBooks("abc"). Each
				// later keystroke sends a new request, and loadOnlineBooks drops replies that no
				// longer match the box.
				if (!search_edt.getText().toString().trim()
						.equalsIgnoreCase("")) {
					if (webservice.isInternetConnected(HomeActivity.this)) {
						if (searchArrayList.size() == 0) {
							// A fresh empty list, so the search started below begins with nothing
							// to compare against or fall back to.
							tempsearchArrayList = new ArrayList<Products_Details>();
							search_list_ll.setVisibility(View.VISIBLE);
							isfilteropen = false;

							if (search_edt.getText().toString().trim()
									.length() >= 3) {
								loadOnlineBooks(search_edt.getText()
										.toString().trim());
							}
						} else {
							title_txt.setText(getResources().getString(
									R.string.app_name));
							search_list_ll.setVisibility(View.GONE);
							isfilteropen = true;
						}
					} else {
						Toast.makeText(
								HomeActivity.this,
								getResources().getString(
										R.string.error_internetconnection),
								Toast.LENGTH_LONG).show();
					}

				}

			}
		});

		// /////////////////Back Button/////////////////////////////////////

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Acts only while the pager is open, then restores the header to its home state.
				if (ispager) {
					pager.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					menuViewButton.setVisibility(View.VISIBLE);

					cart_img.setVisibility(View.GONE);
					notification_count_txt.setVisibility(View.GONE);

					search_img.setVisibility(View.VISIBLE);
					ispager = false;
				}

			}
		});

		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// Hides the keyboard, then opens the pager on the tapped result. Positions line up
				// because loadOnlineBooks builds the list and the pager from the same
				// tempsearchArrayList.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				pager.setVisibility(View.VISIBLE);

				adapter.notifyDataSetChanged();
				pager.setCurrentItem(position);

				search_img.setVisibility(View.GONE);
				// The cart badge shows the current database count, and is visible only while the
				// pager is open.
				notification_count_txt.setText(String.valueOf(database
						.getAllProduct().size()));
				cart_img.setVisibility(View.VISIBLE);
				notification_count_txt.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				menuViewButton.setVisibility(View.GONE);
				// The header reads, for example, "Search (12)" for twelve results.
				title_txt.setText("Search ("
						+ tempsearchArrayList.size() + ")");
				ispager = true;

			}
		});

		tabs.getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Any tab switch clears the search text and closes the pager, so the home tab
				// reopens in its plain state; the empty text makes onTextChanged do nothing.
				search_edt.setText("");
				pager.setVisibility(View.GONE);

				backButton.setVisibility(View.GONE);
				menuViewButton.setVisibility(View.VISIBLE);
				ispager = false;

			}
		});

		seeAll1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// See-all and title clicks hand the whole category at the matching index to the
				// other tab. parsedata.get(0 to 2) needs the rows to be loaded already, which
				// LoadHomeData or LoadData do.
				isseeall = "yes";
				category = parsedata.get(0);
				tabs.getTabHost().setCurrentTab(1);
			}
		});

		seeAll2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isseeall = "yes";
				category = parsedata.get(1);
				tabs.getTabHost().setCurrentTab(1);
			}
		});

		seeAll3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isseeall = "yes";
				category = parsedata.get(2);
				tabs.getTabHost().setCurrentTab(1);
			}
		});

		title1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isseeall = "yes";
				category = parsedata.get(0);
				tabs.getTabHost().setCurrentTab(1);
			}
		});

		title2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isseeall = "yes";
				category = parsedata.get(1);
				tabs.getTabHost().setCurrentTab(1);
			}
		});

		title3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isseeall = "yes";
				category = parsedata.get(2);
				tabs.getTabHost().setCurrentTab(1);
			}
		});

		horizontalListView1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A row product click passes its position and its row's category, and
						// clears any drawer group chosen earlier.
						isseeall = "no";
						SelectedPosition = position;
						SelectedListPosition = "";
						category = parsedata.get(0);
						tabs.getTabHost().setCurrentTab(1);

					}
				});

		horizontalListView2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						isseeall = "no";
						SelectedPosition = position;
						SelectedListPosition = "";
						category = parsedata.get(1);
						tabs.getTabHost().setCurrentTab(1);

					}
				});

		horizontalListView3
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						isseeall = "no";
						SelectedPosition = position;
						category = parsedata.get(2);
						SelectedListPosition = "";
						tabs.getTabHost().setCurrentTab(1);

					}
				});

		// every category button opens the category named by its text
		OnClickListener catListClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the button's label up in the drawer list, ignoring case. The label came
				// from parsedata through enableBtn, so a name with no drawer entry does nothing. A
				// cached file named after the category is shown first and then refreshed online;
				// without a cache, the category is fetched only when connected.
				isseeall = "yes";
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i).getName()
							.equalsIgnoreCase(((Button) v).getText().toString())) {
						categoryDataFile = new File(
								Environment.getExternalStorageDirectory(),
								"/ReaderShelf/" + arrayList.get(i).getName());
						if (categoryDataFile.exists()) {
							new OfflineGetPublishersBySliderClick(
									HomeActivity.this).execute(
									arrayList.get(i).getName(), arrayList.get(i)
											.getCategory_id());
						} else {

							if (webservice.isInternetConnected(HomeActivity.this)) {
								new GetPublishersBySliderClick(
										HomeActivity.this).execute(arrayList
										.get(i).getName(), arrayList.get(i)
										.getCategory_id());
							}
						}
						// Stops at the first match, so duplicate names resolve to the earliest
						// entry in the sorted list.
						break;
					}
				}

			}
		};
		// All ten buttons share one listener; which category opens depends only on the text
		// enableBtn gave the button.
		for (Button catList : new Button[] { cat_list1, cat_list2, cat_list3, cat_list4, cat_list5,
				cat_list6, cat_list7, cat_list8, cat_list9, cat_list10 }) {
			catList.setOnClickListener(catListClick);
		}
	}

	/**
	 * Resolves name against the ReaderShelf folder with getCanonicalFile, which removes . and ..
	 * parts. It accepts the name only if the result lies strictly inside the folder. "Fiction"
	 * passes, while "../x" resolves beside the folder and fails. A name that resolves to the
	 * folder itself also fails, because of the trailing separator. Any IOException counts as
	 * outside.
	 */
	private static boolean isUnderReaderShelf(String name) {
		try {
			File base = new File(Environment.getExternalStorageDirectory(),
					"/ReaderShelf").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(
					base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sizes the drawer layout from the screen width. The header and sliding panel span the full
	 * width and the menu panel 80% of it, for example 864 px on a 1080 px screen. The layout-param
	 * casts require a LinearLayout parent for the header and FrameLayout parents for both panels.
	 */
	private void setLeftToRightSlidePanel() {
		slide_listview = (ExpandableListView) findViewById(R.id.slider_listview);
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		panelWidth = (int) ((metrics.widthPixels) * 0.80);
		headerPanel = (RelativeLayout) findViewById(R.id.header);
		headerPanelParameters = (LinearLayout.LayoutParams) headerPanel
				.getLayoutParams();
		headerPanelParameters.width = metrics.widthPixels;
		headerPanel.setLayoutParams(headerPanelParameters);

		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel
				.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);

		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
				.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);
		menuViewButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!isExpanded) {

					// Passes offsets from 0 to 0.8 of the panel's own width, the same fraction as
					// panelWidth; CollapseAnimation gets the reverse pair.
					new ExpandAnimation(slidingPanel, panelWidth,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.8f,
							Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
					isExpanded = true;
				} else {

					new CollapseAnimation(slidingPanel, panelWidth,
							Animation.RELATIVE_TO_SELF, 0.8f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);

					isExpanded = false;
				}
			}
		});

	}

	/**
	 * Back is handled in layers. An open result pager closes first; next, non-empty search text is
	 * cleared and the search bar animated away; next, an open drawer collapses. Only when none of
	 * these apply does the exit dialog appear.
	 */
	public void onBackPressed() {

		if (ispager) {
			pager.setVisibility(View.GONE);
			cart_img.setVisibility(View.GONE);
			notification_count_txt.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			search_img.setVisibility(View.VISIBLE);
			menuViewButton.setVisibility(View.VISIBLE);
			ispager = false;
		} else if (search_edt.getText().length() > 0) {

			search_edt.setText("");
			search_ll.setVisibility(View.GONE);
			search_img.setVisibility(View.VISIBLE);
			menuViewButton.setVisibility(View.VISIBLE);
			search_ll.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_up));
			isfilteropen = true;
		} else if (isExpanded) {
			new CollapseAnimation(slidingPanel, panelWidth,
					Animation.RELATIVE_TO_SELF, 0.8f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, 0f);
			isExpanded = false;
		} else {
			quiteDialog();
		}
	}

	/**
	 * Must run after setContentView. The ten buttons are bound in order to cat_list1 through
	 * cat_list10, the same order enableBtn uses.
	 */
	private void getview() {
		horizontalListView1 = (HorizontalListView) findViewById(R.id.listview);

		horizontalListView2 = (HorizontalListView) findViewById(R.id.listview1);

		horizontalListView3 = (HorizontalListView) findViewById(R.id.listview2);

		title1 = (TextView) findViewById(R.id.text);
		title2 = (TextView) findViewById(R.id.text1);
		title3 = (TextView) findViewById(R.id.text3);
		seeAll1 = (TextView) findViewById(R.id.see_all);
		seeAll2 = (TextView) findViewById(R.id.see_all_1);
		seeAll3 = (TextView) findViewById(R.id.see_all_2);
		cat_list1 = (Button) findViewById(R.id.button_new1);
		cat_list2 = (Button) findViewById(R.id.button_new2);
		cat_list3 = (Button) findViewById(R.id.button3);
		cat_list4 = (Button) findViewById(R.id.button4);
		cat_list5 = (Button) findViewById(R.id.button5);
		cat_list6 = (Button) findViewById(R.id.button6);
		cat_list7 = (Button) findViewById(R.id.button7);
		cat_list8 = (Button) findViewById(R.id.button8);
		cat_list9 = (Button) findViewById(R.id.button9);
		cat_list10 = (Button) findViewById(R.id.button10);
	}

	// ===============Banner informations=========================
	private void LoadHomeBannerData() {

		// Runs on the main thread after the worker below finishes. It builds a fresh banner pager
		// and indicator, then continues the startup chain by loading the cached drawer list.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {

				ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
				ImagePagerAdapter adapter = new ImagePagerAdapter();
				viewPager.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
				circleIndicator.setViewPager(viewPager);
				final float density = getResources().getDisplayMetrics().density;
				circleIndicator.setBackgroundColor(0x00FFFFFF);
				// Dot radius of 3 dp converted to pixels, for example 9 px at density 3.
				circleIndicator.setRadius(3 * density);
				circleIndicator.setPageColor(0xFF888888);
				circleIndicator.setFillColor(0x880000FF);
				circleIndicator.setStrokeColor(0xFF000000);
				new OfflineGetPublishers(HomeActivity.this).execute();
			}
		};

		new Thread() {

			@Override
			public void run() {

				String responsedata = "";

				try {
					// Maps the cached banner file and decodes it with the platform default
					// charset. If the file is missing or unreadable, the text stays empty, the
					// parse below fails, and bannerUrls keeps its previous entries.
					File bannerDataFile = new File(
							Environment.getExternalStorageDirectory(),
							"/ReaderShelf/banner_data");
					FileInputStream stream = new FileInputStream(bannerDataFile);
					String jString = null;
					try {
						FileChannel fc = stream.getChannel();
						MappedByteBuffer bb = fc.map(
								FileChannel.MapMode.READ_ONLY, 0, fc.size());
						/* Instead of using default, pass in a decoder. */
						jString = Charset.defaultCharset().decode(bb)
								.toString();
						responsedata = jString;
					} finally {
						stream.close();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONArray j = new JSONArray(responsedata);
					bannerUrls.clear();
					// Runs from 0 to length minus 1 inclusive, the same as l < length. getString
					// throws on the first entry without a file_path, which keeps only the entries
					// added before it.
					for (int l = 0; l <= j.length() - 1; l++) {
						bannerUrls.add(j.getJSONObject(l).getString("file_path"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	// ==========================================================
	private void LoadHomeData() {

		// Main-thread half of loading the cached rows. It binds and titles the three rows, hides
		// all ten category buttons and re-shows those enableBtn picks, then starts the banner
		// step. The banner step runs even when parsing found nothing.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				bar.setVisibility(View.GONE);
				if (parsedata.size() != 0) {
					horizontalListView1.setAdapter(mAdapter);
					horizontalListView2.setAdapter(mAdapter2);
					horizontalListView3.setAdapter(mAdapter3);
					title1.setText(parsedata.get(0).getName());
					title2.setText(parsedata.get(1).getName());
					title3.setText(parsedata.get(2).getName());

					// Hiding every button first means a reload shows only the categories that are
					// empty in the current data.
					cat_list1.setVisibility(View.GONE);
					cat_list2.setVisibility(View.GONE);
					cat_list3.setVisibility(View.GONE);
					cat_list4.setVisibility(View.GONE);
					cat_list5.setVisibility(View.GONE);
					cat_list6.setVisibility(View.GONE);
					cat_list7.setVisibility(View.GONE);
					cat_list8.setVisibility(View.GONE);
					cat_list9.setVisibility(View.GONE);
					cat_list10.setVisibility(View.GONE);

					// Categories without products become buttons. enableBtn handles only indices 3
					// to 12, so an empty category among the first three gets no button.
					for (int i = 0; i < parsedata.size(); i++) {
						if (parsedata.get(i).getArrayList().size() == 0) {
							enableBtn(i, parsedata.get(i).getName());
						}
					}

				}

				HomeActivity.this.LoadHomeBannerData();
			}
		};

		new Thread() {

			@Override
			public void run() {

				String responsedata = "";

				try {
					// parsedata is assigned on this worker thread. The message is sent afterwards,
					// so the main-thread handler reads the new list.
					File homePageDataFile = new File(
							Environment.getExternalStorageDirectory(),
							"/ReaderShelf/homepagedata");
					FileInputStream stream = new FileInputStream(homePageDataFile);
					String jString = null;
					try {
						FileChannel fc = stream.getChannel();
						MappedByteBuffer bb = fc.map(
								FileChannel.MapMode.READ_ONLY, 0, fc.size());
						/* Instead of using default, pass in a decoder. */
						jString = Charset.defaultCharset().decode(bb)
								.toString();
						responsedata = jString;
					} finally {
						stream.close();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				parsedata = webservice.parsedata(responsedata);
				Webservice.generateNoteOnSD("homepagedata", responsedata);
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Row adapter for parsedata entry 0. getCount and getView read parsedata on each call, so
	 * after parsedata is replaced, setting the adapter again shows the new entry 0.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Hello",
						Toast.LENGTH_SHORT).show();
			}
		};

		public int getCount() {
			return parsedata.get(0).getArrayList().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// Inflates a new viewitem row on each call and fills in the product name, author name and
		// image; ImageLoader loads the image into the row's ImageView.
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			View retval = null;

			if (retval == null) {
				holder = new MyHolder();

				retval = mInflater.inflate(R.layout.viewitem, null);
				holder.title = (TextView) retval.findViewById(R.id.title);
				holder.author_name = (TextView) retval
						.findViewById(R.id.publisher_name);
				holder.image = (ImageView) retval.findViewById(R.id.image);
				retval.setTag(holder);
			} else {
				holder = (MyHolder) retval.getTag();
			}

			holder.title.setText(parsedata.get(0).getArrayList().get(position)
					.getName());
			holder.author_name.setText(parsedata.get(0).getArrayList()
					.get(position).getAuthor_name());

			imageLoader.DisplayImage(parsedata.get(0).getArrayList()
					.get(position).getImage_url(), holder.image,
					getApplicationContext(), "");
			return retval;
		}

		class MyHolder {
			TextView title, author_name;
			ImageView image;

		}
	};

	/**
	 * Same as mAdapter, bound to parsedata entry 1.
	 */
	private BaseAdapter mAdapter2 = new BaseAdapter() {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {

			public void onClick(View v) {

			}
		};

		public int getCount() {
			return parsedata.get(1).getArrayList().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			View retval = null;

			if (retval == null) {
				holder = new MyHolder();

				retval = mInflater.inflate(R.layout.viewitem, null);
				holder.title = (TextView) retval.findViewById(R.id.title);
				holder.author_name = (TextView) retval
						.findViewById(R.id.publisher_name);
				holder.image = (ImageView) retval.findViewById(R.id.image);
				retval.setTag(holder);
			} else {
				holder = (MyHolder) retval.getTag();
			}

			holder.title.setText(parsedata.get(1).getArrayList().get(position)
					.getName());
			holder.author_name.setText(parsedata.get(1).getArrayList()
					.get(position).getAuthor_name());

			imageLoader.DisplayImage(parsedata.get(1).getArrayList()
					.get(position).getImage_url(), holder.image,
					getApplicationContext(), "");
			return retval;
		}

		class MyHolder {
			TextView title, author_name;
			ImageView image;
		}
	};

	/**
	 * Same as mAdapter, bound to parsedata entry 2.
	 */
	private BaseAdapter mAdapter3 = new BaseAdapter() {

		private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {

			public void onClick(View v) {

			}
		};

		public int getCount() {
			return parsedata.get(2).getArrayList().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			View retval = null;

			if (retval == null) {
				holder = new MyHolder();

				retval = mInflater.inflate(R.layout.viewitem, null);
				holder.title = (TextView) retval.findViewById(R.id.title);
				holder.author_name = (TextView) retval
						.findViewById(R.id.publisher_name);
				holder.image = (ImageView) retval.findViewById(R.id.image);
				retval.setTag(holder);
			} else {
				holder = (MyHolder) retval.getTag();
			}

			holder.title.setText(parsedata.get(2).getArrayList().get(position)
					.getName());
			holder.author_name.setText(parsedata.get(2).getArrayList()
					.get(position).getAuthor_name());

			imageLoader.DisplayImage(parsedata.get(2).getArrayList()
					.get(position).getImage_url(), holder.image,
					getApplicationContext(), "");
			return retval;
		}

		class MyHolder {
			TextView title, author_name;
			ImageView image;
		}
	};

	/**
	 * Maps a parsedata index to a button: index 3 shows cat_list1, index 4 shows cat_list2, and so
	 * on up to index 12 for cat_list10, each labelled with the category name. Any other index
	 * matches no case and does nothing, for example 0 to 2 or 13.
	 */
	private void enableBtn(int pos, String txt) {
		switch (pos) {
		case 3:

			cat_list1.setVisibility(View.VISIBLE);
			cat_list1.setText(txt);

			break;

		case 4:

			cat_list2.setVisibility(View.VISIBLE);
			cat_list2.setText(txt);
			break;

		case 5:

			cat_list3.setVisibility(View.VISIBLE);
			cat_list3.setText(txt);
			break;
		case 6:

			cat_list4.setVisibility(View.VISIBLE);
			cat_list4.setText(txt);
			break;
		case 7:

			cat_list5.setVisibility(View.VISIBLE);
			cat_list5.setText(txt);
			break;
		case 8:

			cat_list6.setVisibility(View.VISIBLE);
			cat_list6.setText(txt);
			break;
		case 9:
			cat_list7.setVisibility(View.VISIBLE);
			cat_list7.setText(txt);
			break;
		case 10:
			cat_list8.setVisibility(View.VISIBLE);
			cat_list8.setText(txt);
			break;
		case 11:
			cat_list9.setVisibility(View.VISIBLE);
			cat_list9.setText(txt);
			break;
		case 12:
			cat_list10.setVisibility(View.VISIBLE);
			cat_list10.setText(txt);
			break;
		}
	}

	// ==================check for data================================
	private void getCatagory(final String expired) {
		// The worker fetches the update status and stores its cat_max_updated value in the
		// preferences. Back on the main thread, if that value differs from expired, the value
		// stored before the call, GetPublishers re-fetches and caches the drawer list. The caller
		// reads expired before the worker overwrites the preference, which keeps the comparison
		// between the old and new values.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				if (!isExpired.equalsIgnoreCase(expired)) {
					new GetPublishers(HomeActivity.this).execute();
				}

			}
		};

		new Thread() {

			public void run() {

				try {
					String resp = Webservice
							.callAccessToken(
									"https://shop.example/api/rest/get_update_status",
									Webservice.getConsumer(SplashActivity.prefs));

					try {

						JSONObject jsonObject = new JSONObject(resp);
						System.out.println("===resp===" + resp);
						// getString throws if the key is absent; the catch then leaves isExpired
						// and the stored preference as they were.
						isExpired = jsonObject.getString("cat_max_updated");
						SharedPreferences.Editor editor = SplashActivity.prefs
								.edit();
						editor.putString("cat_max_updated", isExpired);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Builds the drawer from a JSON array of categories. Each category has name, category_id,
	 * products_count, store_id and an optional sub_cats array with the same fields. optString
	 * gives an empty string for missing keys. Only store_id "1" entries are kept, sorted with
	 * SliderSort and shown through a new ExpandListAdapter.
	 */
	private void getPublishers(Context ctx, String result) {

		JSONArray arrJsonArray;
		try {
			arrJsonArray = new JSONArray(result);
			// Cleared only after the text parses as an array. If the parse fails outright the list
			// keeps its entries; if it fails partway, the list keeps the entries parsed so far.
			arrayList.clear();
			for (int k = 0; k < arrJsonArray.length(); k++) {

				ArrayList<Sub_Cat_Util> sub_Cat_Utils = new ArrayList<Sub_Cat_Util>();
				JSONObject object = (JSONObject) arrJsonArray.get(k);

				Cat_Util util = new Cat_Util();
				util.setName(object.optString("name"));
				util.setCategory_id(object.optString("category_id"));
				util.setProducts_count(object.optString("products_count"));
				util.setStore_id(object.optString("store_id"));
				JSONArray array = object.optJSONArray("sub_cats");
				if (array != null) {
					for (int p = 0; p < array.length(); p++) {
						JSONObject object2 = (JSONObject) array.get(p);
						Sub_Cat_Util sub_Cat_Util = new Sub_Cat_Util();
						sub_Cat_Util.setName(object2.optString("name"));
						sub_Cat_Util.setCategory_id(object2
								.optString("category_id"));
						sub_Cat_Util.setProducts_count(object2
								.optString("products_count"));
						sub_Cat_Util
								.setStore_id(object2.optString("store_id"));
						sub_Cat_Utils.add(sub_Cat_Util);
					}
				}
				util.setSub_Cat_Utils(sub_Cat_Utils);
				arrayList.add(util);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<Cat_Util> temparrayList = new ArrayList<Cat_Util>();
		for (int k = 0; k < arrayList.size(); k++) {
			// An entry with no store_id key gets an empty string from optString and is filtered
			// out here.
			if (arrayList.get(k).getStore_id().equalsIgnoreCase("1")) {
				temparrayList.add(arrayList.get(k));

			}
		}

		arrayList.clear();
		arrayList = temparrayList;
		Collections.sort(arrayList, new SliderSort());

		slider_progressbar.setVisibility(View.GONE);
		expandListAdapter = new ExpandListAdapter(HomeActivity.this, arrayList);

		slide_listview.setAdapter(expandListAdapter);
		expandListAdapter.notifyDataSetChanged();
		// Starting LoadData here chains the home rows after the drawer, on both the bundled-asset
		// path and the cached path.
		if (webservice.isInternetConnected(HomeActivity.this)) {
			new LoadData().execute();
		}

	}

	/**
	 * Searches the server for s on a worker thread, then shows the result in both the search list
	 * and the swipe pager.
	 */
	private void loadOnlineBooks(final String s) {
		// Captured before the thread starts, so later changes to tempsearchArrayList don't affect
		// what this request compares against or falls back to.
		final ArrayList<Products_Details> searched = tempsearchArrayList;
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// only the list of the text typed now is shown
				if (mysearchAdapter != null
						&& s.equals(search_edt.getText().toString().trim())) {
					// msg.obj is the worker's found list: the new results, or searched if the
					// request or the parse threw.
					tempsearchArrayList = (ArrayList<Products_Details>) msg.obj;
					mysearchAdapter = new MysearchAdapter(tempsearchArrayList);
					search_list.setAdapter(mysearchAdapter);
					// Marks each result whose entity id matches a cart product, ignoring case and
					// stopping at the first match. The new PagerAdapter gets both the marked
					// results and the cart list.
					allProduct = database.getAllProduct();
					for (int i = 0; i < tempsearchArrayList.size(); i++) {
						for (int j = 0; j < allProduct.size(); j++) {
							if (tempsearchArrayList
									.get(i)
									.getEntity_id()
									.equalsIgnoreCase(
											allProduct.get(j).getEntity_id())) {
								tempsearchArrayList.get(i).setAddCart(true);
								break;
							}
						}

					}

					adapter = new PagerAdapter(tempsearchArrayList,
							HomeActivity.this, pager, "home", "", allProduct,
							notification_count_txt);

					pager.setAdapter(adapter);
				}
			}
		};

		new Thread() {

			public void run() {
				ArrayList<Products_Details> found = searched;
				try {
					// Uri.encode escapes s for use in a path segment; for example, a space becomes
					// %20.
					String res = Webservice
							.callAccessToken(
									"https://shop.example/api/rest/customsearch/"
											+ Uri.encode(s),
									Webservice.getConsumer(SplashActivity.prefs));
					ArrayList<Products_Details> arrayList = webservice
							.parseCategorydata(res);
					ArrayList<Products_Details> tempList = new ArrayList<Products_Details>();
					// A result is added when the inner loop finds a searched entry that differs
					// from it in both entity id and sku. With searched empty, as onTextChanged
					// leaves it, the whole result list is appended once per result, so 3 results
					// give 9 entries. The set below collapses those repeated references back to 3,
					// in their first order.
					for (int i = 0; i < arrayList.size(); i++) {

						if (searched.size() != 0) {
							for (int j = 0; j < searched.size(); j++) {
								if (!searched.get(j).getEntity_id()
										.equalsIgnoreCase(
												arrayList.get(i).getEntity_id())
										&& !searched.get(j).getSku()
												.equalsIgnoreCase(
														arrayList.get(i)
																.getSku())) {
									tempList.add(arrayList.get(i));
									break;
								}
							}

						} else {
							tempList.addAll(arrayList);
						}
					}

					// drop duplicates while keeping the order
					List<Products_Details> newList = new ArrayList<Products_Details>(
							new LinkedHashSet<Products_Details>(tempList));
					found = (ArrayList<Products_Details>) newList;

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is always sent, so a failed request still reaches the handler, which
				// then shows searched again.
				handler.obtainMessage(0, found).sendToTarget();
			}
		}.start();
	}

	/**
	 * List adapter for search results; it keeps the list reference it is given rather than a copy.
	 */
	private class MysearchAdapter extends BaseAdapter {
		private ArrayList<Products_Details> arrayList = new ArrayList<Products_Details>();

		public MysearchAdapter(ArrayList<Products_Details> arrayList) {
			this.arrayList = arrayList;
		}

		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row shows the title; then author, publication, language and publication date joined
		 * by " | "; then the cover image, price and rating.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			View retval = null;

			if (retval == null) {
				holder = new MyHolder();

				retval = mInflater.inflate(R.layout.cat_list_row, null);
				holder.title = (TextView) retval.findViewById(R.id.title_name);
				holder.name = (TextView) retval.findViewById(R.id.name);
				holder.discounted_rupees = (TextView) retval
						.findViewById(R.id.discounted_rupees);
				holder.red_line12 = retval.findViewById(R.id.red_line12);
				holder.rupees = (TextView) retval.findViewById(R.id.rupees);
				holder.image = (ImageView) retval.findViewById(R.id.list_image);
				holder.ratingBar = (RatingBar) retval.findViewById(R.id.rating);
				retval.setTag(holder);
			} else {
				holder = (MyHolder) retval.getTag();
			}

			holder.title.setText(arrayList.get(position).getName());
			holder.name.setText(arrayList.get(position).getAuthor_name()
					+ " | " + arrayList.get(position).getPublication_name()
					+ " | " + arrayList.get(position).getLanguage() + " | "
					+ arrayList.get(position).getPublication_date());

			imageLoader.DisplayImage(arrayList.get(position).getImage_url(),
					holder.image, getApplicationContext(), "");

			// Prices arrive as decimal strings and are rounded to whole units, so "149.5" shows as
			// 150. When the final and regular strings are equal, discounted_rupees and red_line12
			// are hidden; otherwise both prices show. The check compares strings, so "149.5" and
			// "149.50" count as different. A non-numeric price makes parseDouble throw.
			String final_price_without_tax = arrayList.get(position)
					.getFinal_price_without_tax();
			String regular_price_without_tax = arrayList.get(position)
					.getRegular_price_without_tax();
			if (final_price_without_tax.equals(regular_price_without_tax)) {
				holder.discounted_rupees.setVisibility(View.GONE);
				holder.red_line12.setVisibility(View.GONE);
				holder.rupees.setText(getResources().getString(R.string.Rs)
						+ " "
						+ Math.round(Double.parseDouble(arrayList
								.get(position).getFinal_price_without_tax())));

			} else {
				holder.rupees.setText(getResources().getString(R.string.Rs)
						+ " "
						+ Math.round(Double.parseDouble(arrayList
								.get(position).getFinal_price_without_tax())));
				holder.discounted_rupees.setText(getResources().getString(
						R.string.Rs)
						+ " "
						+ Math.round(Double.parseDouble(arrayList
								.get(position).getRegular_price_without_tax())));

			}

			// review_summary is a whole-number percentage scaled to five stars: "80" gives 0.8 and
			// a rating of 4.0. An empty summary hides the bar, and a non-integer one makes
			// parseInt throw.
			if (!arrayList.get(position).getReview_summary()
					.equalsIgnoreCase("")) {
				float per = Integer.parseInt(arrayList.get(position)
						.getReview_summary()) / (float) 100;
				float rating = 5 * per;

				holder.ratingBar.setRating(rating);
			} else {
				holder.ratingBar.setVisibility(View.GONE);
			}

			return retval;
		}

		class MyHolder {
			TextView title, name, discounted_rupees, rupees;
			ImageView image;
			RatingBar ratingBar;
			View red_line12;
		}
	}

	/**
	 * Exit prompt that back or outside taps cannot dismiss; Yes finishes the activity and No only
	 * closes the dialog.
	 */
	private void quiteDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.exit_msg))
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Two-level drawer adapter: groups are categories and children are their sub_cats. A click on
	 * either level collapses the drawer and, when online, records the choice in the static fields,
	 * shows a wait dialog and switches to tab 1. Offline, it only shows a toast.
	 */
	public class ExpandListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private ArrayList<Cat_Util> groups;

		public ExpandListAdapter(Context context, ArrayList<Cat_Util> groups) {
			this.context = context;
			this.groups = groups;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ArrayList<Sub_Cat_Util> chList = groups.get(groupPosition)
					.getSub_Cat_Utils();
			return chList.get(childPosition);
		}

		/**
		 * Ids are positions. getPublishers and GetPublishers install a new adapter when the list
		 * changes instead of editing this one.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final Sub_Cat_Util child = (Sub_Cat_Util) getChild(groupPosition,
					childPosition);
			// Reuses convertView when given, and the click listener is set again on every bind, so
			// it always refers to the current child.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.slider_child_row,
						null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.slider_child_row_txt);
			tv.setText(child.getName().toString());
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new CollapseAnimation(slidingPanel, panelWidth,
							Animation.RELATIVE_TO_SELF, 0.8f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
							0f, Animation.ABSOLUTE, 0f);
					isExpanded = false;
					if (webservice.isInternetConnected(HomeActivity.this)) {
						// The handler dismisses the dialog once the empty message from the thread
						// below reaches the main thread, so the dialog lasts only until then.
						final ProgressDialog dialog = ProgressDialog.show(
								HomeActivity.this, "", "Please wait...");

						// A child click passes its group index and its own category id. A group
						// click sets only the group index and leaves childID from any earlier
						// child click.
						HomeActivity.isseeall = "yes";
						HomeActivity.SelectedListPosition = String
								.valueOf(groupPosition);
						HomeActivity.childID = child.getCategory_id();

						final Handler handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								if (dialog != null) {
									dialog.dismiss();
								}
								HomeActivity.this.tabs.getTabHost()
										.setCurrentTab(1);
							}

						};

						Thread thread = new Thread() {

							@Override
							public void run() {
								handler.sendEmptyMessage(0);
							}

						};
						thread.start();

					} else {
						Toast.makeText(
								HomeActivity.this,
								getResources().getString(
										R.string.error_internetconnection),
								Toast.LENGTH_LONG).show();
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<Sub_Cat_Util> chList = groups.get(groupPosition)
					.getSub_Cat_Utils();
			return chList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and expands the group it draws, so every group is
			// shown open.
			View view = null;
			if (view == null) {
				LayoutInflater inf = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inf.inflate(R.layout.slider_list_row, null);
			}

			ExpandableListView mExpandableListView = (ExpandableListView) parent;
			mExpandableListView.expandGroup(groupPosition);
			TextView title = (TextView) view
					.findViewById(R.id.slider_list_row_txt);

			// The label reads name and count, for example "Fiction (42)". It indexes the outer
			// arrayList, which is the list this adapter was built with whenever getPublishers or
			// GetPublishers created it.
			title.setText(arrayList.get(groupPosition).getName() + " ("
					+ arrayList.get(groupPosition).getProducts_count() + ")");
			// A selected group is highlighted, and its label is copied to the header unless its
			// name is the text "null".
			if (arrayList.get(groupPosition).isSelect()) {
				title.setBackgroundColor(Color.parseColor("#fbaf4d"));
				if (!arrayList.get(groupPosition).getName()
						.equalsIgnoreCase("null")) {
					title_txt.setText(arrayList.get(groupPosition).getName()
							+ " ("
							+ arrayList.get(groupPosition).getProducts_count()
							+ ")");
				}
			}

			System.out.println("====="
					+ arrayList.get(groupPosition).getName() + "====="
					+ arrayList.get(groupPosition).getSub_Cat_Utils().size());
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new CollapseAnimation(slidingPanel, panelWidth,
							Animation.RELATIVE_TO_SELF, 0.8f,
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
							0f, Animation.ABSOLUTE, 0f);
					HomeActivity.isExpanded = false;
					if (webservice.isInternetConnected(HomeActivity.this)) {
						final ProgressDialog dialog = ProgressDialog.show(
								HomeActivity.this, "", "Please wait...");

						HomeActivity.isseeall = "yes";
						HomeActivity.SelectedListPosition = String
								.valueOf(groupPosition);

						final Handler handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								if (dialog != null) {
									dialog.dismiss();
								}
								HomeActivity.this.tabs.getTabHost()
										.setCurrentTab(1);
							}

						};

						Thread thread = new Thread() {

							@Override
							public void run() {
								handler.sendEmptyMessage(0);
							}

						};
						thread.start();

					} else {
						Toast.makeText(
								HomeActivity.this,
								getResources().getString(
										R.string.error_internetconnection),
								Toast.LENGTH_LONG).show();
					}
				}
			});
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Fetches the home rows from the server and caches the reply as homepagedata only when it
	 * parsed to at least one category. On the main thread it then replaces parsedata, rebinds the
	 * rows and category buttons, and starts donwloadBanner whether or not data arrived.
	 */
	class LoadData extends AsyncTask<Void, Void, Void> {
		File homePageDataFile;
		ArrayList<Home_Products_by_Category> list;

		/**
		 * The progress bar shows only when no cache exists, so a cached screen refreshes without
		 * it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			homePageDataFile = new File(Environment.getExternalStorageDirectory(),
					"/ReaderShelf/homepagedata");

			if (!homePageDataFile.exists()) {
				bar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String resp = webservice
					.callWebservice("https://shop.example/api/rest/custom_home_products_by_category");
			// the lists on screen read parsedata: it is replaced on the main thread, and a failed
			// call keeps it and its cached copy
			list = webservice.parsedata(resp);
			if (list.size() != 0)
				Webservice.generateNoteOnSD("homepagedata", resp);
			return null;

		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			bar.setVisibility(View.GONE);
			if (list.size() != 0) {
				parsedata = list;
				horizontalListView1.setAdapter(mAdapter);
				horizontalListView2.setAdapter(mAdapter2);
				horizontalListView3.setAdapter(mAdapter3);
				title1.setText(parsedata.get(0).getName());
				title2.setText(parsedata.get(1).getName());
				title3.setText(parsedata.get(2).getName());

				for (int i = 0; i < parsedata.size(); i++) {
					if (parsedata.get(i).getArrayList().size() == 0) {
						enableBtn(i, parsedata.get(i).getName());
					}
				}

			}

			new donwloadBanner(HomeActivity.this).execute();
		}
	}

	/**
	 * Re-fetches the full category list, caches it as sidelistdata, and sets isavailablesidedata
	 * after a call that doesn't throw, which makes the next onCreate skip the bundled asset.
	 * onPostExecute parses the list like getPublishers but replaces the drawer only if at least
	 * one store "1" category results. An empty or failed reply therefore keeps the current drawer,
	 * and no further loading starts.
	 */
	class GetPublishers extends AsyncTask<String, String, String> {

		private Context ctx;

		public GetPublishers(Context mContext) {
			ctx = mContext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonOutput = "";
			try {
				jsonOutput = Webservice.callAccessToken(
						"https://shop.example/api/rest/all_categories",
						Webservice.getConsumer(SplashActivity.prefs));
				Webservice.generateNoteOnSD("sidelistdata", jsonOutput);
				SharedPreferences.Editor editor = SplashActivity.prefs.edit();

				editor.putBoolean("isavailablesidedata", true);

				editor.commit();
			} catch (Exception e) {
				Log.e("", "Error executing request", e);
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {

			JSONArray arrJsonArray;
			try {
				arrJsonArray = new JSONArray(result);
				arrayList.clear();
				for (int k = 0; k < arrJsonArray.length(); k++) {

					JSONObject object = (JSONObject) arrJsonArray.get(k);
					ArrayList<Sub_Cat_Util> sub_Cat_Utils = new ArrayList<Sub_Cat_Util>();

					Cat_Util util = new Cat_Util();

					util.setName(object.optString("name"));
					util.setCategory_id(object.optString("category_id"));
					util.setProducts_count(object.optString("products_count"));
					util.setStore_id(object.optString("store_id"));
					JSONArray array = object.optJSONArray("sub_cats");
					if (array != null) {
						for (int p = 0; p < array.length(); p++) {
							JSONObject object2 = (JSONObject) array.get(p);
							Sub_Cat_Util sub_Cat_Util = new Sub_Cat_Util();
							sub_Cat_Util.setName(object2.optString("name"));
							sub_Cat_Util.setCategory_id(object2
									.optString("category_id"));
							sub_Cat_Util.setProducts_count(object2
									.optString("products_count"));
							sub_Cat_Util.setStore_id(object2
									.optString("store_id"));
							sub_Cat_Utils.add(sub_Cat_Util);
						}
					}
					util.setSub_Cat_Utils(sub_Cat_Utils);
					arrayList.add(util);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			ArrayList<Cat_Util> temparrayList = new ArrayList<Cat_Util>();
			for (int k = 0; k < arrayList.size(); k++) {
				if (arrayList.get(k).getStore_id().equalsIgnoreCase("1")) {
					temparrayList.add(arrayList.get(k));

				}
			}

			if (temparrayList.size() != 0) {
				arrayList.clear();
				arrayList = temparrayList;
				Collections.sort(arrayList, new SliderSort());

				slider_progressbar.setVisibility(View.GONE);
				expandListAdapter = new ExpandListAdapter(HomeActivity.this,
						arrayList);

				slide_listview.setAdapter(expandListAdapter);
			}

		}
	}

	/**
	 * Fetches the banner entries, caches the reply as banner_data, then on the main thread
	 * rebuilds the banner pager and indicator and starts getCatagory, the last step of the online
	 * startup chain. A reply that doesn't parse leaves bannerUrls as it was.
	 */
	class donwloadBanner extends AsyncTask<String, String, String> {

		private Context ctx;

		public donwloadBanner(Context mContext) {
			ctx = mContext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonOutput = "";
			try {
				jsonOutput = Webservice
						.callAccessToken(
								"https://shop.example/api/rest/get_headerimages",
								Webservice.getConsumer(SplashActivity.prefs));
				Webservice.generateNoteOnSD("banner_data", jsonOutput);
				System.out.println("======jsonOutput===" + jsonOutput);
			} catch (Exception e) {
				Log.e("", "Error executing request", e);
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray j = new JSONArray(result);
				bannerUrls.clear();
				for (int l = 0; l <= j.length() - 1; l++) {
					bannerUrls.add(j.getJSONObject(l).getString("file_path"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
			ImagePagerAdapter adapter = new ImagePagerAdapter();
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			circleIndicator.setViewPager(viewPager);
			final float density = getResources().getDisplayMetrics().density;
			circleIndicator.setBackgroundColor(0x00FFFFFF);
			circleIndicator.setRadius(3 * density);
			circleIndicator.setPageColor(0xFF888888);
			circleIndicator.setFillColor(0x880000FF);
			circleIndicator.setStrokeColor(0xFF000000);

			// Reads the stored value now, before getCatagory's worker overwrites it, so the
			// comparison is between the old and new values.
			getCatagory(SplashActivity.prefs.getString("cat_max_updated", ""));
		}
	}

	/**
	 * Banner step from cache alone: reads banner_data, parses it like donwloadBanner and rebuilds
	 * the pager, but starts no category check.
	 */
	class offLineDonwloadBanner extends AsyncTask<String, String, String> {

		private Context ctx;

		public offLineDonwloadBanner(Context mContext) {
			ctx = mContext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonOutput = "";
			try {

				File bannerDataFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/banner_data");
				FileInputStream stream = new FileInputStream(bannerDataFile);
				String jString = null;
				try {
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY,
							0, fc.size());
					/* Instead of using default, pass in a decoder. */
					jString = Charset.defaultCharset().decode(bb).toString();
					jsonOutput = jString;
				} finally {
					stream.close();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray j = new JSONArray(result);
				bannerUrls.clear();
				for (int l = 0; l <= j.length() - 1; l++) {
					bannerUrls.add(j.getJSONObject(l).getString("file_path"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
			ImagePagerAdapter adapter = new ImagePagerAdapter();
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			circleIndicator.setViewPager(viewPager);
			final float density = getResources().getDisplayMetrics().density;
			circleIndicator.setBackgroundColor(0x00FFFFFF);
			circleIndicator.setRadius(3 * density);
			circleIndicator.setPageColor(0xFF888888);
			circleIndicator.setFillColor(0x880000FF);
			circleIndicator.setStrokeColor(0xFF000000);

		}
	}

	/**
	 * Loads one category's products from the server by its id in params[1] and shows them in the
	 * other tab. params[0] is the category name, used as the tab's category name and as the cache
	 * file name. The reply is cached only when isUnderReaderShelf accepts that name.
	 */
	class GetPublishersBySliderClick extends AsyncTask<String, String, String> {
		private Context ctx;
		private String catname;
		ProgressBar progressBar;

		public GetPublishersBySliderClick(Context mContext) {
			ctx = mContext;
			// Uses the activity's main progress bar.
			progressBar = bar;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// categoryDataFile is the field set by the button click. When a cache exists the bar
			// stays hidden, which is the case for the refresh started by
			// OfflineGetPublishersBySliderClick.
			if (!categoryDataFile.exists()) {
				progressBar.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			catname = params[0];
			String jsonOutput = "";
			try {
				jsonOutput = Webservice.callAccessToken(
						"https://shop.example/api/rest/customproducts/"
								+ params[1],
						Webservice.getConsumer(SplashActivity.prefs));

				if (isUnderReaderShelf(params[0])) {
					Webservice.generateNoteOnSD(params[0], jsonOutput);
				}
			} catch (Exception e) {
				Log.e("", "Error executing request", e);
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			// Fills the shared static category in place and switches to tab 1; parseCategorydata
			// gets the raw reply even after a failed call.
			category.setName(catname);
			category.setArrayList(webservice.parseCategorydata(result));
			tabs.getTabHost().setCurrentTab(1);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the rows from the cached homepagedata in the background and rebinds them like
	 * LoadData, with the progress bar shown throughout; it starts no banner step.
	 */
	class offLineLoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String jsonOutput = "";
			try {
				File homePageDataFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/homepagedata");
				FileInputStream stream = new FileInputStream(homePageDataFile);
				String jString = null;
				try {
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY,
							0, fc.size());
					/* Instead of using default, pass in a decoder. */
					jString = Charset.defaultCharset().decode(bb).toString();
					jsonOutput = jString;
				} finally {
					stream.close();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// parsedata is assigned on the worker thread; onPostExecute runs after doInBackground
			// returns, so it reads the new list.
			parsedata = webservice.parsedata(jsonOutput);
			Webservice.generateNoteOnSD("homepagedata", jsonOutput);

			return null;

		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			bar.setVisibility(View.GONE);
			if (parsedata.size() != 0) {
				horizontalListView1.setAdapter(mAdapter);
				horizontalListView2.setAdapter(mAdapter2);
				horizontalListView3.setAdapter(mAdapter3);
				title1.setText(parsedata.get(0).getName());
				title2.setText(parsedata.get(1).getName());
				title3.setText(parsedata.get(2).getName());

				for (int i = 0; i < parsedata.size(); i++) {
					if (parsedata.get(i).getArrayList().size() == 0) {
						enableBtn(i, parsedata.get(i).getName());
					}
				}

			}

		}
	}

	/**
	 * Shows a cached category at once, then refreshes it. It reads the file named after the
	 * category, fills the static category and switches to tab 1. When connected, it then starts
	 * GetPublishersBySliderClick with the same name and id, which caches and shows the fresh list.
	 */
	class OfflineGetPublishersBySliderClick extends
			AsyncTask<String, String, String> {
		private Context ctx;
		private String catname, cat_id;

		ProgressBar progressBar;

		public OfflineGetPublishersBySliderClick(Context mContext) {
			ctx = mContext;
			progressBar = bar;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("===offline data====");
			catname = params[0];
			cat_id = params[1];

			String jsonOutput = "";
			try {
				// A name that resolves outside the ReaderShelf folder reads nothing and returns an
				// empty reply.
				if (!isUnderReaderShelf(params[0])) {
					return jsonOutput;
				}
				File categoryDataFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/" + params[0]);
				FileInputStream stream = new FileInputStream(categoryDataFile);
				String jString = null;
				try {
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY,
							0, fc.size());
					/* Instead of using default, pass in a decoder. */
					jString = Charset.defaultCharset().decode(bb).toString();
					jsonOutput = jString;
				} finally {
					stream.close();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {

			category.setName(catname);
			category.setArrayList(webservice.parseCategorydata(result));
			tabs.getTabHost().setCurrentTab(1);
			progressBar.setVisibility(View.GONE);

			// refresh the cached category from the server
			if (webservice.isInternetConnected(HomeActivity.this)) {

				new GetPublishersBySliderClick(HomeActivity.this)
						.execute(catname, cat_id);

			}

		}
	}

	/**
	 * Reads the cached sidelistdata written by GetPublishers and hands it to getPublishers, which
	 * builds the drawer and then starts LoadData when online.
	 */
	class OfflineGetPublishers extends AsyncTask<String, String, String> {

		private Context ctx;

		public OfflineGetPublishers(Context mContext) {
			ctx = mContext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String jsonOutput = "";
			try {
				File sideListDataFile = new File(
						Environment.getExternalStorageDirectory(),
						"/ReaderShelf/sidelistdata");
				FileInputStream stream = new FileInputStream(sideListDataFile);
				String jString = null;
				try {
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY,
							0, fc.size());
					/* Instead of using default, pass in a decoder. */
					jString = Charset.defaultCharset().decode(bb).toString();
					jsonOutput = jString;
				} finally {
					stream.close();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			getPublishers(ctx, result);

		}
	}

	/**
	 * Banner pager with one ImageView per URL in bannerUrls, each scaled with FIT_XY to fill its
	 * bounds and loaded through ImageLoader.
	 */
	private class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {

		@Override
		public int getCount() {
			// Reads bannerUrls live. Each step that changes the list also installs a new adapter,
			// so the pager picks up the new count.
			return bannerUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Context context = HomeActivity.this;
			final ImageView imageView = new ImageView(context);
			final int padding = context.getResources().getDimensionPixelSize(
					R.dimen.padding_medium);
			imageView.setPadding(0, 0, 0, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The view is added at index 0; destroyItem removes it by reference, so child order
			// doesn't matter.
			imageLoader.DisplayImage(bannerUrls.get(position), imageView,
					getApplicationContext(), "banner");

			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so an identity comparison matches a page to its
			// view.
			return view == ((ImageView) object);
		}
	}
}
