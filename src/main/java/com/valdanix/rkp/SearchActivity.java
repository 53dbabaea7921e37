/*
 * Lets the user search the catalogue by keyword, lists the matches, and opens a pager over the
 * same results when a row is tapped. The keyboard search action and the search icon apply the same
 * checks (connection, non-empty text, at least three characters), then either call loadOnlineBooks
 * directly or, when Webservice.arrayList is empty, first go through callWishListInit.
 * loadOnlineBooks fetches and de-duplicates results on a worker thread into tempsearchArrayList; a
 * main-thread Handler then flags each result as in the cart or wishlist by entity id and rebuilds
 * the list and pager adapters. ispageropen decides whether back closes the pager or leaves the
 * screen.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.categories.PagerAdapter;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.webservices.Webservice;
import com.rkp.imageloader.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SearchActivity extends Activity {

	private ImageView backButton,cart_img,search_img;
	private EditText search_edt;
	private ListView searchList;
	
	/**
	 * Replaced wholesale by the search worker thread and read by the main-thread Handler only
	 * after that thread signals it.
	 */
	private  ArrayList<Products_Details> tempsearchArrayList = new ArrayList<Products_Details>();
	private Webservice webservice;
	private PagerAdapter adapter;
	private ProgressBar progressBar1;
	private RKPDatabase	database;
	private TextView notification_count_txt,noresultfound;

	/**
	 * Cart products loaded once in onCreate from the local database; its size is the badge count
	 * and its entity ids drive the in-cart flags on results.
	 */
	private ArrayList<Products_Details> allProduct = new ArrayList<Products_Details>();
	private LayoutInflater mInflater;
	private MysearchAdapter mysearchAdapter;
	private ImageLoader	imageLoader;
	
	private ViewPager viewPager;
	/**
	 * True while the pager is showing instead of the list; both back paths check it first.
	 */
	private boolean ispageropen=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		backButton = (ImageView) findViewById(R.id.backButton);
		cart_img =  (ImageView) findViewById(R.id.cart_img);
		search_img=(ImageView) findViewById(R.id.search_img);
		notification_count_txt = (TextView) findViewById(R.id.notification_count_txt);
		noresultfound = (TextView) findViewById(R.id.noresultfound);
		search_edt = (EditText) findViewById(R.id.search_edt);

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		searchList=(ListView) findViewById(R.id.search_list);
		viewPager=(ViewPager) findViewById(R.id.pager);
		
		webservice = new Webservice();
		database = new RKPDatabase(this);
		// Loaded only here, so the badge shows the cart count as it was when the screen opened.
		allProduct = database.getAllProduct();
		notification_count_txt.setText(String.valueOf(allProduct.size()));

		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(SearchActivity.this);
		
		// Starts over the empty list, so nothing is shown until the first search completes.
		mysearchAdapter = new MysearchAdapter(tempsearchArrayList);
		searchList.setAdapter(mysearchAdapter);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same behaviour as onBackPressed: close the pager if open, otherwise hide the
				// keyboard and leave.
				if(ispageropen){
					ispageropen=false;
					viewPager.setVisibility(View.GONE);
					searchList.setVisibility(View.VISIBLE);
				}else{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
				finish();
				}
			}
		});
		
		cart_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cart opens only when the local cart is non-empty, while tapping the badge
				// below opens it regardless.
				if (allProduct.size() != 0) {
					Intent intent = new Intent(SearchActivity.this,
							CartListActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(
							SearchActivity.this,
							"Sorry you have no items in your cart.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		notification_count_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this,
						CartListActivity.class);
				startActivity(intent);
			}
		});
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				viewPager.setVisibility(View.VISIBLE);
				searchList.setVisibility(View.GONE);
				ispageropen=true;
				// The list position maps straight to a pager page because both adapters are built
				// over the same tempsearchArrayList.
				viewPager.setCurrentItem(position);
			}
		});
		
		search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                KeyEvent event) {
	            // Only the search action is consumed; for any other editor action false is
	            // returned so default handling still applies.
	            boolean handled = false;
	             
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	noresultfound.setVisibility(View.GONE);
        			searchList.setVisibility(View.VISIBLE);
        			
    				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        			if (webservice
        					.isInternetConnected(SearchActivity.this)) {
    					if (!search_edt.getText().toString().trim().equalsIgnoreCase("")) {
    						// Needs at least three characters after trimming: "ab" is rejected,
    						// "abc" proceeds.
    						if(search_edt.getText().toString().trim().length()>=3){
    							progressBar1.setVisibility(View.VISIBLE);
    							// An empty Webservice.arrayList means no wishlist entries are
    							// loaded, so the wishlist file is read first so results can be
    							// flagged.
    							if(Webservice.arrayList.size()!=0){
    			        			loadOnlineBooks(search_edt.getText().toString().trim());
    			        		}else{
    			        			callWishListInit();
    			        		}
    		    			}else{
    		    				Toast.makeText(
        								SearchActivity.this,
        								"Please enter atleast 3 characters and try again",
        								Toast.LENGTH_LONG).show();
    		    			}
    					}else{
    						Toast.makeText(
    								SearchActivity.this,
    								"Please enter some keywords and try again",
    								Toast.LENGTH_LONG).show();
    					}
    				} else {
    					Toast.makeText(
        						SearchActivity.this,
        						getResources().getString(
        								R.string.error_internetconnection),
        						Toast.LENGTH_LONG).show();
    				}
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// Repeats the keyboard search path above for taps on the search icon.
		search_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noresultfound.setVisibility(View.GONE);
    			searchList.setVisibility(View.VISIBLE);
    			
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    			if (webservice
    					.isInternetConnected(SearchActivity.this)) {
					if (!search_edt.getText().toString().trim().equalsIgnoreCase("")) {
						if(search_edt.getText().toString().trim().length()>=3){
							progressBar1.setVisibility(View.VISIBLE);
							if(Webservice.arrayList.size()!=0){
			        			loadOnlineBooks(search_edt.getText().toString().trim());
			        		}else{
			        			callWishListInit();
			        		}
		    			}else{
		    				Toast.makeText(
    								SearchActivity.this,
    								"Please enter atleast 3 characters and try again",
    								Toast.LENGTH_LONG).show();
		    			}
					}else{
						Toast.makeText(
								SearchActivity.this,
								"Please enter some keywords and try again",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
    						SearchActivity.this,
    						getResources().getString(
    								R.string.error_internetconnection),
    						Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open pager and returns to the list; only a second press hides the
		// keyboard and leaves the screen.
		if (ispageropen) {
			ispageropen = false;
			viewPager.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
			super.onBackPressed();
		}
	}
	
	/**
	 * Runs the search for s_name on a worker thread, then on the main thread flags cart and
	 * wishlist matches and rebuilds both adapters; an empty result shows the no-result view
	 * instead.
	 */
	private void loadOnlineBooks(final String s_name) {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressBar1.setVisibility(View.GONE);

				// Always set by onCreate, so this check does not skip the update in practice.
				if (mysearchAdapter != null) {
					if (tempsearchArrayList.size() != 0) {
						
						// A new adapter is needed because the worker swapped tempsearchArrayList
						// for a new list, while the old adapter still holds the previous list.
						mysearchAdapter = new MysearchAdapter(tempsearchArrayList);
						searchList.setAdapter(mysearchAdapter);
						
						// For each result the cart is scanned until the first case-insensitive
						// entity-id match; with 10 results and 5 cart items that is at most 50
						// comparisons.
						for (int i = 0; i < tempsearchArrayList.size(); i++) {
							for (int j = 0; j < allProduct.size(); j++) {
								if (tempsearchArrayList
										.get(i)
										.getEntity_id()
										.equalsIgnoreCase(
												allProduct.get(j)
														.getEntity_id())) {
									tempsearchArrayList.get(i)
											.setAddCart(true);
									break;
								}
							}
						}
						
						// Same scan against the wishlist entries held in Webservice.arrayList,
						// setting the wishlist flag instead.
						for (int i = 0; i < tempsearchArrayList.size(); i++) {
							for (int j = 0; j < Webservice.arrayList.size(); j++) {
								if (tempsearchArrayList
										.get(i)
										.getEntity_id()
										.equalsIgnoreCase(
												Webservice.arrayList.get(j)
														.getEntity_id())) {
									tempsearchArrayList
											.get(i)
											.setWishList(true);
									break;
								}
							}
						}
						
						
						// The pager gets the same results together with the cart list and the
						// badge view.
						adapter = new PagerAdapter(tempsearchArrayList, SearchActivity.this, viewPager,
								"home","", allProduct,
								notification_count_txt);
						viewPager.setAdapter(adapter);
					
					}else{
						// No results hides both the list and the pager and shows the no-result
						// text; the next search click hides that text and shows the list again.
						searchList.setVisibility(View.GONE);
						noresultfound.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.GONE);
					}
				}
			}
		};

		new Thread() {
			public void run() {
				
				try {
					// The query is encoded with Uri.encode so spaces and reserved characters stay
					// within the final path segment.
					String res = Webservice.callAccessToken (
							"https://publisher.example/api/rest/customsearch/"
									+ Uri.encode(s_name), Webservice.getConsumer(SplashActivity.prefs));

					
					ArrayList<Products_Details> arrayList = webservice.parseCategorydata(res);
					// Routing through a LinkedHashSet drops repeats, as judged by Products_Details
					// equality, while keeping first-seen order: [A, B, A] becomes [A, B].
					List<Products_Details> newList = new ArrayList<Products_Details>(
							new LinkedHashSet<Products_Details>(arrayList));
					tempsearchArrayList = (ArrayList<Products_Details>) newList;

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure leaves an empty list, which the Handler shows as the no-result
					// view.
					tempsearchArrayList = new ArrayList<Products_Details>();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Refreshes SplashActivity.prefs; only when a stored email is non-empty and the wishlist file
	 * exists on external storage is that file read and parsed in the background before searching,
	 * and each other path searches at once.
	 */
	private void callWishListInit() {
		SplashActivity.prefs = PreferenceManager
				.getDefaultSharedPreferences(SearchActivity.this);

		if (!SplashActivity.prefs.getString("email", "").equalsIgnoreCase("")) {
			File wishlistFile = new File(Environment.getExternalStorageDirectory(),
					"/ReaderShelf/wishlists");

			if (wishlistFile.exists()) {
				final Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						loadOnlineBooks(search_edt.getText().toString().trim());
					}
				};
				new Thread() {
					public void run() {
						String jsonOutput = "";

						try {
							File wishlistFile = new File(
									Environment.getExternalStorageDirectory(),
									"/ReaderShelf/wishlists");

							FileInputStream stream = new FileInputStream(
									wishlistFile);

							try {
								FileChannel fc = stream.getChannel();
								// Maps the whole file read-only and decodes it with the platform
								// default charset; on any error jsonOutput stays an empty string
								// and is still passed to parseWishlistdata.
								MappedByteBuffer bb = fc.map(
										FileChannel.MapMode.READ_ONLY, 0,
										fc.size());
								jsonOutput = Charset.defaultCharset()
										.decode(bb).toString();
							} finally {
								stream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						webservice.parseWishlistdata(jsonOutput);
						// The Handler then starts the search on the main thread, reading the
						// search box text as it is at that moment.
						handler.sendEmptyMessage(0);
					}
				}.start();
			} else {
				loadOnlineBooks(search_edt.getText().toString().trim());
			}
		} else {
			loadOnlineBooks(search_edt.getText().toString().trim());
		}
	}
	
	
	/**
	 * Row adapter for the result list, showing title, author details, cover, price, rating and a
	 * format icon for each product.
	 */
	private class MysearchAdapter extends BaseAdapter {

		/**
		 * Holds the list passed to the constructor, so a new list from a later search needs a new
		 * adapter.
		 */
		private ArrayList<Products_Details> arrayList = new ArrayList<Products_Details>();

		public MysearchAdapter(ArrayList<Products_Details> products_Details) {
			this.arrayList = products_Details;
		}

		@Override
		public int getCount() {
			
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; the item click listener works from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder = null;
			 View retval = null;
			
			

			// a new row is inflated for every call; convertView is not reused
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
				holder.img_row = (ImageView) retval.findViewById(R.id.img_row);

				retval.setTag(holder);

			} else {
				holder = (MyHolder) retval.getTag();
			}

			holder.title.setText(arrayList.get(position).getName());

			// The second line joins author, publication, language and publication date with " | ".
			holder.name.setText(arrayList.get(position).getAuthor_name()
					+ " | " + arrayList.get(position).getPublication_name()
					+ " | " + arrayList.get(position).getLanguage() + " | "
					+ arrayList.get(position).getPublication_date());

			imageLoader
					.DisplayImage(arrayList.get(position).getImage_url(),
							holder.image, getApplicationContext(), "");

			String finalprice = arrayList.get(position).getFinal_price_without_tax();
			String regularprice = arrayList.get(position).getRegular_price_without_tax();

			// Prices are compared as strings; equal values hide the regular-price and strike-line
			// views, and each shown price is rounded, e.g. "199.60" shows as 200.
			if (finalprice.equals(regularprice)) {
				holder.discounted_rupees.setVisibility(View.GONE);
				holder.red_line12.setVisibility(View.GONE);
				holder.rupees.setText(getResources().getString(R.string.Rs)+" "
						+ Math.round(Double.parseDouble(arrayList.get(position)
								.getFinal_price_without_tax())));
			} else {
				holder.rupees.setText(getResources().getString(R.string.Rs)+" "
						+ Math.round(Double.parseDouble(arrayList.get(position)
								.getFinal_price_without_tax())));
				holder.discounted_rupees.setText(getResources().getString(R.string.Rs)+" "
						+ Math.round(Double.parseDouble(arrayList.get(position)
								.getRegular_price_without_tax())));
			}

			if (!arrayList.get(position).getReview_summary()
					.equalsIgnoreCase("")) {
				// The review summary is treated as a percentage and scaled to five stars: 80 gives
				// 5 × 0.8 = 4.0 stars.
				float rating = 5f * ((Integer.parseInt(arrayList.get(position)
						.getReview_summary())) / 100.0f);

				holder.ratingBar.setRating(rating);
			} else {
				holder.ratingBar.setVisibility(View.GONE);
			}

			// Type "simple" gets a paperback or hardcover icon depending on binding; every other
			// type gets the digital icon.
			if (arrayList.get(position).getType_id()
					.equalsIgnoreCase("simple")) {
				if (arrayList.get(position).getBinding()
						.equalsIgnoreCase("paperback")) {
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
			TextView title, name, discounted_rupees, rupees;
			ImageView image, img_row;
			RatingBar ratingBar;
			View red_line12;
		}
	}
}
