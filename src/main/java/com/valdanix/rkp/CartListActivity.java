/*
 * Shows the cart rows stored in RKPDatabase as a list, lets the user change quantities or remove
 * items, and starts checkout. Each quantity change or removal first calls the cart web service on
 * a background thread. A Handler on the UI thread then applies the result to the database and the
 * shared product list, and redraws the list. Checkout needs a saved email; with one, a thread
 * fetches the customer's addresses for ShowAllAddressActivity, otherwise LoginActivity opens. A
 * non-empty CheckOutActivity.ORDERID closes this screen on return.
 */
package com.valdanix.rkp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.commonsutils.AddressDetail;
import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.webservices.Webservice;
import com.rkp.imageloader.ImageLoader;
import com.splunk.mint.Mint;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class CartListActivity extends Activity {

	private ListView cart_listview;
	private RKPDatabase database;
	/**
	 * Loaded from the database in onCreate and handed to MyCartAdapter as the same list object, so
	 * removals made by the adapter also change the list checkout loops over.
	 */
	private ArrayList<Products_Details> allProduct = new ArrayList<Products_Details>();
	private MyCartAdapter cartAdapter;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private Webservice webservice;
	private ImageView backButton;
	private LinearLayout checkout_ll;
	private ProgressDialog dialog;
	private Handler handler;
	/**
	 * Recomputed on each checkout tap; true when any cart item has type_id "downloadable" in any
	 * letter case, and passed on to the next screen.
	 */
	private boolean isDownloadable = false;
	/**
	 * Filled by the checkout thread from the customerAddressList reply; if that reply is null, the
	 * list from an earlier tap is kept and sent on.
	 */
	private ArrayList<AddressDetail> address = new ArrayList<AddressDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.showcart);

		database = new RKPDatabase(CartListActivity.this);
		mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(this);
		webservice = new Webservice();

		cart_listview = (ListView) findViewById(R.id.allcart_listview);
		backButton = (ImageView) findViewById(R.id.backButton);
		checkout_ll = (LinearLayout) findViewById(R.id.checkout_ll);

		allProduct = database.getAllProduct();

		cartAdapter = new MyCartAdapter(allProduct);

		cart_listview.setAdapter(cartAdapter);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Created on the UI thread, so the message sent from the checkout thread is handled here,
		// where the progress dialog can be dismissed and the address screen started; request code
		// 200 brings control back to onActivityResult.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}

				Intent checkOut = new Intent(CartListActivity.this,
						ShowAllAddressActivity.class);
				checkOut.putExtra("isDownloadable", isDownloadable);
				checkOut.putParcelableArrayListExtra("alladdress", address);
				startActivityForResult(checkOut, 200);
			};
		};

		checkout_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isDownloadable = false;
				// Checks every item without stopping early; one downloadable item is enough to set
				// the flag for the whole cart.
				for (int i = 0; i < allProduct.size(); i++) {
					if (allProduct.get(i).getType_id()
							.equalsIgnoreCase("downloadable")) {
						isDownloadable = true;
					}

				}
				if (allProduct.size() != 0) {

					// An empty stored email counts as logged out, which sends the user to
					// LoginActivity instead of fetching addresses.
					if (!SplashActivity.prefs.getString("email", "")
							.equalsIgnoreCase("")) {

						if (webservice
								.isInternetConnected(CartListActivity.this)) {

							dialog = ProgressDialog.show(CartListActivity.this,
									"", "Please wait...");
							new Thread() {
								public void run() {
									try {
										// log in to the SOAP API once and cache the session id
										if (SplashActivity.prefs.getString(
												"sessionid",
												"").equalsIgnoreCase("")) {
											SoapObject mSoapObject = new SoapObject(
													"urn:Magento",
													"login");
											mSoapObject
													.addProperty(
															"username",
															"YOUR_API_USERNAME");
											mSoapObject
													.addProperty(
															"apiKey",
															"YOUR_API_KEY");
											// The returned session id goes into both
											// Constants.SESSIONID and the preferences, so later
											// taps skip the login call.
											Constants.SESSIONID = (String) webservice
													.CartCallService(mSoapObject);
											SharedPreferences.Editor editor = SplashActivity.prefs
													.edit();
											editor.putString(
													"sessionid",
													Constants.SESSIONID);
											editor.commit();
										}

										// When a session id was already saved, Constants.SESSIONID
										// is used as it stands; the customer id comes from the
										// saved user_id preference, or is empty if none is stored.
										SoapObject mSoapObject = new SoapObject(
												"urn:Magento",
												"customerAddressList");
										mSoapObject
												.addProperty(
														"sessionId",
														Constants.SESSIONID);
										mSoapObject
												.addProperty(
														"customerId",
														SplashActivity.prefs
																.getString(
																		"user_id",
																		""));
										Object responce = webservice
												.CartCallService(mSoapObject);
										if (responce != null) {
											address = webservice
													.getAddress(responce);
										}
										// Reached only when both calls return without throwing; an
										// exception is printed and no message is sent.
										handler.sendEmptyMessage(0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						} else {
							Toast.makeText(
									CartListActivity.this,
									getResources().getString(
											R.string.error_internetconnection),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Intent goLogin = new Intent(CartListActivity.this,
								LoginActivity.class);
						goLogin.putExtra("isDownloadable", isDownloadable);
						startActivityForResult(goLogin, 200);
					}
				} else {
					Toast.makeText(CartListActivity.this,
							"Please add product in Cart.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ORDERID is a static field shared with CheckOutActivity; any non-empty value closes the
		// cart whatever the request or result code, and is reset to empty so the next cart screen
		// is not closed as well.
		if (!CheckOutActivity.ORDERID.equalsIgnoreCase("")) {
			finish();
			CheckOutActivity.ORDERID = "";
		}

	}

	class MyCartAdapter extends BaseAdapter {

		private ArrayList<Products_Details> mArrayList = new ArrayList<Products_Details>();

		public MyCartAdapter(ArrayList<Products_Details> arrayList) {
			// Keeps the caller's list object, not a copy, so changes here show up in allProduct.
			mArrayList = arrayList;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null here and 0 below for every position; rows read mArrayList by position
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// rows are always inflated anew, convertView is not reused
			View retval = null;
			final MyHolder holder;
			if (retval == null) {
				holder = new MyHolder();
				retval = mInflater.inflate(R.layout.cart_list_row, null);
				holder.count_ll = (LinearLayout) retval
						.findViewById(R.id.count_ll);
				holder.title = (TextView) retval.findViewById(R.id.title_name);
				holder.name = (TextView) retval.findViewById(R.id.name);
				holder.discounted_rupees = (TextView) retval
						.findViewById(R.id.discounted_rupees);
				holder.red_line12 = retval.findViewById(R.id.red_line12);
				holder.rupees = (TextView) retval.findViewById(R.id.rupees);
				holder.image = (ImageView) retval.findViewById(R.id.list_image);
				holder.ratingBar = (RatingBar) retval.findViewById(R.id.rating);
				holder.total_count = (TextView) retval
						.findViewById(R.id.total_count);
				holder.plus_btn = (Button) retval.findViewById(R.id.plus_btn);
				holder.minus_btn = (Button) retval.findViewById(R.id.minus_btn);
				holder.remove_btn = (Button) retval
						.findViewById(R.id.remove_btn);
				retval.setTag(holder);
			} else {
				holder = (MyHolder) retval.getTag();
			}

			holder.title.setText(mArrayList.get(position).getName());
			holder.name.setText(mArrayList.get(position).getAuthor_name()
					+ " | "
					+ mArrayList.get(position).getPublication_name()
					+ " | " + mArrayList.get(position).getLanguage() + " | "
					+ mArrayList.get(position).getPublication_date());

			imageLoader.DisplayImage(
					mArrayList.get(position).getImage_url(), holder.image,
					getApplicationContext(), "author");

			String finalprice = mArrayList.get(position)
					.getFinal_price_without_tax();
			String regularprice = mArrayList.get(position)
					.getRegular_price_without_tax();
			// Prices are compared as text before parsing, so only an exact string match hides the
			// second price and its red line. Each shown value is parsed as a double and rounded,
			// e.g. "149.5" shows as 150.
			if (finalprice.equals(regularprice)) {
				holder.discounted_rupees.setVisibility(View.GONE);
				holder.red_line12.setVisibility(View.GONE);
				holder.rupees
						.setText(getResources().getString(R.string.Rs)
								+ " "
								+ Math.round(Double
										.parseDouble(mArrayList.get(position)
												.getFinal_price_without_tax())));
			} else {
				// When the two strings differ, the final price goes in rupees and the regular
				// price in discounted_rupees.
				holder.rupees
						.setText(getResources().getString(R.string.Rs)
								+ " "
								+ Math.round(Double
										.parseDouble(mArrayList.get(position)
												.getFinal_price_without_tax())));
				holder.discounted_rupees
						.setText(getResources()
								.getString(R.string.Rs)
								+ " "
								+ Math.round(Double
										.parseDouble(mArrayList.get(position)
												.getRegular_price_without_tax())));
			}
			// Quantity controls are hidden for items with a file path. The type check below can
			// hide them again even when this branch made them visible.
			if (mArrayList.get(position).getDownloadable().getFile_path() != null) {
				holder.count_ll.setVisibility(View.GONE);
			} else {
				holder.count_ll.setVisibility(View.VISIBLE);
			}
			holder.total_count.setText(mArrayList.get(position).getTotal());
			// review_summary is treated as a percentage and scaled to five stars: "80" gives 80 /
			// 100 = 0.8, then 5 × 0.8 = 4.0.
			float percentage = Integer.parseInt(mArrayList.get(position)
					.getReview_summary()) / 100f;
			final float rating = 5 * percentage;
			holder.ratingBar.setRating(rating);
			if (mArrayList.get(position).getType_id()
					.equalsIgnoreCase("downloadable")) {
				holder.count_ll.setVisibility(View.GONE);
			}

			holder.remove_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured when the row is drawn and used again after the server
					// replies.
					removeProductDialog(mArrayList, position);
				}
			});

			holder.plus_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Plus works only while the shown count is from 1 to 19, so the highest it
					// reaches is 20. The row text and the list item change at once, before the
					// server answers.
					if (Integer.parseInt(holder.total_count.getText()
							.toString()) >= 1
							&& Integer.parseInt(holder.total_count.getText()
									.toString()) < 20) {
						int t = Integer.parseInt(holder.total_count.getText()
								.toString());
						t = t + 1;
						holder.total_count.setText(String.valueOf(t));
						mArrayList.get(position).setTotal(String.valueOf(t));
						updateData(mArrayList, position, t);
					}
				}
			});

			holder.minus_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Minus needs a count from 2 to 20, so it never goes below 1; e.g. 2 becomes
					// 1, while 1 stays 1.
					if (Integer.parseInt(holder.total_count.getText()
							.toString()) > 1
							&& Integer.parseInt(holder.total_count.getText()
									.toString()) <= 20) {
						int t = Integer.parseInt(holder.total_count.getText()
								.toString());
						t = t - 1;
						holder.total_count.setText(String.valueOf(t));
						mArrayList.get(position).setTotal(String.valueOf(t));
						updateData(mArrayList, position, t);
					}
				}
			});
			return retval;
		}

		class MyHolder {
			TextView title, name, rupees, discounted_rupees,
					total_count;
			RatingBar ratingBar;
			ImageView image;
			Button plus_btn, minus_btn, remove_btn;
			View red_line12;
			LinearLayout count_ll;
		}
	}

	/**
	 * Sends the new quantity with shoppingCartProductUpdate off the UI thread. The handler below,
	 * created on the UI thread, receives 1 for success and 0 otherwise.
	 */
	private void updateData(
			final ArrayList<Products_Details> mArrayList, final int position,
			final int total) {
		final ProgressDialog dialogp = ProgressDialog.show(
				CartListActivity.this, "", "Updating Cart...");

		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				if (dialogp != null) {
					dialogp.dismiss();
				}
				// Success makes the stored row match the quantity already shown.
				if (msg.what == 1) {
					database.updateData(mArrayList.get(position).getEntity_id(),
							String.valueOf(total));
				} else {
					// the cart table still holds the quantity the server has
					for (Products_Details stored : database.getAllProduct()) {
						if (stored.getEntity_id().equals(
								mArrayList.get(position).getEntity_id())) {
							mArrayList.get(position).setTotal(stored.getTotal());
						}
					}
				}
				// Redraws every row from mArrayList, so a restored total replaces the number set
				// in the row earlier. For example, a count of 3 shows 4 after plus, and returns to
				// 3 if the server refuses.
				cartAdapter.notifyDataSetChanged();

			}
		};

		new Thread() {
			public void run() {

				boolean updated = webservice.addInCart(mArrayList.get(position),
						"shoppingCartProductUpdate", true, total);
				handler.sendEmptyMessage(updated ? 1 : 0);
			};
		}.start();
	}

	/**
	 * Asks for confirmation, then removes the item on the server through addInCart with
	 * shoppingCartProductRemove and quantity 1. The local row and list item are deleted only when
	 * that call reports success.
	 */
	private void removeProductDialog(
			final ArrayList<Products_Details> mArrayList, final int position) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				CartListActivity.this);

		// set title
		alertDialogBuilder.setTitle("Remove");

		// set dialog message
		alertDialogBuilder
				.setMessage("Are you sure you want to remove this item from your cart?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						final ProgressDialog dialogp = ProgressDialog.show(
								CartListActivity.this, "",
								"Removing from Cart...");

						@SuppressLint("HandlerLeak")
						final Handler handler = new Handler() {
							public void handleMessage(android.os.Message msg) {

								if (dialogp != null) {
									dialogp.dismiss();
								}
								if (msg.what == 1) {
									Toast.makeText(CartListActivity.this,
											"Remove from your Cart successful.",
											Toast.LENGTH_LONG).show();
									// The database row is deleted before the list entry is
									// removed, because the entity id is read from the item still
									// at that position.
									database.deleteProduct(mArrayList.get(
											position).getEntity_id());
									// Removing from mArrayList also removes the item from
									// allProduct, so a cart emptied here shows the empty-cart
									// message on the next checkout tap.
									mArrayList.remove(position);
									cartAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(
											CartListActivity.this,
											"Remove from your Cart unsuccessful.",
											Toast.LENGTH_LONG).show();
								}
							};
						};

						new Thread() {
							public void run() {

								boolean removed = webservice.addInCart(mArrayList
										.get(position),
										"shoppingCartProductRemove", true, 1);
								handler.sendEmptyMessage(removed ? 1 : 0);
							};
						}.start();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}
}
