/*
 * Runs the checkout screen. It shows the last delivery address passed in the intent, the cart
 * products from the local database, and the cart totals from the SOAP cart service, then places
 * the order as cash on delivery or online payment. onCreate starts a thread that sets flat-rate
 * shipping and loads the totals into arrayList, and handler draws them as rows on the UI thread.
 * Each payment button goes through makePaymentDialog to a worker thread that sets the payment
 * method, places the order and stores its id in the static ORDERID. The worker then sends 1
 * (success) or 0 to handler2, which either completes a cash order or starts the gateway
 * transaction in createTransction.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanix.commonsutils.AddressDetail;
import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.commonsutils.Total_Price_Util;
import com.valdanix.webservices.Webservice;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CheckOutActivity extends Activity {

	/**
	 * Built on the online payment thread and handed to Service.initialize together with Merchant;
	 * nothing else reads them.
	 */
	private PaytmMerchant Merchant;
	private PaytmOrder Order;
	/**
	 * Static, so it is shared by the worker threads, handler2, the gateway callbacks and
	 * cancelOrder, and keeps its value across activity instances; it is set to "" when the order
	 * call returns null.
	 */
	public static String ORDERID = "";
	/**
	 * Set to "net" or "home" by the buttons before the confirmation dialog; handler2 reads it to
	 * choose between finishing a cash order and starting the gateway transaction.
	 */
	String selectedMode = "";
	private Button netbanking_btn;
	/**
	 * Reassigned each time a progress dialog is shown, so the handler that dismisses it always
	 * closes the most recent one.
	 */
	ProgressDialog dialog;
	Handler handler;
	Handler handler2;
	private Webservice webservice;
	/**
	 * Totals rows (title and price); replaced whole by the totals thread, read by handler for
	 * display and by makeOnlinePayment for the amount.
	 */
	private ArrayList<Total_Price_Util> arrayList = new ArrayList<Total_Price_Util>();
	private LinearLayout total_title_ll;
	private LayoutInflater mInflater;
	private Button cashondelivery_btn;
	/**
	 * Stays null until the online payment thread assigns it, which happens before that thread
	 * reports success, so createTransction only runs once it is set.
	 */
	private PaytmPGService Service = null;
	private ListView list_product;
	private RKPDatabase database;
	private ScrollView scroll_view;
	TextView address_txt;
	private ArrayList<AddressDetail> customerAddresses = new ArrayList<AddressDetail>();
	/**
	 * Loaded once in onCreate from RKPDatabase; backs ProductCustomAdapter.
	 */
	private ArrayList<Products_Details> allProduct = new ArrayList<Products_Details>();
	private LinearLayout total_price_ll;
	/**
	 * Starts as an empty AddressDetail so the address line can still be built when the intent's
	 * list is empty.
	 */
	private AddressDetail detail = new AddressDetail();

	/**
	 * Builds the views, starts the totals thread and wires both payment buttons; the intent must
	 * carry an "addressdata" list and may carry an "isDownloadable" flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(CheckOutActivity.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.shippinglist);

		webservice = new Webservice();
		database = new RKPDatabase(CheckOutActivity.this);
		allProduct = database.getAllProduct();
		netbanking_btn = (Button) findViewById(R.id.netbanking_btn);
		cashondelivery_btn = (Button) findViewById(R.id.cashondelivery_btn);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		address_txt = (TextView) findViewById(R.id.address_txt);
		// Only the last address in the list is shown, e.g. with three addresses the one at index
		// 2.
		if (getIntent().getParcelableArrayListExtra("addressdata").size() != 0) {
			detail = (AddressDetail) getIntent()
					.getParcelableArrayListExtra("addressdata")
					.get(getIntent()
							.getParcelableArrayListExtra("addressdata").size() - 1);
		}
		// Produces text such as "Jane Doe 12 Main St , Springfield , Country ( 12345 )".
		address_txt.setText(detail.getFname() + " " + detail.getLname() + " "
				+ detail.getAddress() + " , " + detail.getCity() + " , "
				+ detail.getCountry() + " ( " + detail.getZip_postal() + " )");
		list_product = (ListView) findViewById(R.id.list_product);
		list_product.setAdapter(new ProductCustomAdapter());
		// A touch on the list stops the enclosing ScrollView from taking the gesture, so the list
		// can scroll inside it; returning false keeps normal list handling.
		list_product.setOnTouchListener(new ListView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// A touch on the scroll view lifts that block again, so the page scrolls when the gesture
		// starts outside the list.
		scroll_view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				list_product.requestDisallowInterceptTouchEvent(false);

				return false;
			}
		});
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		total_title_ll = (LinearLayout) findViewById(R.id.total_title_ll);
		// Shown before the totals thread starts; handler dismisses it whichever message arrives.
		dialog = ProgressDialog.show(CheckOutActivity.this, "",
				"Please wait...");

		// cash on delivery is not offered for downloadable products
		if (getIntent().getBooleanExtra("isDownloadable", false)) {
			cashondelivery_btn.setVisibility(View.GONE);
		}

		// On what 1 it closes the screen with a toast; on any other value it adds one row per
		// totals entry to total_title_ll.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();

				if (msg.what == 1) {
					finish();
					Toast.makeText(CheckOutActivity.this,
							"Customer Address not in quate.", Toast.LENGTH_LONG).show();
				} else {
					// Each row is its own RelativeLayout, with the title aligned left and the
					// price right; a title starting with "subtotal" (any case) gets " (Discounted
					// Price)" appended, and a "grand total" row is drawn in black.
					for (int i = 0; i < arrayList.size(); i++) {
						String title = arrayList.get(i).getTitle();
						TextView title_tv = new TextView(CheckOutActivity.this);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// The title stops left of the view with id 1001, which is the price view
						// of the same row, so long titles wrap at two lines instead of overlapping
						// the price.
						lp.addRule(RelativeLayout.LEFT_OF, 1001);
						title_tv.setLayoutParams(lp);
						if (title.toLowerCase().startsWith("subtotal")) {
							title_tv.setText(title + " (Discounted Price)");

						} else {
							title_tv.setText(title);
						}
						title_tv.setTextSize(15);
						title_tv.setTextColor(Color.parseColor("#666666"));
						title_tv.setMaxLines(2);
						title_tv.setLineSpacing(1.5f, 1.0f);

						TextView price_tv = new TextView(CheckOutActivity.this);
						lp = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						price_tv.setLayoutParams(lp);
						// Every row reuses id 1001; this works because each LEFT_OF rule is
						// resolved only within its own RelativeLayout.
						price_tv.setId(1001);
						price_tv.setTextColor(Color.parseColor("#666666"));
						price_tv.setText(arrayList.get(i).getPrice());
						price_tv.setTextSize(15);
						price_tv.setLineSpacing(1.5f, 1.0f);
						price_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

						if (title.toLowerCase().startsWith("grand total")) {
							title_tv.setTextColor(Color.BLACK);
							price_tv.setTextColor(Color.BLACK);

						}

						RelativeLayout ll = new RelativeLayout(
								CheckOutActivity.this);
						ll.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						ll.addView(title_tv);
						ll.addView(price_tv);
						total_title_ll.addView(ll);
					}
				}
			}
		};
		// The shipping method is set on the quote before the totals are requested; the result of
		// the shipping call is ignored.
		new Thread() {

			public void run() {
				SoapObject request = new SoapObject("urn:Magento",
						"shoppingCartShippingMethod");
				request.addProperty("sessionId", Constants.SESSIONID);
				request.addProperty("quoteId", Constants.SHOPPINGID);
				request.addProperty("method", "flatrate_flatrate");
				webservice.CartCallService(request);

				SoapObject request1 = new SoapObject("urn:Magento",
						"shoppingCartTotals");
				request1.addProperty("sessionId", Constants.SESSIONID);
				request1.addProperty("quoteId", Constants.SHOPPINGID);
				Object pricelist = webservice.CartCallService(request1);
				// Assigned on the worker thread; handler reads it only after the message below, so
				// the UI sees the finished list.
				arrayList = webservice.getAllPrice(pricelist);
				
				
				handler.sendEmptyMessage(0);
			}
		}.start();

		// Gets 1 when an order was placed and 0 otherwise; 0 only dismisses the dialog. For a cash
		// order it clears the stored cart id and the local products, opens OrderActivity with the
		// order id and closes this screen; for online payment it starts the gateway transaction.
		handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();


				if(msg.what == 1 && selectedMode.equalsIgnoreCase("home")){
					SharedPreferences.Editor editor = SplashActivity.prefs.edit();
					editor.putString("shoppingcartid", "");
					editor.commit();
					new RKPDatabase(CheckOutActivity.this).deleteAllProduct();
					Intent inte = new Intent(CheckOutActivity.this,
							OrderActivity.class);
					inte.putExtra("orderid", ORDERID);
					startActivityForResult(inte, 200);
					finish();
				}else if (msg.what == 1)
					createTransction();
			}
		};

		// Mode "net" leads to makeOnlinePayment through the dialog.
		netbanking_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedMode="net";
				makePaymentDialog("Are you sure you want to make your payment now?",selectedMode);
			}
		});
		// Mode "home" leads to makeCashPayment; this button is hidden for downloadable orders.
		cashondelivery_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedMode="home";
				makePaymentDialog("Are you sure you want to place the order?",selectedMode);
			}
		});
	}

	/**
	 * On a thread: sets the "cashondelivery" payment method, waits 3 seconds, then places the
	 * order; status ends false if the method call fails or the order call returns null.
	 */
	private void makeCashPayment() {
		dialog = ProgressDialog.show(CheckOutActivity.this, "",
				"Please wait...");
		new Thread() {

			public void run() {
				boolean status = webservice.setPaymentMethod("cashondelivery",
						"shoppingCartPaymentMethod", true);
				try {
					sleep(3000);
					if (status) {
						SoapObject request = new SoapObject("urn:Magento",
								"shoppingCartOrder");
						request.addProperty("sessionId", Constants.SESSIONID);
						request.addProperty("quoteId", Constants.SHOPPINGID);

						Object order = webservice.CartCallService(request);
						status = order != null;
						ORDERID = status ? order.toString() : "";
						System.out.println("===orderid===" + ORDERID);

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Exactly one message is sent per run, so the progress dialog is always dismissed.
				handler2.sendEmptyMessage(status ? 1 : 0);
			}
		}.start();
	}

	/**
	 * Follows the cash flow with the "paytm_cc" method, then builds the gateway order parameters
	 * from ORDERID, the Constants merchant values, the stored email and the last totals row, and
	 * initializes Service before reporting.
	 */
	private void makeOnlinePayment() {
		dialog = ProgressDialog.show(CheckOutActivity.this, "",
				"Please wait...");
		new Thread() {

			public void run() {
				Service = PaytmPGService.getStagingService();
				// the amount to pay is the last of the totals: without them no order is placed
				boolean status = arrayList.size() != 0
						&& webservice.setPaymentMethod("paytm_cc",
								"shoppingCartPaymentMethod", true);
				try {
					sleep(3000);
					if (status) {
						SoapObject request = new SoapObject("urn:Magento",
								"shoppingCartOrder");
						request.addProperty("sessionId", Constants.SESSIONID);
						request.addProperty("quoteId", Constants.SHOPPINGID);
						Object order = webservice.CartCallService(request);
						status = order != null;
						ORDERID = status ? order.toString() : "";
						System.out.println("===orderid===" + ORDERID);

						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("REQUEST_TYPE", "DEFAULT");
						paramMap.put("ORDER_ID", "" + ORDERID);
						paramMap.put("MID", Constants.PAYTM_MERCHANT_ID);
						paramMap.put("CUST_ID", Constants.PAYTM_CUSTOMER_ID);
						paramMap.put("CHANNEL_ID", Constants.PAYTM_CHANNEL_ID);
						paramMap.put("INDUSTRY_TYPE_ID",
								Constants.INDUSTRY_TYPE_ID);
						paramMap.put("WEBSITE", Constants.WEBSITE);
						paramMap.put(
								"TXN_AMOUNT",
								arrayList.get(arrayList.size() - 1).getPrice());
						System.out
								.println("===total price=="
										+ arrayList.get(arrayList.size() - 1)
												.getPrice());
						// Falls back to "" when no email is stored in the shared preferences.
						paramMap.put("EMAIL", SplashActivity.prefs.getString("email", ""));
						paramMap.put("MOBILE_NO", "0000000000");
						paramMap.put("THEME", Constants.THEME);

						Order = new PaytmOrder(paramMap);

						// The two URLs are the endpoints the gateway library uses to generate and
						// verify the request checksum.
						Merchant = new PaytmMerchant(
								"https://shop.example/generate_paytm_checksum/generateChecksum.php",
								"https://shop.example/generate_paytm_checksum/verifyChecksum.php");

						// Initialized here, before handler2 receives 1, so createTransction finds
						// the service ready.
						Service.initialize(Order, Merchant, null);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (status) {
					handler2.sendEmptyMessage(1);
				} else {
					handler2.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	/**
	 * Hands control to the gateway UI with this activity; each of the five non-success callbacks
	 * calls cancelOrder, so a placed but unpaid order is cancelled on the server.
	 */
	private void createTransction() {
		Service.startPaymentTransaction(this, true, true,
				new PaytmPaymentTransactionCallback() {

					@Override
					public void someUIErrorOccurred(String inErrorMessage) {
						cancelOrder();
						System.out.println("====someUIErrorOccurred");
						Toast.makeText(CheckOutActivity.this, inErrorMessage,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onTransactionSuccess(Bundle inResponse) {
						
						// Same cleanup as a completed cash order: the stored cart id is cleared,
						// local products are deleted and OrderActivity opens with the order id.
						SharedPreferences.Editor editor = SplashActivity.prefs.edit();
						editor.putString("shoppingcartid", "");
						editor.commit();
						new RKPDatabase(CheckOutActivity.this).deleteAllProduct();
						Intent inte = new Intent(CheckOutActivity.this,
								OrderActivity.class);
						inte.putExtra("orderid", ORDERID);
						startActivityForResult(inte, 200);
						System.out.println("====onTransactionSuccess");
						
						// downloadable orders get their status updated on the server
						if (getIntent().getBooleanExtra("isDownloadable", false)) {
							// The status call is a network request, so it runs on its own thread;
							// errors are printed and not retried.
							new Thread() {
								@Override
								public void run() {
									try {
										String viewUrl = "https://shop.example/api/rest//change_order_status/"
												+ ORDERID;
										Webservice.callAccessToken(viewUrl,
												Webservice.getConsumer(SplashActivity.prefs));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
							
						}
					}

					@Override
					public void onTransactionFailure(String inErrorMessage,
							Bundle inResponse) {
						cancelOrder();
						// inResponse can be null here, which is why RESPMSG is read behind a null
						// check.
						System.out.println("====transtion failed.===" + inErrorMessage+"===="+inResponse+"===RESPMSG=="+(inResponse == null ? null : inResponse.getString("RESPMSG")));
					}

					@Override
					public void networkNotAvailable() {
						cancelOrder();
						System.out.println("====networkNotAvailable.");
					}

					@Override
					public void clientAuthenticationFailed(String inErrorMessage) {
						cancelOrder();
						Toast.makeText(CheckOutActivity.this, inErrorMessage,
								Toast.LENGTH_LONG).show();
						System.out.println("====clientAuthenticationFailed.=="
								+ inErrorMessage);
					}

					@Override
					public void onErrorLoadingWebPage(int inErrorCode,
							String inErrorMessage, String inFailingUrl) {
						System.out.println("====onErrorLoadingWebPage.=="
								+ inErrorMessage);
						Toast.makeText(CheckOutActivity.this, inErrorMessage,
								Toast.LENGTH_LONG).show();
						cancelOrder();
					}
				});
	}

	/**
	 * Sends salesOrderCancel for the current ORDERID on a new thread; the reply is ignored and
	 * nothing is shown to the user.
	 */
	private void cancelOrder() {
		new Thread() {
			public void run() {
				SoapObject request = new SoapObject("urn:Magento",
						"salesOrderCancel");
				request.addProperty("sessionId", Constants.SESSIONID);
				request.addProperty("orderIncrementId", ORDERID);

				webservice.CartCallService(request);
			}
		}.start();
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps, so the user must pick Yes or No; Yes
	 * runs the cash flow for mode "home" (any case) and the online flow for any other mode.
	 */
	private void makePaymentDialog(String message,final String mode) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mode.equalsIgnoreCase("home")) {
							makeCashPayment();
						} else {
							makeOnlinePayment();
						}

						dialog.cancel();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Shows the address text of each entry in customerAddresses; getItem returns null and every id
	 * is 0.
	 */
	private class SpinnerCustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return customerAddresses.size();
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
			View view = null;
			if (view == null) {
				view = mInflater.inflate(R.layout.spinner_row, null);

				TextView address = (TextView) view
						.findViewById(R.id.spinner_row_txt);
				address.setText(customerAddresses.get(position).getAddress());
			}
			return view;
		}
	}

	/**
	 * One row per stored product, showing name, quantity and a computed subtotal; getItem returns
	 * null and every id is 0.
	 */
	private class ProductCustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allProduct.size();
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
			View view = null;
			MyHolder holder = null;
			if (view == null) {
				holder = new MyHolder();
				view = mInflater.inflate(R.layout.checkout_product_row, null);
				holder.product_name = (TextView) view.findViewById(R.id.p_name);
				holder.qty = (TextView) view.findViewById(R.id.qty);
				holder.subtotal = (TextView) view.findViewById(R.id.subtotal);

				view.setTag(holder);
			} else {
				holder = (MyHolder) view.getTag();
			}

			holder.product_name.setText(allProduct.get(position).getName());
			holder.qty.setText(allProduct.get(position).getTotal());
			// Subtotal is quantity times the tax-free final price, e.g. "3" and "12.5" give 37.5;
			// a non-integer quantity or non-numeric price throws NumberFormatException.
			double total = Integer.valueOf(allProduct.get(position).getTotal())
					* Double.parseDouble(allProduct.get(position).getFinal_price_without_tax());
			holder.subtotal.setText(String.valueOf(total));

			return view;
		}

		/**
		 * Holds the three row views and is stored as the row's tag.
		 */
		class MyHolder {
			TextView product_name;
			TextView qty;
			TextView subtotal;
		}
	}
}
