/*
 * Builds the pages of a product-detail ViewPager. Each page inflates a product layout and fills it
 * from one Products_Details entry. It wires three tabs (details, ratings, related), a wishlist
 * toggle, a cart button and two horizontal strips of related books. Network work runs on plain
 * threads. Each thread posts its outcome to a Handler made on the calling thread, and that handler
 * updates the page views and the shared list entry. Cart additions first log in and create a
 * shopping cart over SOAP when no session id is stored in SplashActivity.prefs. Cart changes that
 * succeed are copied into the local RKPDatabase and into a counter TextView.
 */
package com.valdanix.categories;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.HorizontalListView;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.rkp.R;
import com.valdanix.rkp.SplashActivity;
import com.valdanix.webservices.Webservice;
import com.rkp.imageloader.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Adapts a product list to ViewPager pages. getCount follows arrayList, and instantiateItem
 * returns the page view itself as the page key. isViewFromObject and destroyItem depend on that
 * choice.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
	LayoutInflater mInflater;
	Context mContext;

	/**
	 * Cart counter whose text is read as an integer and raised or lowered after cart changes. It
	 * may be null, in which case every counter update is skipped.
	 */
	private TextView notification_total_txt;

	/**
	 * Every list argument must be non-null, because the constructor loops over arrayList and
	 * mAllProduct right away. tab decides which widgets are hidden and which strip shows related
	 * items later. Its values "author", "cat" and "home" are compared without regard to case.
	 */
	public PagerAdapter(ArrayList<Products_Details> arrayList, Context context,
			ViewPager viewPager, String tab, String authorname,
			ArrayList<Products_Details> mAllProduct, TextView notification_txt) {
		mContext = context;
		this.viewPager = viewPager;
		this.notification_total_txt = notification_txt;
		this.database = new RKPDatabase(mContext);
		// authorname is kept only for the "author" tab; otherwise it stays "". It is later put in
		// front of an empty per-product author name.
		if (tab.equalsIgnoreCase("author")) {
			this.authorname = authorname;
		}
		this.allProduct = mAllProduct;

		// Mark products that are already in the cart
		for (int i = 0; i < arrayList.size(); i++) {
			// The nested scan costs arrayList.size() times allProduct.size() comparisons, and
			// break stops at the first entity_id match, ignoring case. The flags are set on the
			// caller's own Products_Details objects, because arrayList is the list that was passed
			// in.
			for (int j = 0; j < allProduct.size(); j++) {
				if (arrayList.get(i).getEntity_id()
						.equalsIgnoreCase(allProduct.get(j).getEntity_id())) {
					arrayList.get(i).setAddCart(true);
					break;
				}
			}

		}

		this.tab = tab;

		imageLoader = new ImageLoader(mContext);
		webservice = new Webservice();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// arrayList and pagerDataArrayList now name the same list object, and neither is
		// reassigned later. So the later checks that compare their sizes compare a list with
		// itself.
		this.arrayList = arrayList;
		pagerDataArrayList = arrayList;

	}

	/**
	 * Field initializers run before the constructor body, so the constructor replaces these
	 * default empty lists.
	 */
	ArrayList<Products_Details> arrayList = new ArrayList<Products_Details>();
	AuthorAdapter relatedAdapter;
	String tab;
	ImageLoader imageLoader;
	Webservice webservice;
	/**
	 * Scratch list. instantiateItem and the strip click handlers rebuild it from
	 * pagerDataArrayList. The copy made in instantiateItem becomes the data of the related strip.
	 */
	ArrayList<Products_Details> tempArrayList = new ArrayList<Products_Details>();
	/**
	 * One book list shared by every page. Background threads replace it with parsed results, and
	 * their handlers read it on the main thread to build a strip adapter.
	 */
	ArrayList<Products_Details> ArrayListBooks = new ArrayList<Products_Details>();
	ArrayList<Products_Details> tempArrayListBooks = new ArrayList<Products_Details>();
	ViewPager viewPager;
	/**
	 * Source for each page's related list, and for mapping a tapped related item back to a pager
	 * index.
	 */
	ArrayList<Products_Details> pagerDataArrayList = new ArrayList<Products_Details>();
	private ArrayList<Products_Details> allProduct = new ArrayList<Products_Details>();
	private RKPDatabase database;
	private String authorname = "";

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		View retval = null;
		MyHolder holder2;
		tempArrayList = arrayList;
		MyHolder holder = null;
		if (0 == 0) {
			holder = new MyHolder();

			// The view is inflated without a parent, so root layout attributes that need a parent
			// are not applied. It joins container only at the end of this method.
			retval = mInflater.inflate(R.layout.product, null);

			holder.list_image = (ImageView) retval
					.findViewById(R.id.list_image);
			holder.header_title = (TextView) retval
					.findViewById(R.id.header_title);
			holder.author_name = (TextView) retval
					.findViewById(R.id.author_name);
			holder.discounted_rupees = (TextView) retval
					.findViewById(R.id.discounted_rupees);
			holder.add_wishlist = (Button) retval
					.findViewById(R.id.add_wishlist);
			holder.rupees = (TextView) retval.findViewById(R.id.rupees);
			holder.radio0 = (TextView) retval.findViewById(R.id.radio0);
			holder.radio1 = (TextView) retval.findViewById(R.id.radio1);
			holder.radio2 = (TextView) retval.findViewById(R.id.radio2);
			holder.destcription_txt = (TextView) retval
					.findViewById(R.id.destcription_txt);

			holder.red_line12 = retval.findViewById(R.id.red_line12);
			holder.author = (TextView) retval.findViewById(R.id.author_txt);
			holder.page = (TextView) retval.findViewById(R.id.pages_txt);
			holder.year = (TextView) retval.findViewById(R.id.year_txt);
			holder.binding = (TextView) retval.findViewById(R.id.binding_txt);
			holder.language = (TextView) retval.findViewById(R.id.language_txt);
			holder.publisher = (TextView) retval
					.findViewById(R.id.publisher_txt);
			holder.isbn = (TextView) retval.findViewById(R.id.isbn_txt);
			holder.isbn_txt = (TextView) retval.findViewById(R.id.isbntxt_txt);

			holder.author_ll = (LinearLayout) retval
					.findViewById(R.id.author_ll);
			holder.page_ll = (LinearLayout) retval.findViewById(R.id.pages_ll);
			holder.year_ll = (LinearLayout) retval.findViewById(R.id.year_ll);
			holder.binding_ll = (LinearLayout) retval
					.findViewById(R.id.binding_ll);
			holder.language_ll = (LinearLayout) retval
					.findViewById(R.id.language_ll);
			holder.publisher_ll = (LinearLayout) retval
					.findViewById(R.id.publisher_ll);
			holder.isbn_ll = (LinearLayout) retval.findViewById(R.id.isbn_ll);
			holder.detail_scroll = (ScrollView) retval
					.findViewById(R.id.detail_scroll);
			holder.rating_ll = (LinearLayout) retval
					.findViewById(R.id.rating_ll);
			holder.rating_txt = (TextView) retval.findViewById(R.id.rating_txt);
			holder.ratingBar = (RatingBar) retval.findViewById(R.id.rating_bar);

			holder.author_listview = (HorizontalListView) retval
					.findViewById(R.id.author_listview);
			holder.listview_books = (HorizontalListView) retval
					.findViewById(R.id.listview_books);
			holder.related_scroll = (ScrollView) retval
					.findViewById(R.id.relate_scroll);

			holder.progress_book = (ProgressBar) retval
					.findViewById(R.id.progress_book);
			holder.progress_list = (ProgressBar) retval
					.findViewById(R.id.progress_list);

			holder.addCart_btn = (Button) retval
					.findViewById(R.id.addCart_btn);
			holder.progressBar1 = (ProgressBar) retval
					.findViewById(R.id.progressBar1);
			holder.outofstock_txt = (TextView) retval
					.findViewById(R.id.outofstock_txt);
			holder.authorby_ll = (LinearLayout) retval
					.findViewById(R.id.authorby_ll);
			holder.bookby_ll = (LinearLayout) retval
					.findViewById(R.id.bookby_ll);
			holder.addtocart_txt = (TextView) retval
					.findViewById(R.id.addtocart_txt);

			// The holder is stored on the view as its tag. This keeps every looked-up child
			// reachable from the page view.
			retval.setTag(holder);

		} else {
			holder = (MyHolder) retval.getTag();
		}
		// Anonymous listeners can only capture final or effectively final locals, and holder is
		// reassigned above. So a final copy is taken here.
		final MyHolder holder3 = holder;
		// Details tab: shows detail_scroll and the description and hides the rating and related
		// sections. Each of the three tab listeners sets every section's visibility and every
		// tab's colours. This keeps exactly one tab selected, whatever was shown before.
		holder.radio0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder3.related_scroll.setVisibility(View.GONE);
				holder3.detail_scroll.setVisibility(View.VISIBLE);
				holder3.rating_ll.setVisibility(View.GONE);
				holder3.destcription_txt.setVisibility(View.VISIBLE);
				holder3.radio0
						.setBackgroundResource(R.drawable.details_tag_sel_left);
				holder3.radio1.setBackgroundColor(Color.TRANSPARENT);
				holder3.radio2.setBackgroundColor(Color.TRANSPARENT);
				holder3.radio0.setTextColor(Color.WHITE);
				holder3.radio1.setTextColor(Color.parseColor("#263242"));
				holder3.radio2.setTextColor(Color.parseColor("#263242"));

			}
		});
		// Ratings tab: only rating_ll stays visible, and the middle tab gets the selected
		// drawable.
		holder.radio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder3.related_scroll.setVisibility(View.GONE);
				holder3.rating_ll.setVisibility(View.VISIBLE);
				holder3.detail_scroll.setVisibility(View.GONE);
				holder3.destcription_txt.setVisibility(View.GONE);
				holder3.radio0.setBackgroundColor(Color.TRANSPARENT);
				holder3.radio1
						.setBackgroundResource(R.drawable.details_tag_sel_middle);
				holder3.radio2.setBackgroundColor(Color.TRANSPARENT);
				holder3.radio0.setTextColor(Color.parseColor("#263242"));
				holder3.radio1.setTextColor(Color.WHITE);
				holder3.radio2.setTextColor(Color.parseColor("#263242"));

			}
		});
		// Related tab: shows related_scroll. On the "home" tab it also loads books from the
		// product's first category into author_listview.
		holder.radio2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes the relatedAdapter field, which holds the adapter of whichever page
				// was built last, not necessarily this one.
				relatedAdapter.notifyDataSetChanged();
				holder3.related_scroll.setVisibility(View.VISIBLE);
				holder3.rating_ll.setVisibility(View.GONE);
				holder3.detail_scroll.setVisibility(View.GONE);
				holder3.destcription_txt.setVisibility(View.GONE);
				holder3.radio0.setBackgroundColor(Color.TRANSPARENT);
				holder3.radio1.setBackgroundColor(Color.TRANSPARENT);
				holder3.radio2
						.setBackgroundResource(R.drawable.detail_tag_sel_right);
				holder3.radio0.setTextColor(Color.parseColor("#263242"));
				holder3.radio1.setTextColor(Color.parseColor("#263242"));
				holder3.radio2.setTextColor(Color.WHITE);

				if (tab.equalsIgnoreCase("home")) {
					tempArrayListBooks.clear();
					// Only the first category, get(0), is used, both for the cache file name and
					// for the online query. A product with no categories loads nothing.
					if (arrayList.get(position).getCategories().size() > 0) {
						ArrayListBooks.clear();
						holder3.progress_list.setVisibility(View.VISIBLE);
						// The file name uses the same "author_books_cat_" + category text that
						// getOnlineDataByCat passes to Webservice.generateNoteOnSD after each
						// online fetch.
						File cacheFile = new File(
								Environment.getExternalStorageDirectory(),
								"/ReaderShelf/author_books_cat_"
										+ arrayList.get(position)
												.getCategories().get(0));
						// Show the cached category books first, then refresh them online
						if (cacheFile.exists()) {

							// Runs on the thread that created it. It first shows the cached list,
							// then starts the online fetch, so the strip is filled twice: once
							// from cache and once from fresh data.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {

									holder3.progress_list.setVisibility(View.GONE);

									holder3.author_listview
											.setAdapter(new AuthorAdapter(
													ArrayListBooks));
									getOnlineDataByCat(holder3, position);
								}
							};

							// The file is read off the main thread. A read error is printed, and
							// jsonOutput stays "", which is still passed to parseCategorydata.
							Thread thread = new Thread() {
								@Override
								public void run() {
									String jsonOutput = "";

									try {
										try {

											File file = new File(
													Environment
															.getExternalStorageDirectory(),
													"/ReaderShelf/author_books_cat_"
															+ arrayList.get(
																	position)
																	.getCategories()
																	.get(0));
											FileInputStream stream = new FileInputStream(
													file);

											try {
												FileChannel fc = stream
														.getChannel();
												// The whole file is mapped read-only, from offset 0
												// to its size, and decoded with the platform default
												// charset. The finally block closes the stream even
												// when mapping or decoding throws.
												MappedByteBuffer bb = fc.map(
														FileChannel.MapMode.READ_ONLY,
														0, fc.size());
												jsonOutput = Charset
														.defaultCharset()
														.decode(bb).toString();
											} finally {
												stream.close();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										// Replaces the shared field from this worker thread. The
										// handler reads it only after the message posted next.
										ArrayListBooks = webservice
												.parseCategorydata(jsonOutput);

										// If parsing throws, no message is sent. progress_list
										// then stays visible and the online refresh never starts.
										handler.sendEmptyMessage(0);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							thread.start();
						} else {
							// With no cache file the strip goes straight to the network fetch.
							getOnlineDataByCat(holder3, position);
						}

					}

				}

			}
		});

		// Related items are all pager items except the current one
		tempArrayList = new ArrayList<Products_Details>();
		// Copied so that removing the current page does not change pagerDataArrayList. Example:
		// pages A, B, C at position 1 give the related list A, C.
		tempArrayList.addAll(pagerDataArrayList);
		if (arrayList.size() == tempArrayList.size()) {
			// remove(position) on an empty list would throw IndexOutOfBoundsException, hence this
			// guard.
			if (tempArrayList.size() != 0) {
				tempArrayList.remove(position);
			}
		}

		// The "author" tab hides bookby_ll; every other tab hides authorby_ll.
		if (tab.equalsIgnoreCase("author")) {
			holder.bookby_ll.setVisibility(View.GONE);

		} else {
			holder.authorby_ll.setVisibility(View.GONE);
		}

		// Button backgrounds reflect the entry's current wishlist and cart flags. The constructor
		// may already have set the cart flag from the cart list.
		if (arrayList.get(position).isWishList()) {

			holder.add_wishlist.setBackgroundResource(R.drawable.btnremovewishlist);

		} else {
			holder.add_wishlist.setBackgroundResource(R.drawable.btnaddwishlist);
		}

		if (arrayList.get(position).isAddCart()) {

			holder.addCart_btn.setBackgroundResource(R.drawable.remove_cart);

		} else {
			holder.addCart_btn.setBackgroundResource(R.drawable.add_cart);
		}

		// relatedAdapter is a single field that each instantiateItem call replaces: the related-tab
		// refresh uses whichever page was built most recently. A tapped strip reads its own adapter.
		if (tab.equalsIgnoreCase("cat")) {
			// On the "cat" tab the related items go into author_listview; every other tab puts
			// them into listview_books.
			relatedAdapter = new AuthorAdapter(tempArrayList);
			holder.author_listview.setAdapter(relatedAdapter);
		} else {
			relatedAdapter = new AuthorAdapter(tempArrayList);
			holder.listview_books.setAdapter(relatedAdapter);
		}

		// The star value is the number of review entries. Five entries show five
		// stars whatever their own scores are.
		holder.rating_txt.setText(arrayList.get(position)
				.getTotal_review_data().size()
				+ " Ratings and  "
				+ arrayList.get(position).getTotal_reviews() + " Reviews in Total");
		holder.ratingBar.setRating(arrayList.get(position)
				.getTotal_review_data().size());
		holder.header_title.setText(arrayList.get(position).getName());
		// An empty author name falls back to the constructor's authorname, which is "" unless the
		// tab is "author". Either way the text starts with "By ".
		if (arrayList.get(position).getAuthor_name().equalsIgnoreCase("")) {
			holder.author_name
					.setText("By " + authorname
							+ arrayList.get(position).getAuthor_name());
		} else {
			holder.author_name.setText("By "
					+ arrayList.get(position).getAuthor_name());
		}

		// An empty description hides the text view.
		if (!arrayList.get(position).getDescription().equalsIgnoreCase("")) {
			holder.destcription_txt.setText(arrayList.get(position)
					.getDescription());
		} else {
			holder.destcription_txt.setVisibility(View.GONE);
		}

		imageLoader.DisplayImage(arrayList.get(position).getImage_url(),
				holder.list_image, mContext, "");

		// The two prices are compared as strings. When the strings match, only the final price is
		// shown, and the discount text and red_line12 are hidden.
		String finalPrice = arrayList.get(position).getFinal_price_without_tax();
		String regularPrice = arrayList.get(position).getRegular_price_without_tax();

		if (finalPrice.equals(regularPrice)) {
			holder.discounted_rupees.setVisibility(View.GONE);
			holder.red_line12.setVisibility(View.GONE);
			// The price is parsed as a double and rounded to a whole number, so "249.5" shows as
			// 250. Text that does not parse throws NumberFormatException.
			holder.rupees.setText(mContext.getResources().getString(R.string.Rs)
					+ " "
					+ Math.round(Double.parseDouble(arrayList.get(
							position).getFinal_price_without_tax())));
		} else {

			// Prices differ: rupees shows the final price and discounted_rupees the regular price,
			// and red_line12 stays visible.
			holder.rupees.setText(mContext.getResources().getString(R.string.Rs)
					+ " "
					+ Math.round(Double.parseDouble(arrayList.get(
							position).getFinal_price_without_tax())));

			holder.discounted_rupees.setText(mContext.getResources().getString(
					R.string.Rs)
					+ " "
					+ Math.round(Double.parseDouble(arrayList.get(
							position).getRegular_price_without_tax())));
		}

		// The author row uses a trimmed check, so blank-only names hide it. The checks below do
		// not trim.
		if (!arrayList.get(position).getAuthor_name().trim()
				.equalsIgnoreCase("")) {
			holder.author_ll.setVisibility(View.VISIBLE);
			holder.author.setText(arrayList.get(position).getAuthor_name());
		}

		// The literal text "null" counts as missing for pages, year, binding and ISBN.
		if (!arrayList.get(position).getPages().equalsIgnoreCase("")
				&& !arrayList.get(position).getPages()
						.equalsIgnoreCase("null")) {
			holder.page_ll.setVisibility(View.VISIBLE);
			holder.page.setText(arrayList.get(position).getPages());
		}

		if (!arrayList.get(position).getPublication_date()
				.equalsIgnoreCase("")
				&& !arrayList.get(position).getPublication_date()
						.equalsIgnoreCase("null")) {
			holder.year_ll.setVisibility(View.VISIBLE);
			holder.year.setText(arrayList.get(position).getPublication_date());
		}

		// Downloadable products never show the binding row.
		if (!arrayList.get(position).getType_id().equalsIgnoreCase("downloadable") && !arrayList.get(position).getBinding()
				.equalsIgnoreCase("")
				&& !arrayList.get(position).getBinding()
						.equalsIgnoreCase("null")) {
			holder.binding_ll.setVisibility(View.VISIBLE);
			holder.binding.setText(arrayList.get(position).getBinding());
		}

		if (!arrayList.get(position).getLanguage().equalsIgnoreCase("")) {
			holder.language_ll.setVisibility(View.VISIBLE);
			holder.language.setText(arrayList.get(position).getLanguage());
		}

		if (!arrayList.get(position).getPublication_name().equalsIgnoreCase("")) {
			holder.publisher_ll.setVisibility(View.VISIBLE);
			holder.publisher.setText(arrayList.get(position)
					.getPublication_name());
		}

		// ISBN-13 is preferred. ISBN-10 is shown only when ISBN-13 is empty or "null", and the
		// label text follows whichever is shown.
		if (!arrayList.get(position).getIsbn13().equalsIgnoreCase("")
				&& !arrayList.get(position).getIsbn13()
						.equalsIgnoreCase("null")) {
			holder.isbn_ll.setVisibility(View.VISIBLE);
			holder.isbn_txt.setText("ISBN 13");
			holder.isbn.setText(arrayList.get(position).getIsbn13());
		} else {

			if (!arrayList.get(position).getIsbn10().equalsIgnoreCase("")
					&& !arrayList.get(position).getIsbn10()
							.equalsIgnoreCase("null")) {
				holder.isbn_ll.setVisibility(View.VISIBLE);
				holder.isbn_txt.setText("ISBN 10");
				holder.isbn.setText(arrayList.get(position).getIsbn10());
			}
		}

		// The processing flag lives on the list entry, not on the view. A page rebuilt while a
		// cart request is still running therefore shows the spinner again.
		if (arrayList.get(position).isProcessing()) {
			holder.progressBar1.setVisibility(View.VISIBLE);
		}

		// Stock value "0" marks the item out of stock and replaces the cart background chosen
		// above. The cart click handler accepts only "1" or "true" as in stock.
		if (arrayList.get(position).getIs_in_stock().equalsIgnoreCase("0")) {
			holder.outofstock_txt.setVisibility(View.VISIBLE);
			holder.addtocart_txt.setVisibility(View.GONE);

			holder.addCart_btn.setBackgroundResource(R.drawable.out_of_stock);
		}

		// holder2 is assigned only once, so the listeners below can capture it.
		holder2 = holder;
		// Needs a connection and a non-empty stored email. It then adds or removes the item based
		// on the entry's current wishlist flag.
		holder.add_wishlist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(webservice.isInternetConnected(mContext))
						{
						if (!SplashActivity.prefs.getString("email", "")
								.equalsIgnoreCase("")) {

							if (!arrayList.get(position).isWishList()) {

								final ProgressDialog dialog = ProgressDialog
										.show(mContext, "", "Please wait...");
								// A message of 1 means the server reported success, so the flag
								// flips. Any other value sets the flag and icon to the state they
								// had before the tap. Both outcomes then fetch the wishlist again
								// in the background.
								final Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (dialog != null) {
											dialog.dismiss();
										}

										if (msg.what == 1) {
											arrayList.get(position).setWishList(
													true);
											holder2.add_wishlist
													.setBackgroundResource(R.drawable.btnremovewishlist);
										} else {
											arrayList.get(position).setWishList(
													false);
											holder2.add_wishlist
													.setBackgroundResource(R.drawable.btnaddwishlist);
										}

										new GetwishList(mContext)
												.execute(SplashActivity.prefs
														.getString("email", ""));
									}
								};

								Thread thread = new Thread() {
									@Override
									public void run() {

										try {

											// The add request carries the stored email, the
											// product entity_id and a trailing 1, joined by
											// slashes.
											String strUrl = "https://shop.example/api/rest/wishlist/add/"
													+ SplashActivity.prefs
															.getString("email",
																	"")
													+ "/"
													+ arrayList
															.get(position)
															.getEntity_id()
													+ "/" + 1;

											String jsonOutput = Webservice
													.callAccessToken(
															strUrl,
															Webservice
																	.getConsumer(SplashActivity.prefs));
											System.out.println("=====add=="
													+ jsonOutput);
											JSONObject object = new JSONObject(
													jsonOutput);

											// The response must carry a "success" field. If it is
											// missing, or the JSON does not parse, the exception
											// is caught and 0 is sent, as for a refusal.
											if (object.getString("success")
													.equalsIgnoreCase("1")) {
												handler.sendEmptyMessage(1);

											} else {
												handler.sendEmptyMessage(0);
											}

										} catch (Exception e) {
											e.printStackTrace();
											handler.sendEmptyMessage(0);
										}
									}
								};
								thread.start();
							} else {

								final ProgressDialog dialog = ProgressDialog
										.show(mContext, "", "Please wait...");
								// Mirror of the add handler: a message of 1 clears the flag, and
								// anything else keeps the item in the wishlist.
								final Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (dialog != null) {
											dialog.dismiss();
										}
										if (msg.what == 1) {
											arrayList.get(position).setWishList(
													false);
											holder2.add_wishlist
													.setBackgroundResource(R.drawable.btnaddwishlist);
										} else {
											arrayList.get(position).setWishList(
													true);
											holder2.add_wishlist
													.setBackgroundResource(R.drawable.btnremovewishlist);
										}

										new GetwishList(mContext)
												.execute(SplashActivity.prefs
														.getString("email", ""));
									}
								};

								Thread thread = new Thread() {
									@Override
									public void run() {

										try {

											// The delete request carries only the entity_id, not
											// the email.
											String strUrl = "https://shop.example/api/rest/wishlist/delete/"
													+ arrayList.get(position)
															.getEntity_id();

											String jsonOutput = Webservice
													.callAccessToken(
															strUrl,
															Webservice
																	.getConsumer(SplashActivity.prefs));

											System.out.println("=====remove=="
													+ jsonOutput);
											JSONObject object = new JSONObject(
													jsonOutput);

											if (object.getString("success")
													.equalsIgnoreCase("1")) {
												handler.sendEmptyMessage(1);

											} else {
												handler.sendEmptyMessage(0);
											}

										} catch (Exception e) {
											e.printStackTrace();
											handler.sendEmptyMessage(0);
										}
									}
								};
								thread.start();
							}

						} else {
							Toast.makeText(mContext,
									"Please Login in this app.", Toast.LENGTH_LONG).show();
						}
						
					}else{
						Toast.makeText(mContext, mContext.getResources()
								.getString(R.string.error_internetconnection),
								Toast.LENGTH_LONG).show();
					}
					}
				});

		// Acts only on the "cat" tab when a pager is present. The first pager index whose
		// entity_id matches the tapped item is selected; with no match the page stays the same.
		// Example: a tapped item with the same id as page 3 calls setCurrentItem(3).
		holder.author_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position2, long id) {

						if (tab.equalsIgnoreCase("cat")) {
							if (viewPager != null) {
								// The clicked item is read from the tapped strip's own list.
								Products_Details pd = ((AuthorAdapter) parent
										.getAdapter()).parsedata.get(position2);
								tempArrayList = new ArrayList<Products_Details>();
								tempArrayList.addAll(pagerDataArrayList);

								if (arrayList.size() == tempArrayList.size()) {
									if (tempArrayList.size() != 0) {

										for (int i = 0; i < tempArrayList
												.size(); i++) {
											if (pd.getEntity_id()
													.equalsIgnoreCase(
															tempArrayList.get(i)
																	.getEntity_id())) {

												viewPager.setCurrentItem(i);
												break;

											}

										}

									}

									// Refreshes the relatedAdapter field, meaning the last page
									// built, after the jump.
									relatedAdapter.notifyDataSetChanged();
								}
							}

						}
					}
				});

		// Same jump-to-matching-page logic as the strip above, but for every tab.
		holder.listview_books
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position2, long id) {

						if (viewPager != null) {
							Products_Details pd = ((AuthorAdapter) parent.getAdapter()).parsedata.get(position2);
							tempArrayList = new ArrayList<Products_Details>();
							tempArrayList.addAll(pagerDataArrayList);

							if (arrayList.size() == tempArrayList.size()) {
								if (tempArrayList.size() != 0) {

									for (int i = 0; i < tempArrayList.size(); i++) {
										if (pd.getEntity_id()
												.equalsIgnoreCase(
														tempArrayList.get(i)
																.getEntity_id())) {

											viewPager.setCurrentItem(i);
											break;

										}

									}

								}

								relatedAdapter.notifyDataSetChanged();
							}
						}

					}
				});

		// Shows the spinner, disables the button and sets the processing flag before any request.
		// The addCart and deleteCart handlers undo all three once the worker thread finishes.
		holder.addCart_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (webservice.isInternetConnected(mContext)) {
					holder2.progressBar1.setVisibility(View.VISIBLE);
					holder2.addCart_btn.setEnabled(false);
					arrayList.get(position).setProcessing(true);

					if (!arrayList.get(position).isAddCart()) {

						// Only "1" or "true" counts as in stock. Any other value undoes the busy
						// state at once, with no network call.
						if (arrayList.get(position).getIs_in_stock()
								.equalsIgnoreCase("1")
								|| arrayList.get(position).getIs_in_stock()
										.equalsIgnoreCase("true")) {
							addCart(position, holder2);
						} else {
							holder2.progressBar1.setVisibility(View.GONE);
							holder2.addCart_btn.setEnabled(true);
							arrayList.get(position).setProcessing(false);
							Toast.makeText(mContext,
									"This product is out of stock.", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						// The item is already in the cart, so the tap removes it.
						deleteCart(position, holder2);

					}
				} else {
					Toast.makeText(mContext, mContext.getResources()
							.getString(R.string.error_internetconnection),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// The returned view is the key object that isViewFromObject and destroyItem later receive.
		container.addView(retval);
		return retval;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * List adapter for the horizontal strips. It keeps the list reference it is given rather than
	 * a copy, so changes to that list appear after notifyDataSetChanged. The click handlers read
	 * parsedata directly, since getItem and getItemId carry no item data.
	 */
	private class AuthorAdapter extends BaseAdapter {

		ArrayList<Products_Details> parsedata = new ArrayList<Products_Details>();

		public AuthorAdapter(ArrayList<Products_Details> parsedata2) {
			parsedata = parsedata2;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = null;
			MyHolder holder = null;
			if (0 == 0) {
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

			holder.title.setText(parsedata.get(position).getName());
			holder.author_name.setText(parsedata.get(position).getAuthor_name());
			imageLoader.DisplayImage(parsedata
					.get(position).getImage_url(), holder.image, mContext, "");

			return retval;
		}

		/**
		 * Views of one strip row, looked up once when the row is inflated.
		 */
		class MyHolder {

			TextView title;
			TextView author_name;
			ImageView image;
		}

	}

	/**
	 * Child views of one pager page, looked up once at inflation so the listeners and handlers can
	 * reach them through a captured holder.
	 */
	class MyHolder {

		private ImageView list_image;
		private TextView header_title;
		private TextView author_name;
		private TextView destcription_txt;
		private TextView rupees;
		private TextView discounted_rupees;
		private Button add_wishlist;
		private TextView radio0;
		private TextView radio1;
		private TextView radio2;
		private TextView author;
		private TextView page;
		private TextView year;
		private TextView binding;
		private TextView language;
		private TextView publisher;
		private TextView isbn;
		private TextView isbn_txt;

		private View red_line12;
		private LinearLayout author_ll;
		private LinearLayout page_ll;
		private LinearLayout year_ll;
		private LinearLayout binding_ll;
		private LinearLayout language_ll;
		private LinearLayout publisher_ll;
		private LinearLayout isbn_ll;
		private ScrollView detail_scroll;
		private LinearLayout rating_ll;
		private TextView rating_txt;
		private RatingBar ratingBar;
		private HorizontalListView author_listview;
		private HorizontalListView listview_books;
		private ScrollView related_scroll;

		private ProgressBar progress_book;
		private ProgressBar progress_list;
		private Button addCart_btn;
		private ProgressBar progressBar1;
		private TextView outofstock_txt;
		private LinearLayout authorby_ll;
		private LinearLayout bookby_ll;
		private TextView addtocart_txt;

	}

	/**
	 * Fetches the wishlist for the email passed as param[0], with the store id from prefs
	 * defaulting to "1". onPostExecute does nothing with the returned text.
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
		protected String doInBackground(String... param) {
			String jsonOutput = "";
			try {

				// Connectivity is checked again on the worker thread. Offline, nothing is fetched
				// and "" is returned.
				if (webservice.isInternetConnected(ctx)) {
					String strUrl = "https://shop.example/api/rest/wishlist/retrieve/"
							+ param[0]
							+ "/"
							+ SplashActivity.prefs.getString("STORE_ID", "1");
					jsonOutput = Webservice.callAccessToken(strUrl,
							Webservice.getConsumer(SplashActivity.prefs));
					// The raw response is handed to generateNoteOnSD under the name "wishlists"
					// before it is parsed.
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
		protected void onPostExecute(String jsonOutput) {

		}
	}

	/**
	 * Fetches the books for the entry's author and shows them in listview_books. An exception
	 * stops the thread before the message is sent, so progress_book stays visible.
	 */
	private void getOnlineData(final MyHolder holder, final int position) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				holder.progress_book.setVisibility(View.GONE);
				holder.listview_books.setAdapter(new AuthorAdapter(
						ArrayListBooks));
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {

					String jsonOutput = Webservice.callAccessToken(
							"https://shop.example/api/rest/product/"

									+ arrayList.get(position).getAuthor()
									+ "/"
									+ SplashActivity.prefs.getString(
											"STORE_ID", "1"),
							Webservice.getConsumer(SplashActivity.prefs));

					ArrayListBooks = webservice.parseCategorydata(jsonOutput);
					// tempArrayListBooks now names the same list object as ArrayListBooks, not a
					// copy.
					tempArrayListBooks = ArrayListBooks;
					Webservice.generateNoteOnSD("author_books_" + arrayList.get(position).getAuthor(), jsonOutput);
					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		thread.start();

	}

	/**
	 * Adds the entry at pos to the server cart on a worker thread. The handler reads a message of
	 * 0 as success, the reverse of the wishlist handlers. On success the counter goes up by one
	 * (text "3" becomes "4"), the flag is set and the product is stored in the local database.
	 */
	private void addCart(final int pos, final MyHolder holder) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				arrayList.get(pos).setProcessing(false);
				holder.progressBar1.setVisibility(View.GONE);
				holder.addCart_btn.setEnabled(true);
				if (msg.what == 0) {

					if (notification_total_txt != null) {
						// Integer.valueOf throws NumberFormatException if the counter text is not
						// a plain integer.
						int old = Integer
								.valueOf(notification_total_txt.getText()
										.toString());
						notification_total_txt.setText(String.valueOf(old + 1));
					}

					Toast.makeText(mContext,
							"Item has been added to your cart.", Toast.LENGTH_LONG).show();
					holder.addCart_btn
							.setBackgroundResource(R.drawable.remove_cart);
					arrayList.get(pos).setAddCart(true);
					database.AddToCart(arrayList.get(pos));
				} else {
					arrayList.get(pos).setAddCart(false);
					// On failure the text of Webservice.MESSAGE is shown as it is.
					Toast.makeText(mContext, Webservice.MESSAGE, Toast.LENGTH_LONG).show();

					// When the server says the session expired, the saved session and cart ids,
					// the local cart table and the counter are all cleared.
					if (Webservice.MESSAGE.toLowerCase().contains(
							"session expired")) {

						SharedPreferences.Editor editor = SplashActivity.prefs.edit();
						editor.putString("shoppingcartid", "");
						editor.putString("sessionid", "");
						editor.commit();
						database.deleteAllProduct();
						if (notification_total_txt != null) {
							notification_total_txt.setText("0");
						}
					}
				}

			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {

				boolean isAdd = true;

				// Log in and create a shopping cart first if there is no session yet
				if (SplashActivity.prefs.getString("sessionid", "")
						.equalsIgnoreCase("")) {

					SoapObject soapObject1 = new SoapObject(
							"urn:Magento", "login");
					soapObject1.addProperty("username", "api_user");
					soapObject1.addProperty("apiKey", "YOUR_API_KEY");
					Constants.SESSIONID = (String) webservice
							.CartCallService(soapObject1);
					SharedPreferences.Editor editor = SplashActivity.prefs.edit();
					editor.putString("sessionid", Constants.SESSIONID);
					editor.commit();

					SoapObject soapObject = new SoapObject(
							"urn:Magento", "shoppingCartCreate");
					soapObject.addProperty("sessionId", Constants.SESSIONID);
					soapObject.addProperty("storeId", 1);

					// String.valueOf turns a null result into the text "null", which is then
					// stored as the cart id.
					Constants.SHOPPINGID = String.valueOf(webservice
							.CartCallService(soapObject));
					SharedPreferences.Editor editor2 = SplashActivity.prefs.edit();
					editor2.putString("shoppingcartid", Constants.SHOPPINGID);
					editor2.commit();

					boolean success = webservice.addInCart(arrayList.get(pos),
							"shoppingCartProductAdd", isAdd, 1);
					System.out.println("====bbbb===" + success);
					handler.sendEmptyMessage(success ? 0 : 1);

				} else {

					SplashActivity.prefs.getString("shoppingcartid", "");

					// A session exists but no cart id is stored, so a cart is created. This uses
					// the static Constants.SESSIONID rather than the session id kept in prefs.
					if (SplashActivity.prefs.getString("shoppingcartid", "")
							.equalsIgnoreCase("")) {

						SoapObject soapObject = new SoapObject(
								"urn:Magento", "shoppingCartCreate");
						soapObject.addProperty("sessionId",
								Constants.SESSIONID);
						soapObject.addProperty("storeId", 1);

						Constants.SHOPPINGID = String.valueOf(webservice
								.CartCallService(soapObject));
						SharedPreferences.Editor editor = SplashActivity.prefs.edit();
						editor.putString("shoppingcartid",
								Constants.SHOPPINGID);
						editor.commit();
					}

					boolean success = webservice.addInCart(arrayList.get(pos),
							"shoppingCartProductAdd", isAdd, 1);
					System.out.println("====bbbb===" + success);
					handler.sendEmptyMessage(success ? 0 : 1);
				}
			}
		};
		thread.start();
	}

	/**
	 * Removes the entry at pos from the server cart. Success (message 0) lowers the counter by one
	 * (text "3" becomes "2"), clears the flag and deletes the local row by entity_id. Failure
	 * keeps the flag set. No session or cart creation is tried here.
	 */
	private void deleteCart(final int pos, final MyHolder holder) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				holder.addCart_btn.setEnabled(true);
				arrayList.get(pos).setProcessing(false);
				holder.progressBar1.setVisibility(View.GONE);
				if (msg.what == 0) {

					if (notification_total_txt != null) {
						int old = Integer
								.valueOf(notification_total_txt.getText()
										.toString());
						notification_total_txt.setText(String.valueOf(old - 1));
					}

					Toast.makeText(mContext,
							"Item has been removed from your cart.", Toast.LENGTH_LONG)
							.show();
					holder.addCart_btn.setBackgroundResource(R.drawable.add_cart);
					arrayList.get(pos).setAddCart(false);
					database.deleteProduct(arrayList.get(pos).getEntity_id());
				} else {

					arrayList.get(pos).setAddCart(true);
				}

			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {

				boolean success = webservice.addInCart(arrayList.get(pos),
						"shoppingCartProductRemove", true, 1);
				System.out.println("====bbbb===" + success);
				handler.sendEmptyMessage(success ? 0 : 1);

			}
		};

		thread.start();
	}

	/**
	 * Fetches the first page of up to 10 products for the entry's first category. It replaces
	 * ArrayListBooks, writes the response under the cache name, then puts a new adapter on
	 * author_listview. An exception skips the message, so progress_list stays visible.
	 */
	private void getOnlineDataByCat(final MyHolder holder, final int position) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				holder.progress_list.setVisibility(View.GONE);
				holder.author_listview
						.setAdapter(new AuthorAdapter(ArrayListBooks));
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					String jsonOutput = Webservice
							.callAccessToken(
									"https://shop.example/api/rest/customproducts/"
											+ arrayList.get(position)
													.getCategories().get(0)
											+ "?page=1&limit=10",
									Webservice.getConsumer(SplashActivity.prefs));
					ArrayListBooks = webservice.parseCategorydata(jsonOutput);
					Webservice.generateNoteOnSD("author_books_cat_"
							+ arrayList.get(position).getCategories().get(0),
							jsonOutput);
					System.out.println("===size==="+tempArrayList.size());
					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		thread.start();

	}

	/**
	 * Shows a dialog that cannot be cancelled. Its ok button clears the stored session and cart
	 * ids and empties the local cart table. Unlike the session-expired path in addCart, it leaves
	 * the counter text unchanged.
	 */
	private void sessionExpiredDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);

		alertDialogBuilder
				.setMessage(
						mContext.getResources().getString(
								R.string.session_expired))
				.setCancelable(false)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						SharedPreferences.Editor editor = SplashActivity.prefs.edit();
						editor.putString("shoppingcartid", "");
						editor.putString("sessionid", "");
						editor.commit();

						database.deleteAllProduct();
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}
}
