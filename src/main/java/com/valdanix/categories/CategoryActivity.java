/*
 * Shows the store's category browser: a sliding side panel of categories with their
 * sub-categories, a pull-to-refresh product list, and a ViewPager of product pages opened from
 * that list. The category tree comes from a bundled asset or from a copy saved on external
 * storage. It is kept to store id 1, sorted, and passed through a Handler that picks the category
 * to select from the static fields of HomeActivity. A category's products come first from a saved
 * page file named by category and page number, then from the server through
 * GetPublishersBySliderClick, which saves paged responses under the same name. Both adapters draw
 * from pagerDataArrayList, COUNT tracks the page, and isFilterClick chooses between the paged
 * category request and the unpaged sub-category request.
 */
package com.valdanix.categories;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.commonsutils.Home_Products_by_Category;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.rkp.CartListActivity;
import com.valdanix.rkp.HomeActivity;
import com.valdanix.rkp.R;
import com.valdanix.rkp.SplashActivity;
import com.valdanix.webservices.Webservice;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.navdrawer.SimpleSideDrawer;
import com.rkp.imageloader.ImageLoader;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends Activity{

	/**
	 * Product list; pulling from its end asks for the next page through the refresh listener set
	 * at the end of onCreate.
	 */
	private PullToRefreshListView listView;
	private RKPDatabase database;
	/**
	 * This screen's own category section; its list is kept in step with pagerDataArrayList, and a
	 * non-empty name makes the handler select the side category whose name starts with it.
	 */
	private Home_Products_by_Category category=new Home_Products_by_Category();
	private TextView back_txt, title_txt;
	private ImageView back,cart_img,menuViewButton;
	private ViewPager view_pager;
	/**
	 * Pager over pagerDataArrayList, rebuilt whenever a list is opened as full product pages.
	 */
	private PagerAdapter adapter;
	/**
	 * Last page parsed from a file or a response; often written on worker threads, then moved into
	 * pagerDataArrayList by a handler or by onPostExecute.
	 */
	private ArrayList<Products_Details> products_Details=new ArrayList<Products_Details>();
	/**
	 * Rows shown by both mAdapter and the pager adapter; replaced when a category or sub-category
	 * loads, appended to when a further page arrives.
	 */
	private ArrayList<Products_Details> pagerDataArrayList=new ArrayList<Products_Details>();
	/**
	 * Whole product list of the selected category; sub-category filters select from it, and an
	 * unpaged sub-category response does not replace it.
	 */
	private ArrayList<Products_Details> storedArrayList=new ArrayList<Products_Details>();
	/**
	 * Cart contents from RKPDatabase; its size is the badge number and its entity ids mark
	 * products already in the cart.
	 */
	private ArrayList<Products_Details> allProduct=new ArrayList<Products_Details>();
	private ProgressBar progressBar,slide_progressbar;
	/**
	 * viewPagerIsOpen is true while product pages show instead of the list; back press uses it to
	 * return to the list before anything else.
	 */
	private boolean viewPagerIsOpen = false,is_FilterableOpen=false;
	private TextView notification_count_txt;
	private RelativeLayout menuPanel;
	private LinearLayout header,slidingPanel;
	private ExpandableListView slide_listview;
	private LayoutInflater mInflater;
	private SimpleSideDrawer slide_me;
	/**
	 * Side panel categories after filtering to store id 1 and sorting with SliderSort;
	 * HomeActivity.SelectedListPosition and group positions are indexes into this list.
	 */
	private ArrayList<Cat_Util> arrayList=new ArrayList<Cat_Util>();
	/**
	 * Category currently chosen: its name builds saved page file names and its id goes into the
	 * paged request, so refresh does nothing while either is null.
	 */
	private Cat_Util details=new Cat_Util();
	private ArrayList<Sub_Cat_Util> sub_Cat_Utils=new ArrayList<Sub_Cat_Util>();
	/**
	 * Page number starting at 1, used both in saved file names such as Fiction_2 and as the page
	 * parameter of the request.
	 */
	private int COUNT=1;  // For Pagination
	private ExpandListAdapter expandListAdapter;
	/**
	 * True for the paged category request whose pages are saved and merged; false for the unpaged
	 * sub-category request, whose result replaces the list; onPostExecute sets it back to true.
	 */
	private boolean isFilterClick=true;
	/**
	 * Whether the side panel is slid open; static, so onCreate resets it and all instances share
	 * one flag.
	 */
	private static boolean isExpanded = false;

	private RelativeLayout bacl_rl_header;

	private Webservice webservice;
	private ImageLoader imageLoader;

	private Handler handler;
	/**
	 * Running category request; cancelled before a new one starts, so onPostExecute of an older,
	 * slower request never runs over a newer selection.
	 */
	private GetPublishersBySliderClick sliderClick;

	private DisplayMetrics metrics;

	FrameLayout.LayoutParams menuPanelParameters; 
	FrameLayout.LayoutParams slidingPanelParameters;
	LinearLayout.LayoutParams headerPanelParameters;
	LinearLayout.LayoutParams listViewParameters;

	/**
	 * Side panel width in pixels, 80 percent of the screen width, set in onCreate.
	 */
	private int panelWidth=0;
	private File sideListFile;

	/**
	 * Binds the views, sizes the panels, defines the handler that applies the category selection,
	 * starts loading the category tree and wires the cart, back, list item and refresh actions.
	 * The handler is created before the load starts because the first-run branch sends to it
	 * directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(CategoryActivity.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.category_activity);
		COUNT=1;
		listView = (PullToRefreshListView) findViewById(R.id.list);
		progressBar=(ProgressBar)findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		view_pager=(ViewPager)findViewById(R.id.view_pager);
		view_pager.setVisibility(View.GONE);
		back=(ImageView)findViewById(R.id.backButton);
		back_txt=(TextView)findViewById(R.id.back_txt);
		cart_img=(ImageView)findViewById(R.id.cart_img);
		notification_count_txt=(TextView)findViewById(R.id.notification_count_txt);
		isExpanded=false;
		// Pulling is only allowed from the end of the list, which is how further pages are
		// requested.
		listView.setMode(Mode.PULL_FROM_END);

		imageLoader=new ImageLoader(CategoryActivity.this);

		slide_listview=(ExpandableListView)findViewById(R.id.slider_listview);

		metrics=new DisplayMetrics();
		webservice =new Webservice();

		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 1080 pixel wide screen gives an 864 pixel side panel, while header and
		// sliding panel keep the full 1080.
		this.panelWidth = (int) ((metrics.widthPixels)*0.8);

		header = (LinearLayout) findViewById(R.id.header);
		headerPanelParameters = (LinearLayout.LayoutParams) header
				.getLayoutParams();
		headerPanelParameters.width = metrics.widthPixels;
		header.setLayoutParams(headerPanelParameters);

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


		// Sub-categories of the still empty selection; replaced once a category is chosen.
		sub_Cat_Utils=details.getSub_Cat_Utils();

		menuViewButton=(ImageView)findViewById(R.id.menuViewButton);
		slide_progressbar=(ProgressBar)findViewById(R.id.slider_progressbar);
		title_txt=(TextView)findViewById(R.id.title_txt);

		title_txt.setText("");
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		database=new RKPDatabase(CategoryActivity.this);

		menuViewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the panel: opening moves the sliding panel from 0 to 0.8 of its own
				// width, closing moves it back from 0.8 to 0.
				if (!isExpanded) {
					if(is_FilterableOpen){
						is_FilterableOpen=false;
					}
					new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
							0.8f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
					isExpanded = true;
				} else {
					new CollapseAnimation(slidingPanel,
							panelWidth, Animation.RELATIVE_TO_SELF, 0.8f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, 0.0f);

					isExpanded = false;
				}
			}
		});


		// Runs on the main thread once the category tree is in arrayList, whether parsed here or
		// on a worker thread. It calls setDataOnList, then picks the category: the index in
		// HomeActivity.SelectedListPosition, else a name prefix match against category, else the
		// first category with the panel opened. It then rebuilds the side panel adapter over the
		// current arrayList.
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {

				boolean isChild=!HomeActivity.childID.equalsIgnoreCase(""); // setDataOnList loads the sub-category and clears it
				setDataOnList();

				if (!HomeActivity.SelectedListPosition.equalsIgnoreCase("")) {
					// SelectedListPosition must be a valid index into the filtered, sorted
					// arrayList; the title reads like Fiction (42), from name and product count.
					title_txt.setText(arrayList.get(Integer.valueOf(HomeActivity.SelectedListPosition)).getName()+" ("+arrayList.get(Integer.valueOf(HomeActivity.SelectedListPosition)).getProducts_count()+")");
					details.setName(arrayList.get(Integer.valueOf(HomeActivity.SelectedListPosition)).getName());
					COUNT=1;
					details.setCategory_id(arrayList.get(Integer.valueOf(HomeActivity.SelectedListPosition)).getCategory_id());
					
					if(!HomeActivity.SelectedListPosition.equalsIgnoreCase("") && HomeActivity.SelectedListPosition!=null){
						sub_Cat_Utils=arrayList.get(Integer.valueOf(HomeActivity.SelectedListPosition)).getSub_Cat_Utils();
					}else{
						sub_Cat_Utils = new ArrayList<Sub_Cat_Util>();
					}
					// For a sub-category, setDataOnList has already started its request, so the
					// group is only marked; otherwise selectCategory loads the category's
					// products.
					if (isChild) {
						arrayList.get(Integer.valueOf(HomeActivity.SelectedListPosition)).setSelect(true);
					} else {
						selectCategory(Integer.valueOf(HomeActivity.SelectedListPosition));
					}
					// Cleared so a later message does not reselect the same index.
					HomeActivity.SelectedListPosition="";
				} else {
					// category holds a name only when setDataOnList copied one from Home; the
					// first category whose name starts with it, ignoring case, is marked, so Fic
					// matches Fiction.
					if (category.getName()!=null && !category.getName().equalsIgnoreCase("")) {
						// Home's shared section is reset once this screen has taken it over.
						HomeActivity.category=new Home_Products_by_Category();
						for (int i = 0; i < arrayList.size(); i++) {
							if (arrayList.get(i).getName().toLowerCase().startsWith(category.getName().toLowerCase())) {
								arrayList.get(i).setSelect(true);
								COUNT=1;
								details.setName(arrayList.get(i).getName());
								details.setCategory_id(arrayList.get(i).getCategory_id());
								
								// This branch runs only when SelectedListPosition is empty, so
								// here the sub-category list is always reset to an empty one.
								if(!HomeActivity.SelectedListPosition.equalsIgnoreCase("") && HomeActivity.SelectedListPosition!=null){
									sub_Cat_Utils=arrayList.get(Integer.valueOf(HomeActivity.SelectedListPosition)).getSub_Cat_Utils();
								}else{
									sub_Cat_Utils = new ArrayList<Sub_Cat_Util>();
								}
								
								break;
							}
						}
					}else{
						// With no selection from Home, the panel is opened and the first category
						// loaded; an empty tree leaves nothing selected.
						if (arrayList.size()!=0) {
							if (!isExpanded) {
								new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
										0.8f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
								isExpanded = true;
							}
							selectCategory(0);
						}
					}

				}

				// The adapter is rebuilt because arrayList may now be a different, newly filtered
				// list object.
				expandListAdapter = new ExpandListAdapter(CategoryActivity.this, arrayList);
				slide_listview.setAdapter(expandListAdapter);
				slide_progressbar.setVisibility(View.GONE);
			};
		};

		// Bundled copy of the category tree, read whole; available() is taken as the asset length
		// and the bytes are decoded with the default charset.
		AssetManager assetManager = getAssets();
		InputStream inputStream = null;
		String sidelistdata = "";
		try {
			inputStream = assetManager.open("sidelistdata.txt");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			sidelistdata= new String(buffer);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Saved copy of the category tree on external storage, used once the isavailablesidedata
		// preference is true.
		sideListFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/" + "sidelistdata");

		// Preference false parses the bundled asset here on the main thread; preference true with
		// the saved file parses that file on a worker thread; preference true without the file
		// loads nothing and the handler is not sent.
		if(!SplashActivity.prefs.getBoolean("isavailablesidedata", false)){
			slide_progressbar.setVisibility(View.VISIBLE);

			try {

				// Each entry becomes a Cat_Util with its sub_cats as Sub_Cat_Util children;
				// missing keys read as empty strings through optString, and a missing sub_cats
				// array gives an empty child list. A parse error keeps the entries added before
				// it.
				JSONArray arrJsonArray = new JSONArray(sidelistdata);
				arrayList.clear();

				for (int i = 0; i < arrJsonArray.length(); i++) {

					ArrayList<Sub_Cat_Util> sub_Cat_Utils=new ArrayList<Sub_Cat_Util>();
					JSONObject object = (JSONObject) arrJsonArray.get(i);
					Cat_Util sliderMenu=new Cat_Util();
					sliderMenu.setName(object.optString("name"));
					sliderMenu.setCategory_id(object.optString("category_id"));
					sliderMenu.setProducts_count(object.optString("products_count"));
					sliderMenu.setStore_id(object.optString("store_id"));

					JSONArray array = object.optJSONArray("sub_cats");
					if(array!=null){
						for (int j = 0; j < array.length(); j++) {
							JSONObject object2 = (JSONObject) array.get(j);
							Sub_Cat_Util sub_Cat_Util=new Sub_Cat_Util();
							sub_Cat_Util.setName(object2.optString("name"));
							sub_Cat_Util.setCategory_id(object2.optString("category_id"));
							sub_Cat_Util.setProducts_count(object2.optString("products_count"));
							sub_Cat_Util.setStore_id(object2.optString("store_id"));
							sub_Cat_Utils.add(sub_Cat_Util);
						}
					}

					sliderMenu.setSub_Cat_Utils(sub_Cat_Utils);
					arrayList.add(sliderMenu);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only categories of store id 1 are kept, compared ignoring case, so entries without
			// store_id (read as empty) are dropped. Selection flags are cleared after sorting so
			// the handler alone decides the selection.
			ArrayList<Cat_Util> temparrayList=new ArrayList<Cat_Util>();
			for (int i = 0; i < arrayList.size(); i++) {
				if(arrayList.get(i).getStore_id().equalsIgnoreCase("1")){
					temparrayList.add(arrayList.get(i));
				}
			}
			arrayList.clear();
			arrayList=temparrayList;
			Collections.sort(arrayList, new SliderSort());
			for (int i = 0; i < arrayList.size(); i++) {
				arrayList.get(i).setSelect(false);
			}
			// The message only triggers the handler; its content is not read.
			handler.sendEmptyMessage(0);
		}else if(sideListFile.exists()){
			slide_progressbar.setVisibility(View.VISIBLE);
			// Same parse as the first-run branch, on a worker thread. The file is memory-mapped
			// and decoded with the default charset; a read failure leaves an empty string, the
			// JSON parse rejects it, and arrayList stays empty.
			new Thread(){
				@Override
				public void run() {
					String jsonOutput = "";
					try {
						File sideListFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/" + "sidelistdata");
						FileInputStream stream = new FileInputStream(sideListFile);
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

					try {

						arrayList.clear();

						JSONArray arrJsonArray = new JSONArray(jsonOutput);

						for (int i = 0; i < arrJsonArray.length(); i++) {

							ArrayList<Sub_Cat_Util> sub_Cat_Utils=new ArrayList<Sub_Cat_Util>();
							JSONObject object = (JSONObject) arrJsonArray.get(i);
							Cat_Util sliderMenu=new Cat_Util();
							sliderMenu.setName(object.optString("name"));
							sliderMenu.setCategory_id(object.optString("category_id"));
							sliderMenu.setProducts_count(object.optString("products_count"));
							sliderMenu.setStore_id(object.optString("store_id"));

							JSONArray array = object.optJSONArray("sub_cats");
							if(array!=null){
								for (int j = 0; j < array.length(); j++) {
									JSONObject object2 = (JSONObject) array.get(j);
									Sub_Cat_Util sub_Cat_Util=new Sub_Cat_Util();
									sub_Cat_Util.setName(object2.optString("name"));
									sub_Cat_Util.setCategory_id(object2.optString("category_id"));
									sub_Cat_Util.setProducts_count(object2.optString("products_count"));
									sub_Cat_Util.setStore_id(object2.optString("store_id"));
									sub_Cat_Utils.add(sub_Cat_Util);
								}
							}

							sliderMenu.setSub_Cat_Utils(sub_Cat_Utils);
							arrayList.add(sliderMenu);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					ArrayList<Cat_Util> temparrayList=new ArrayList<Cat_Util>();
					for (int i = 0; i < arrayList.size(); i++) {
						if(arrayList.get(i).getStore_id().equalsIgnoreCase("1")){
							temparrayList.add(arrayList.get(i));
						}
					}
					arrayList.clear();
					arrayList=temparrayList;
					Collections.sort(arrayList, new SliderSort());
					for (int i = 0; i < arrayList.size(); i++) {
						arrayList.get(i).setSelect(false);
					}
					// Hands the finished list to the handler on the main thread, which selects and
					// shows it.
					handler.sendEmptyMessage(0);
				}
			}.start();
		}


		// Opens the cart only when the database holds products, first returning the screen from
		// pages to list and setting HomeActivity.isseeall to yes.
		cart_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (database.getAllProduct().size()!=0) {
					HomeActivity.isseeall="yes";
					view_pager.setVisibility(View.GONE);
					back_txt.setVisibility(View.GONE);
					back.setVisibility(View.GONE);
					menuPanel.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					menuViewButton.setVisibility(View.VISIBLE);
					title_txt.setVisibility(View.VISIBLE);
					viewPagerIsOpen = false;
					Intent intent = new Intent(CategoryActivity.this, CartListActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(CategoryActivity.this, "Sorry you have no items in your cart.", Toast.LENGTH_LONG).show();
				}

			}
		});

		// Same action as the cart icon, for taps on the count badge.
		notification_count_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (database.getAllProduct().size()!=0) {
					HomeActivity.isseeall="yes";
					view_pager.setVisibility(View.GONE);
					back_txt.setVisibility(View.GONE);
					back.setVisibility(View.GONE);
					menuPanel.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					menuViewButton.setVisibility(View.VISIBLE);
					title_txt.setVisibility(View.VISIBLE);
					viewPagerIsOpen = false;
					Intent intent = new Intent(CategoryActivity.this, CartListActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(CategoryActivity.this, "Sorry you have no items in your cart.", Toast.LENGTH_LONG).show();
				}

			}
		});

		// Returns from product pages to the list without opening the cart.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				HomeActivity.isseeall="yes";
				view_pager.setVisibility(View.GONE);
				back_txt.setVisibility(View.GONE);
				back.setVisibility(View.GONE);
				menuPanel.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				menuViewButton.setVisibility(View.VISIBLE);
				title_txt.setVisibility(View.VISIBLE);
				viewPagerIsOpen = false;
			}
		});

		listView.setAdapter(mAdapter);
		// Opens the tapped product as a page in the pager after marking wishlist and cart products
		// in the list.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int posi, long id) {

				viewPagerIsOpen=true;

				view_pager.setVisibility(View.VISIBLE);
				pagerDataArrayList = category.getArrayList();
				storedArrayList=category.getArrayList();
				System.out.println("===storedArrayList==="+storedArrayList.size());

				// For each wishlist entry in Webservice.arrayList, the first product with the same
				// entity id, ignoring case, is flagged; the break stops at that first match.
				if(Webservice.arrayList.size()!=0){
					for (int i = 0; i < Webservice.arrayList.size(); i++) {
						for (int j = 0; j < pagerDataArrayList.size(); j++) {
							if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(pagerDataArrayList.get(j).getEntity_id())) {
								pagerDataArrayList.get(j).setWishList(true);
								break;
							}
						}
					}
				}

				// The cart is read again so badge and cart flags match the database at the moment
				// of the tap.
				allProduct = database.getAllProduct();

				notification_count_txt.setText(String.valueOf(allProduct.size()));

				for (int i = 0; i < pagerDataArrayList.size(); i++) {
					for (int j = 0; j < allProduct.size(); j++) {
						if (pagerDataArrayList.get(i).getEntity_id().equalsIgnoreCase(allProduct.get(j).getEntity_id())) {
							pagerDataArrayList.get(i).setAddCart(true);
							break;
						}
					}
				}
				adapter = new PagerAdapter(pagerDataArrayList, CategoryActivity.this, view_pager, "cat", "",allProduct,notification_count_txt);
				view_pager.setAdapter(adapter);
				// List positions count the header row PullToRefreshListView adds, so position 1 is
				// product 0.
				view_pager.setCurrentItem(posi - 1);
				menuPanel.setVisibility(View.GONE);
				menuViewButton.setVisibility(View.GONE);
				title_txt.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				back_txt.setText("Back");
				back.setVisibility(View.VISIBLE);
				back_txt.setVisibility(View.VISIBLE);

			}
		});

		// Initial pager over the still empty list, so adapter is never null when later code
		// notifies it.
		adapter = new PagerAdapter(pagerDataArrayList, CategoryActivity.this, view_pager, "cat", "",allProduct,notification_count_txt);
		view_pager.setAdapter(adapter);

		// A pull shows the next page from its saved file when present and also requests it from
		// the server; with no file it requests it directly. Nothing loads until a category with
		// both name and id is selected.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				/**
				 * For Pagination================
				 */
				if (details.getCategory_id()!=null && details.getName()!=null) {
					COUNT=COUNT+1;
					// Example: on category Fiction at page 1, a pull raises COUNT to 2 and looks
					// for ReaderShelf/Fiction_2.
					File pageFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/"+details.getName()+"_"+COUNT);
					if(pageFile.exists()){
						Handler handler=new Handler(){
							public void handleMessage(android.os.Message msg) {

								// After a pull COUNT is 2 or more and the saved page is appended;
								// if a category tap has reset COUNT to 1 meanwhile, a non-empty
								// page replaces the list instead.
								if (COUNT!=1) {
									listView.onRefreshComplete();
									pagerDataArrayList.addAll(products_Details);
								}else{
									if (products_Details.size()!=0) {
										pagerDataArrayList=products_Details;
									}
								}

								category.setArrayList(pagerDataArrayList);
								storedArrayList=pagerDataArrayList;
								System.out.println("===storedArrayList==="+storedArrayList.size());

								mAdapter.notifyDataSetChanged();
								adapter.notifyDataSetChanged();
								// Even after the saved page is shown, the same page is requested
								// so newer server data follows.
								if (webservice.isInternetConnected(CategoryActivity.this)) {
									if (sliderClick!=null) {
										sliderClick.cancel(true);
										sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(details.getName(),details.getCategory_id());
									} else {
										sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(details.getName(),details.getCategory_id());
									}
								}
							};
						};
						new Thread(){
							public void run() {

								String jsonOutput = "";
								try {

									// The path is rebuilt on the worker thread from COUNT and
									// details as they are when it runs.
									File pageFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/"+details.getName()+"_"+COUNT);
									FileInputStream stream = new FileInputStream(pageFile);
									try {
										FileChannel fc = stream.getChannel();
										MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
										jsonOutput = Charset.defaultCharset().decode(bb).toString();
									}
									finally {
										stream.close();
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								// Parsed and flagged on the worker thread; the handler then merges
								// products_Details on the main thread.
								products_Details=webservice.parseCategorydata(jsonOutput);

								if(Webservice.arrayList.size()!=0){
									for (int i = 0; i < Webservice.arrayList.size(); i++) {
										for (int j = 0; j < products_Details.size(); j++) {
											if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(products_Details.get(j).getEntity_id())) {
												products_Details.get(j).setWishList(true);
												break;
											}
										}
									}
								}
								handler.sendEmptyMessage(0);
							};
						}.start();
					}else{
						// Without a saved page the request needs a connection; offline, COUNT is
						// stepped back and the refresh indicator stopped, so the next pull asks
						// for the same page.
						if (webservice.isInternetConnected(CategoryActivity.this)) {
							if (sliderClick!=null) {
								sliderClick.cancel(true);
								sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(details.getName(),details.getCategory_id());
							}
							else
								sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(details.getName(),details.getCategory_id());
						}else{
							COUNT=COUNT-1;
							mAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Toast.makeText(CategoryActivity.this, getResources().getString(R.string.error_internetconnection), Toast.LENGTH_LONG).show();
						}
					}
				}else{
					// Without a selected category the pull only ends its indicator.
					listView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				}

			}
		});

	}


	/**
	 * To Set data on list from the previous screen
	 */
	private void setDataOnList(){


		// Fills the screen from what Home passed in, chosen by HomeActivity.isseeall: no opens
		// product pages straight on Home's section at SelectedPosition, yes with a childID shows
		// the list and requests that sub-category unpaged, yes without one shows Home's section as
		// the product list, and any other value opens the side panel with no title. isseeall and
		// childID are cleared where used, so a later call does not repeat the choice.
		pagerDataArrayList = category.getArrayList();
		storedArrayList=category.getArrayList();
		System.out.println("===storedArrayList==="+storedArrayList.size());

		if(Webservice.arrayList.size()!=0){
			for (int i = 0; i < Webservice.arrayList.size(); i++) {
				for (int j = 0; j < pagerDataArrayList.size(); j++) {
					if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(pagerDataArrayList.get(j).getEntity_id())) {
						pagerDataArrayList.get(j).setWishList(true);
						break;
					}
				}
			}
		}

		allProduct = database.getAllProduct();
		notification_count_txt.setText(String.valueOf(allProduct.size()));

		for (int i = 0; i < pagerDataArrayList.size(); i++) {
			for (int j = 0; j < allProduct.size(); j++) {
				if (pagerDataArrayList.get(i).getEntity_id().equalsIgnoreCase(allProduct.get(j).getEntity_id())) {
					pagerDataArrayList.get(i).setAddCart(true);
					break;
				}
			}
		}

		if (HomeActivity.isseeall.equalsIgnoreCase("no")) {
			isFilterClick=true;

			// Only a non-empty section opens the pager; an empty one leaves the screen as it is.
			if (HomeActivity.category.getArrayList().size()!=0) {
				pagerDataArrayList = new ArrayList<Products_Details>();
				category=new Home_Products_by_Category(); // the tab's own copy: Home's section stays as Home shows it
				category.setName(HomeActivity.category.getName());
				category.setArrayList(new ArrayList<Products_Details>(HomeActivity.category.getArrayList()));


				// A name equal to the text null is not used; otherwise the title reads name and
				// count, such as Fiction (12).
				if (!category.getName().equalsIgnoreCase("null")) {
					title_txt.setText(category.getName()+" ("+category.getArrayList().size()+")");
					details.setName(category.getName());
				}

				view_pager.setVisibility(View.VISIBLE);
				menuPanel.setVisibility(View.GONE);

				pagerDataArrayList = category.getArrayList();
				storedArrayList=category.getArrayList();
				if(Webservice.arrayList.size()!=0){
					for (int i = 0; i < Webservice.arrayList.size(); i++) {
						for (int j = 0; j < pagerDataArrayList.size(); j++) {
							if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(pagerDataArrayList.get(j).getEntity_id())) {
								pagerDataArrayList.get(j).setWishList(true);
								break;
							}
						}
					}
				}

				allProduct = database.getAllProduct();

				notification_count_txt.setText(String.valueOf(allProduct.size()));

				for (int i = 0; i < pagerDataArrayList.size(); i++) {
					for (int j = 0; j < allProduct.size(); j++) {
						if (pagerDataArrayList.get(i).getEntity_id().equalsIgnoreCase(allProduct.get(j).getEntity_id())) {
							pagerDataArrayList.get(i).setAddCart(true);
							break;
						}
					}
				}

				adapter = new PagerAdapter(pagerDataArrayList, CategoryActivity.this, view_pager, "cat","",allProduct,notification_count_txt);
				view_pager.setAdapter(adapter);

				menuViewButton.setVisibility(View.GONE);
				title_txt.setVisibility(View.VISIBLE);
				back_txt.setText("Back");
				listView.setVisibility(View.GONE);
				listView.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
				back_txt.setVisibility(View.VISIBLE);
				viewPagerIsOpen = true;
				// SelectedPosition is the item chosen on Home, an index into the copied list.
				view_pager.setCurrentItem(HomeActivity.SelectedPosition);

				adapter.notifyDataSetChanged();
				HomeActivity.isseeall="";
			}
		}else if(HomeActivity.isseeall.equalsIgnoreCase("yes")){
			if (!HomeActivity.childID.equalsIgnoreCase("")) {

				pagerDataArrayList = new ArrayList<Products_Details>();
				category=new Home_Products_by_Category();
				category.setName(HomeActivity.category.getName());
				category.setArrayList(new ArrayList<Products_Details>(HomeActivity.category.getArrayList()));

				if (category!=null) {
					if (category.getName()!=null && !category.getName().equalsIgnoreCase("null")) {
						title_txt.setText(category.getName()+" ("+category.getArrayList().size()+")");
						details.setName(category.getName());
					}


					view_pager.setVisibility(View.GONE);
					menuPanel.setVisibility(View.VISIBLE);
					// false makes the request below the unpaged call by childID, whose result
					// replaces the list without replacing storedArrayList.
					isFilterClick=false;
					new GetPublishersBySliderClick(CategoryActivity.this).execute(details.getName(),HomeActivity.childID);
					// Cleared after the request starts; the onCreate handler read it beforehand to
					// know a sub-category was chosen.
					HomeActivity.childID="";
				}else{
					title_txt.setText("");
				}

			}else{
				isFilterClick=true;

				pagerDataArrayList = new ArrayList<Products_Details>();
				category=new Home_Products_by_Category();
				category.setName(HomeActivity.category.getName());
				category.setArrayList(new ArrayList<Products_Details>(HomeActivity.category.getArrayList()));

				if (category!=null) {
					if (category.getName()!=null && !category.getName().equalsIgnoreCase("null")) {
						title_txt.setText(category.getName()+" ("+category.getArrayList().size()+")");
						details.setName(category.getName());
					}


					view_pager.setVisibility(View.GONE);
					menuPanel.setVisibility(View.VISIBLE);
					pagerDataArrayList = category.getArrayList();
					storedArrayList=category.getArrayList();
					System.out.println("===storedArrayList==="+storedArrayList.size());
					if(Webservice.arrayList.size()!=0){
						for (int i = 0; i < Webservice.arrayList.size(); i++) {
							for (int j = 0; j < pagerDataArrayList.size(); j++) {
								if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(pagerDataArrayList.get(j).getEntity_id())) {
									pagerDataArrayList.get(j).setWishList(true);
									break;
								}
							}
						}
					}
					allProduct = database.getAllProduct();

					notification_count_txt.setText(String.valueOf(allProduct.size()));

					for (int i = 0; i < pagerDataArrayList.size(); i++) {
						for (int j = 0; j < allProduct.size(); j++) {
							if (pagerDataArrayList.get(i).getEntity_id().equalsIgnoreCase(allProduct.get(j).getEntity_id())) {
								pagerDataArrayList.get(i).setAddCart(true);
								break;
							}
						}
					}

					adapter = new PagerAdapter(pagerDataArrayList, CategoryActivity.this, view_pager, "cat", "",allProduct,notification_count_txt);
					view_pager.setAdapter(adapter);

					menuViewButton.setVisibility(View.VISIBLE);
					title_txt.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(mAdapter);
					progressBar.setVisibility(View.GONE);
					HomeActivity.isseeall="";
				}else{
					title_txt.setText("");
				}
			}
		}else{
			isFilterClick=true;
			title_txt.setText("");
			// With no instruction from Home, the side panel is opened so a category can be picked.
			new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.8f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			isExpanded = true;
		}
	}


	/**
	 * Selects the category at the given position and loads its products,
	 * from the stored file when present, then from the server
	 */
	private void selectCategory(final int position){
		// Marks the group and starts from an empty product list, then shows the saved page file
		// for that category at COUNT before asking the server; with no file it asks the server
		// only when online.
		pagerDataArrayList = new ArrayList<Products_Details>();
		arrayList.get(position).setSelect(true);
		sub_Cat_Utils=arrayList.get(position).getSub_Cat_Utils();
		progressBar.setVisibility(View.VISIBLE);

		// Example: category Fiction with COUNT 1 reads ReaderShelf/Fiction_1.
		File pageFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/"+arrayList.get(position).getName()+"_"+COUNT);
		if(pageFile.exists()){
			Handler handler=new Handler(){
				public void handleMessage(android.os.Message msg) {
					// the list is the adapter's data: it changes on this thread only
					pagerDataArrayList=products_Details;
					category.setArrayList(pagerDataArrayList);
					storedArrayList=pagerDataArrayList;
					System.out.println("===storedArrayList==="+storedArrayList.size());
					listView.setAdapter(mAdapter);
					progressBar.setVisibility(View.GONE);
					listView.onRefreshComplete();
					// The saved page shows first and the server copy is requested after, replacing
					// it when it arrives.
					if (webservice.isInternetConnected(CategoryActivity.this)) {
						if (sliderClick!=null) {
							sliderClick.cancel(true);
							sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(position).getName(),arrayList.get(position).getCategory_id());
						}
						else
							sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(position).getName(),arrayList.get(position).getCategory_id());
					}
				};
			};
			new Thread(){
				public void run() {
					String jsonOutput = "";
					try {

						File pageFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/"+arrayList.get(position).getName()+"_"+COUNT);

						FileInputStream stream = new FileInputStream(pageFile);
						try {
							FileChannel fc = stream.getChannel();
							MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
							jsonOutput = Charset.defaultCharset().decode(bb).toString();
						}
						finally {
							stream.close();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Parsing and wishlist flags run on the worker thread; a missing or unreadable
					// file leaves an empty string for parseCategorydata.
					products_Details=webservice.parseCategorydata(jsonOutput);

					if(Webservice.arrayList.size()!=0){
						for (int i = 0; i < Webservice.arrayList.size(); i++) {
							for (int j = 0; j < products_Details.size(); j++) {
								if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(products_Details.get(j).getEntity_id())) {
									products_Details.get(j).setWishList(true);
									break;
								}
							}
						}
					}
					handler.sendEmptyMessage(0);
				};
			}.start();
		}else if (webservice.isInternetConnected(CategoryActivity.this)) {
			if (sliderClick!=null) {
				sliderClick.cancel(true);
				sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(position).getName(),arrayList.get(position).getCategory_id());
			}
			else
				sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(position).getName(),arrayList.get(position).getCategory_id());
		}
	}



	/**
	 * List rows over pagerDataArrayList; getCount reads the field each time, so replacing the
	 * field and then notifying or resetting the adapter shows the new list.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// every row is inflated anew, the recycled view is not reused
			MyHolder mHolder = new MyHolder();
			View rowView = mInflater.inflate(R.layout.cat_list_row, null);
			mHolder.title = (TextView) rowView.findViewById(R.id.title_name);
			mHolder.name= (TextView) rowView.findViewById(R.id.name);
			mHolder.discounted_rupees=(TextView)rowView.findViewById(R.id.discounted_rupees);
			mHolder.red_line12=rowView.findViewById(R.id.red_line12);
			mHolder.rupees=(TextView)rowView.findViewById(R.id.rupees);
			mHolder.image=(ImageView)rowView.findViewById(R.id.list_image);
			mHolder.ratingBar=(RatingBar)rowView.findViewById(R.id.rating);
			mHolder.img_row=(ImageView)rowView.findViewById(R.id.img_row);

			rowView.setTag(mHolder);


			mHolder.title.setText(pagerDataArrayList.get(position).getName());

			// The subtitle joins author, publication, language and date with bars.
			mHolder.name.setText(pagerDataArrayList.get(position).getAuthor_name()+" | "+pagerDataArrayList.get(position).getPublication_name()+" | "+pagerDataArrayList.get(position).getLanguage()+" | "+pagerDataArrayList.get(position).getPublication_date());

			imageLoader.DisplayImage(pagerDataArrayList.get(position).getImage_url(), mHolder.image, getApplicationContext(), "");

			// Both prices are strings compared exactly; when they differ, rupees shows the final
			// price and discounted_rupees the regular price, each rounded to whole units, so
			// 249.50 shows as 250.
			String DISCOUNT_PRICE = pagerDataArrayList.get(position).getFinal_price_without_tax();
			String RACKRATE = pagerDataArrayList.get(position).getRegular_price_without_tax();

			// Equal prices hide the second price and its line view.
			if (DISCOUNT_PRICE.equals(RACKRATE)) {
				mHolder.discounted_rupees.setVisibility(View.GONE);
				mHolder.red_line12.setVisibility(View.GONE);
				mHolder.rupees.setText(getResources().getString(R.string.Rs)+" "+String.valueOf(Math.round(Double.parseDouble(pagerDataArrayList.get(position).getFinal_price_without_tax()))));
			}else{
				mHolder.rupees.setText(getResources().getString(R.string.Rs)+" "+String.valueOf(Math.round(Double.parseDouble(pagerDataArrayList.get(position).getFinal_price_without_tax()))));
				mHolder.discounted_rupees.setText(getResources().getString(R.string.Rs)+" "+String.valueOf(Math.round(Double.parseDouble(pagerDataArrayList.get(position).getRegular_price_without_tax()))));
			}

			// review summary is a percentage, shown on a five star scale
			float review_percent = Integer.parseInt(pagerDataArrayList.get(position).getReview_summary());
			// Example: a summary of 80 gives 5 × 0.8 = 4 stars; the summary must be an integer
			// string for parseInt.
			float final_rating = 5 * (review_percent / 100);
			mHolder.ratingBar.setRating(final_rating);

			// Type simple with binding paperback shows the paperback icon, other simple bindings
			// the hardcover icon, and every other type the digital icon.
			if (pagerDataArrayList.get(position).getType_id().equalsIgnoreCase("simple")) {
				if (pagerDataArrayList.get(position).getBinding().equalsIgnoreCase("paperback")) {
					mHolder.img_row.setBackgroundResource(R.drawable.icon_paperback);
				}else{
					mHolder.img_row.setBackgroundResource(R.drawable.icon_hard);
				}
			}else{
				mHolder.img_row.setBackgroundResource(R.drawable.icon_digital);
			}


			return rowView;
		}

		// Items have no id or object; the click listener works from the position alone.
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return pagerDataArrayList.size();
		}

		// Row view references, stored as the row's tag.
		class MyHolder {
			View red_line12;
			ImageView image,img_row;
			RatingBar ratingBar;
			TextView name,discounted_rupees,rupees,title;
		}
	};



	/**
	 * Get products on action of slidder
	 */
	class GetPublishersBySliderClick extends AsyncTask<String, String, String>{
		/**
		 * Requests a category's products from the server and merges them into the list. params[0]
		 * is the name used for the saved page file and params[1] the category id in the request.
		 * isFilterClick at run time decides paging: true sends page COUNT with a limit of 10 and
		 * saves the response, false fetches the whole id without paging.
		 */
		private String name="";
		private Context ctx;
		File yourFile;
		public GetPublishersBySliderClick(Context mContext) {
			ctx=mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Only the sub-category request shows the progress bar here; category loads show it
			// before starting.
			if (!isFilterClick) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected String doInBackground(String... params) {

			name=params[0];
			String jsonOutput = "";

			try {
				System.out.println("====click json=="+name+"==="+COUNT);

				// COUNT is read when the request is built on the worker thread, so a change made
				// after execute is used.
				if (isFilterClick) {
					jsonOutput=Webservice.callAccessToken("https://bookstore.example/api/rest/customproducts/"+params[1]+"?page="+COUNT+"&limit="+10, Webservice.getConsumer(SplashActivity.prefs));
				}else{
					jsonOutput=Webservice.callAccessToken("https://bookstore.example/api/rest/customproducts/"+params[1], Webservice.getConsumer(SplashActivity.prefs));
				}
			} catch (Exception e) {
				// Any failure returns an empty string, which onPostExecute treats as no page.
				Log.e("", "Error executing request", e);
			}
			return jsonOutput;
		}

		/**
		 * A response that parses as a JSON object is a server message shown as a toast; anything
		 * else is taken as product data.
		 */
		@Override
		protected void onPostExecute(String result) {

			progressBar.setVisibility(View.GONE);

			if(result.equalsIgnoreCase("")){
				if (listView.isRefreshing()) {
					COUNT=COUNT-1; // the pulled page did not come: the next pull asks for it again
					listView.onRefreshComplete();
				}
			}else{

				try {
					JSONObject jsonObject=new JSONObject(result);
					listView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(CategoryActivity.this, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					if (isFilterClick) {
						// Paged responses go to Webservice.generateNoteOnSD under name_COUNT, the
						// name the saved page loaders look for.
						Webservice.generateNoteOnSD(name+"_"+COUNT, result);
					}
					products_Details=webservice.parseCategorydata(result);

					if(Webservice.arrayList.size()!=0){
						for (int i = 0; i < Webservice.arrayList.size(); i++) {
							for (int j = 0; j < products_Details.size(); j++) {
								if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(products_Details.get(j).getEntity_id())) {
									products_Details.get(j).setWishList(true);
									break;
								}
							}
						}
					}

					// Pages after the first are appended for paged requests, while an unpaged
					// response after page 1 replaces the list. Page 1 replaces the list and the
					// category only when it holds products, so an empty first page keeps what is
					// shown.
					if (COUNT!=1) {
						if (isFilterClick) {
							listView.onRefreshComplete();
							pagerDataArrayList.removeAll(products_Details); // the page's cached copy, shown while this one loaded
							pagerDataArrayList.addAll(products_Details);
							storedArrayList=pagerDataArrayList;
							System.out.println("===storedArrayList==="+storedArrayList.size());
						}else{
							pagerDataArrayList=products_Details;
						}
						mAdapter.notifyDataSetChanged();

					}else{

						if (products_Details.size()!=0) {
							pagerDataArrayList=products_Details;
							category.setArrayList(pagerDataArrayList);
							// An unpaged sub-category response leaves storedArrayList as it is, so
							// later filters still search the whole category.
							if (isFilterClick) {
								storedArrayList=pagerDataArrayList;
							}

							System.out.println("===storedArrayList==="+storedArrayList.size());
							if (products_Details.size()!=0) {
								mAdapter.notifyDataSetChanged();
								adapter.notifyDataSetChanged();
								progressBar.setVisibility(View.GONE);
							}else{
								progressBar.setVisibility(View.GONE);
							}
						}

					}
					// Reset so the next request, such as a pull to refresh, is paged again.
					isFilterClick=true;
				}
			}
		}
	}

	/**
	 * Get user wishlist
	 * 
	 */
	class GetwishList extends AsyncTask<String, String, String> {
		/**
		 * Requests the wishlist for the given id in the store from the STORE_ID preference,
		 * default 1, hands the response to Webservice.generateNoteOnSD as wishlists and parses it
		 * with parseWishlistdata; offline it returns an empty string without a request.
		 */
		private Context ctx;

		public GetwishList(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... Id) {

			String jsonOutput = "";
			try {
				if (webservice.isInternetConnected(ctx)) {
					String url = "https://bookstore.example/api/rest/wishlist/retrieve/"+Id[0]+"/"+SplashActivity.prefs.getString("STORE_ID", "1");
					jsonOutput=Webservice.callAccessToken(url, Webservice.getConsumer(SplashActivity.prefs));
					Webservice.generateNoteOnSD("wishlists", jsonOutput);
					webservice.parseWishlistdata(jsonOutput);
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
	 * Get Data offline"*/
	class OfflineGetPublishers extends AsyncTask<String, String, String> {
		/**
		 * Loads the saved category tree from external storage in the background, then on the main
		 * thread builds, filters and sorts arrayList as onCreate does. It marks the group matching
		 * the category name prefix, or else selects, titles and loads the first group from its
		 * saved page or the server.
		 */
		private Context ctx;

		public OfflineGetPublishers(Context mContext) {
			ctx = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			slide_progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonOutput = "";
			try {
				File sideListFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/" + "sidelistdata");

				FileInputStream stream = new FileInputStream(sideListFile);
				try {
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					jsonOutput = Charset.defaultCharset().decode(bb).toString();
				}
				finally {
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
				arrayList.clear();

				JSONArray arrJsonArray = new JSONArray(result);

				for (int i = 0; i < arrJsonArray.length(); i++) {

					ArrayList<Sub_Cat_Util> sub_Cat_Utils=new ArrayList<Sub_Cat_Util>();
					JSONObject object = (JSONObject) arrJsonArray.get(i);
					Cat_Util sliderMenu=new Cat_Util();
					sliderMenu.setName(object.optString("name"));
					sliderMenu.setCategory_id(object.optString("category_id"));
					sliderMenu.setProducts_count(object.optString("products_count"));
					sliderMenu.setStore_id(object.optString("store_id"));

					JSONArray array = object.optJSONArray("sub_cats");
					if(array!=null){
						for (int j = 0; j < array.length(); j++) {
							JSONObject object2 = (JSONObject) array.get(j);
							Sub_Cat_Util sub_Cat_Util=new Sub_Cat_Util();
							sub_Cat_Util.setName(object2.optString("name"));
							sub_Cat_Util.setCategory_id(object2.optString("category_id"));
							sub_Cat_Util.setProducts_count(object2.optString("products_count"));
							sub_Cat_Util.setStore_id(object2.optString("store_id"));
							sub_Cat_Utils.add(sub_Cat_Util);
						}
					}

					sliderMenu.setSub_Cat_Utils(sub_Cat_Utils);
					arrayList.add(sliderMenu);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			ArrayList<Cat_Util> temparrayList=new ArrayList<Cat_Util>();
			for (int i = 0; i < arrayList.size(); i++) {
				if(arrayList.get(i).getStore_id().equalsIgnoreCase("1")){
					temparrayList.add(arrayList.get(i));
				}
			}
			arrayList.clear();
			arrayList=temparrayList;
			Collections.sort(arrayList, new SliderSort());

			// A name in category only marks the first matching group; otherwise the first group is
			// selected and loaded.
			if (category.getName()!=null && !category.getName().equalsIgnoreCase("")) {
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i).getName().toLowerCase().startsWith(category.getName().toLowerCase())) {
						arrayList.get(i).setSelect(true);
						break;
					}
				}
			}else{
				if (arrayList.size()!=0) {
					if (!arrayList.get(0).getName().equalsIgnoreCase("null")) {
						title_txt.setText(arrayList.get(0).getName()+" ("+arrayList.get(0).getProducts_count()+")");
					}
					arrayList.get(0).setSelect(true);
					sub_Cat_Utils=arrayList.get(0).getSub_Cat_Utils();



					progressBar.setVisibility(View.VISIBLE);

					// Page file for the first category at the current COUNT, shown before the
					// server copy.
					File offlineFile = new File(Environment.getExternalStorageDirectory(),"/ReaderShelf/"+arrayList.get(0).getName()+"_"+COUNT);
					if(offlineFile.exists()){
						Handler handler=new Handler(){
							public void handleMessage(android.os.Message msg) {
								listView.setAdapter(mAdapter);

								progressBar.setVisibility(View.GONE);
								if (webservice.isInternetConnected(CategoryActivity.this)) {
									if (sliderClick!=null) {
										sliderClick.cancel(true);
										sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(0).getName(),arrayList.get(0).getCategory_id());
									}
									else
										sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(0).getName(),arrayList.get(0).getCategory_id());
								}
							};
						};
						new Thread(){
							public void run() {
								String jsonOutput = "";
								try {

									File pageFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/"+arrayList.get(0).getName()+"_"+COUNT);

									FileInputStream stream = new FileInputStream(pageFile);
									try {
										FileChannel fc = stream.getChannel();
										MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
										jsonOutput = Charset.defaultCharset().decode(bb).toString();
									}
									finally {
										stream.close();
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								products_Details=webservice.parseCategorydata(jsonOutput);

								if(Webservice.arrayList.size()!=0){
									for (int i = 0; i < Webservice.arrayList.size(); i++) {
										for (int j = 0; j < products_Details.size(); j++) {
											if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(products_Details.get(j).getEntity_id())) {
												products_Details.get(j).setWishList(true);
												break;
											}
										}
									}
								}
								// Here the lists are replaced on the worker thread, and the
								// handler only resets the adapter and starts the server request.
								pagerDataArrayList=products_Details;
								category.setArrayList(pagerDataArrayList);
								storedArrayList=products_Details;
								System.out.println("===storedArrayList==="+storedArrayList.size());
								handler.sendEmptyMessage(0);
							};
						}.start();
					}else{
						if (webservice.isInternetConnected(CategoryActivity.this)) {
							if (sliderClick!=null) {
								sliderClick.cancel(true);
								sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(0).getName(),arrayList.get(0).getCategory_id());
							}
							else
								sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(0).getName(),arrayList.get(0).getCategory_id());
						}
					}

				}
			}

			slide_listview.setAdapter(expandListAdapter);
			slide_progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Get Data offline Click"*/
	class OfflineGetPublishersBySliderClick extends AsyncTask<String, String, String> {
		/**
		 * Shows products from a saved file named by the category name alone, params[0], then
		 * requests the server copy for that name and id when online. Parsed products go into
		 * products_Details, and the list is reset to mAdapter over pagerDataArrayList.
		 */
		private String catname,cat_id;
		private Context ctx;
		public OfflineGetPublishersBySliderClick(Context mContext) {
			ctx=mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			System.out.println("===offline data===="+params[0]);
			catname=params[0];
			cat_id=params[1];
			String jsonOutput = "";

			try {
				File categoryFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/" + params[0]);
				FileInputStream stream = new FileInputStream(categoryFile);
				try {
					FileChannel fc = stream.getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					jsonOutput = Charset.defaultCharset().decode(bb).toString();
				}
				finally {
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonOutput;
		}

		@Override
		protected void onPostExecute(String result) {
			products_Details=webservice.parseCategorydata(result);
			listView.setAdapter(mAdapter);
			progressBar.setVisibility(View.GONE);
			if (webservice.isInternetConnected(CategoryActivity.this)) {
				if (sliderClick.isCancelled()) {
					sliderClick.cancel(true);
					onCancelled();
					sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(catname,cat_id);
				} else {
					sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(catname,cat_id);
				}
			}
		}
	}


	/**
	 * Expendable Listview for select publishers*/
	public class ExpandListAdapter extends BaseExpandableListAdapter {

		/**
		 * Side panel adapter: groups are the given categories and children their sub-categories.
		 * Tapping a group loads that category from page 1; tapping a child filters the stored list
		 * by sub-category id and requests that sub-category from the server.
		 */
		private Context context;
		private ArrayList<Cat_Util> groups;

		public ExpandListAdapter(Context context,ArrayList<Cat_Util> groups) {
			this.context = context;
			this.groups =groups;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children come straight from the group's Sub_Cat_Util list, so child positions index
			// that list.
			ArrayList<Sub_Cat_Util> chList = groups.get(groupPosition).getSub_Cat_Utils();
			return chList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Sub_Cat_Util child = (Sub_Cat_Util) getChild(groupPosition, childPosition);
			// Recycled child rows are reused; only text and listener are set again.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.slider_child_row, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.slider_child_row_txt);
			tv.setText(child.getName().toString());


			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					new CollapseAnimation(slidingPanel,
							panelWidth, Animation.RELATIVE_TO_SELF, 0.8f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.ABSOLUTE, 0.0f,
							Animation.ABSOLUTE, 0.0f);

					isExpanded = false;

					// Set before the request below so it is unpaged and replaces the list instead
					// of appending.
					isFilterClick=false;

					title_txt.setText(arrayList.get(groupPosition).getName()+" ("+arrayList.get(groupPosition).getProducts_count()+")");

					// the filter is a list of its own: the stored list stays whole for the next one
					pagerDataArrayList = new ArrayList<Products_Details>();
					category.setArrayList(pagerDataArrayList);
					int storedCount = storedArrayList.size();
					for (int i = 0; i < storedCount; i++) {
						// Shows at once the stored products whose categories contain the child id;
						// the server response replaces this later.
						if(storedArrayList.get(i).getCategories().contains(child.getCategory_id())){ 
							pagerDataArrayList.add(storedArrayList.get(i));
						}
					}

					for (int i = 0; i < arrayList.size(); i++) {
						arrayList.get(i).setSelect(false);
					}

					arrayList.get(groupPosition).setSelect(true);

					adapter.notifyDataSetChanged();
					mAdapter.notifyDataSetChanged();
					expandListAdapter.notifyDataSetChanged();
					// params[0] is the name in details, the selected category, while the id is the
					// child's.
					new GetPublishersBySliderClick(CategoryActivity.this).execute(details.getName(),child.getCategory_id());
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<Sub_Cat_Util> chList = groups.get(groupPosition).getSub_Cat_Utils();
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

		/**
		 * Each group is expanded as it is drawn, so sub-categories are always listed. The selected
		 * group is highlighted and also sets the screen title.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// every group row is inflated anew
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.slider_list_row, null);

			ExpandableListView mExpandableListView = (ExpandableListView) parent;
			mExpandableListView.expandGroup(groupPosition);

			final TextView title = (TextView) v.findViewById(R.id.slider_list_row_txt);
			title.setText(arrayList.get(groupPosition).getName() +" ("+arrayList.get(groupPosition).getProducts_count()+")");

			if (arrayList.get(groupPosition).isSelect()) {
				title.setBackgroundColor(Color.parseColor("#fbaf4d"));
				if (!arrayList.get(groupPosition).getName().equalsIgnoreCase("null")) {
					title_txt.setText(arrayList.get(groupPosition).getName()+" ("+arrayList.get(groupPosition).getProducts_count()+")");
				}
			}

			System.out.println("====="+arrayList.get(groupPosition).getName()+"====="+arrayList.get(groupPosition).getSub_Cat_Utils().size());


			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// A group tap always starts from page 1, so later pulls continue from page 2
					// of this category.
					COUNT=1;
					view_pager.setVisibility(View.GONE);

					File pageFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/"+arrayList.get(groupPosition).getName()+"_"+COUNT);

					// With a saved page, the group is selected and shown from its file, then the
					// server copy is requested; without one, the same selection happens only when
					// online, and offline only a message is shown.
					if(pageFile.exists()){

						progressBar.setVisibility(View.VISIBLE);

						title.setBackgroundColor(Color.parseColor("#fbaf4d"));

						for (int i = 0; i < arrayList.size(); i++) {
							arrayList.get(i).setSelect(false);
						}

						arrayList.get(groupPosition).setSelect(true);

						// details becomes the group itself, giving the name and id that refresh
						// and filters use.
						details=arrayList.get(groupPosition);
						sub_Cat_Utils=details.getSub_Cat_Utils();
						System.out.println("===onlist click==name=="+details.getName()+"    sub_Cat_Utils=="+sub_Cat_Utils.size());
						if (!arrayList.get(groupPosition).getName().equalsIgnoreCase("null")) {
							title_txt.setText(arrayList.get(groupPosition).getName()+" ("+arrayList.get(groupPosition).getProducts_count()+")");
						}

						// A refresh still running for the previous category is stopped.
						if (listView.isRefreshing()) {
							listView.onRefreshComplete();
						}

						
						Handler handler=new Handler(){
							public void handleMessage(android.os.Message msg) {
								// the list is the adapter's data: it changes on this thread only
								pagerDataArrayList=products_Details;
								category.setArrayList(pagerDataArrayList);
								storedArrayList=products_Details;
								System.out.println("===storedArrayList==="+storedArrayList.size());
								listView.setAdapter(mAdapter);
								progressBar.setVisibility(View.GONE);
								if (webservice.isInternetConnected(CategoryActivity.this)) {
									if (sliderClick!=null) {
										sliderClick.cancel(true);
										sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(groupPosition).getName(),arrayList.get(groupPosition).getCategory_id());
									}
									else
										sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(groupPosition).getName(),arrayList.get(groupPosition).getCategory_id());
								}
							};
						};
						new Thread(){
							public void run() {
								String jsonOutput = "";
								try {

									File pageFile = new File(Environment.getExternalStorageDirectory(), "/ReaderShelf/"+arrayList.get(groupPosition).getName()+"_"+COUNT);

									FileInputStream stream = new FileInputStream(pageFile);
									try {
										FileChannel fc = stream.getChannel();
										MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
										jsonOutput = Charset.defaultCharset().decode(bb).toString();
									}
									finally {
										stream.close();
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								products_Details=webservice.parseCategorydata(jsonOutput);

								if(Webservice.arrayList.size()!=0){
									for (int i = 0; i < Webservice.arrayList.size(); i++) {
										for (int j = 0; j < products_Details.size(); j++) {
											if (Webservice.arrayList.get(i).getEntity_id().equalsIgnoreCase(products_Details.get(j).getEntity_id())) {
												products_Details.get(j).setWishList(true);
												break;
											}
										}
									}
								}
								handler.sendEmptyMessage(0);
							};
						}.start();
					}else{
						if (webservice.isInternetConnected(CategoryActivity.this)) {
							progressBar.setVisibility(View.VISIBLE);
							title.setBackgroundColor(Color.parseColor("#fbaf4d"));

							for (int i = 0; i < arrayList.size(); i++) {
								arrayList.get(i).setSelect(false);
							}

							arrayList.get(groupPosition).setSelect(true);

							details=arrayList.get(groupPosition);
							sub_Cat_Utils=details.getSub_Cat_Utils();
							System.out.println("===onlist click==name=="+details.getName());
							if (!arrayList.get(groupPosition).getName().equalsIgnoreCase("null")) {
								title_txt.setText(arrayList.get(groupPosition).getName()+" ("+arrayList.get(groupPosition).getProducts_count()+")");
							}

							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}


							if (sliderClick!=null) {
								sliderClick.cancel(true);
								sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(groupPosition).getName(),arrayList.get(groupPosition).getCategory_id());
							}
							else
								sliderClick=(GetPublishersBySliderClick) new GetPublishersBySliderClick(CategoryActivity.this).execute(arrayList.get(groupPosition).getName(),arrayList.get(groupPosition).getCategory_id());
						}else{
							Toast.makeText(CategoryActivity.this, getResources().getString(R.string.error_internetconnection), Toast.LENGTH_LONG).show();
						}
					}




					// Collapses the panel and redraws the groups so the highlight follows the new
					// selection, whichever load path ran above.
					Handler handler=new Handler(){
						public void handleMessage(android.os.Message msg) {
							new CollapseAnimation(slidingPanel,
									panelWidth, Animation.RELATIVE_TO_SELF, 0.8f,
									Animation.RELATIVE_TO_SELF, 0.0f,
									Animation.ABSOLUTE, 0.0f,
									Animation.ABSOLUTE, 0.0f);

							CategoryActivity.isExpanded = false;

							expandListAdapter.notifyDataSetChanged();
						};
					};

					// the slider is closed through the handler from a separate thread
					new Thread(){
						public void run() {
							handler.sendEmptyMessage(0);
						};
					}.start();
				}
			});
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}



	/**
	 * adapter is set during onCreate, so each resume, such as after the cart screen, redraws the
	 * pages and reloads the badge count from the database.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
			allProduct = new RKPDatabase(CategoryActivity.this).getAllProduct();
			notification_count_txt.setText(String.valueOf(allProduct.size()));
		}
	}

	/**
	 * Back steps out one layer at a time: product pages return to the list, an open panel closes,
	 * and otherwise the parent switches to its first tab. getParent() must be a TabActivity for
	 * that last step.
	 */
	@Override
	public void onBackPressed() {
		if (viewPagerIsOpen) {
			HomeActivity.isseeall="yes";
			view_pager.setVisibility(View.GONE);
			back_txt.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
			menuPanel.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			menuViewButton.setVisibility(View.VISIBLE);
			title_txt.setVisibility(View.VISIBLE);
			viewPagerIsOpen = false;
		}else if(isExpanded){
			new CollapseAnimation(slidingPanel,
					panelWidth, Animation.RELATIVE_TO_SELF, 0.8f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f);

			isExpanded = false;
		}else{
			TabActivity parentActivity = (TabActivity)getParent();
			parentActivity.getTabHost().setCurrentTab(0);
			pagerDataArrayList = new ArrayList<Products_Details>();
		}
	}
}
