/*
 * Robolectric tests cover checkout: the address screen's two spinners and new-address forms, the
 * checkout screen's totals, and the payment buttons. addresses() signs in through preference keys,
 * adds book 118 and taps Checkout. checkout() then picks saved address index 2 with the box ticked
 * and taps Next, so most tests start on the checkout screen. Results are read from the server's
 * quote and orders array, copied under the state's lock, and from CartTest's local-table helper.
 * The failure cases change the server's settings or quote between taps and expect no new activity.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 (checkout: the addresses) and 13 (the totals and the payment). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ServerTest {

	static final String BO = "Counting Clouds with Bo"; // 119, an e-book

	/** Signed in as the seeded customer, Pip in the cart, Checkout tapped: the address screen. */
	private Activity addresses() {
		MainActivity main = Host.launch();
		// Writing the two keys signs in customer id 1 without going through the account panel.
		SplashActivity.prefs.edit().putString("email", "reader@example.com").putString("user_id", "1").commit();
		final Activity category = Host.openBook(main, "Children (2)", CartTest.PIP);
		Host.click(Host.page(category, CartTest.PIP).findViewById(R.id.addCart_btn));
		Host.waitFor("the book in the cart", () -> CartTest.badge(category).equals("1"));
		Host.click(category.findViewById(R.id.cart_img));
		final Activity cart = Host.next(category);
		Host.click(cart.findViewById(R.id.checkout_ll));
		// peekNextStartedActivity leaves the started intent queued, so Host.next can still take
		// it.
		Host.waitFor("the address screen", () -> shadowOf(cart).peekNextStartedActivity() != null);
		return Host.next(cart);
	}

	/** Picks the third saved address for both, taps Next: the checkout screen. */
	private Activity checkout() {
		return checkout(addresses());
	}

	private Activity checkout(final Activity addresses) {
		((Spinner) addresses.findViewById(R.id.spinner)).setSelection(2);
		((CheckBox) addresses.findViewById(R.id.usecheckbox)).setChecked(true);
		// Idling the main looper lets the spinner's selection listener run before Next reads the
		// choice.
		shadowOf(Looper.getMainLooper()).idle();
		Host.click(addresses.findViewById(R.id.next_ll));
		Host.waitFor("the checkout screen", () -> shadowOf(addresses).peekNextStartedActivity() != null);
		return Host.next(addresses);
	}

	private JSONObject quote(String id) throws Exception {
		synchronized (server.state()) {
			// Copying through toString gives a snapshot the test can read after the lock is
			// released.
			return new JSONObject(server.state().getJSONObject("quotes").getJSONObject(id).toString());
		}
	}

	private JSONObject lastOrder() throws Exception {
		synchronized (server.state()) {
			JSONArray orders = server.state().getJSONArray("orders");
			return new JSONObject(orders.getJSONObject(orders.length() - 1).toString());
		}
	}

	@Test
	public void choosesTheBillingAndShippingAddresses() throws Exception {
		final Activity addresses = addresses();
		Spinner billing = (Spinner) addresses.findViewById(R.id.spinner);
		Spinner shipping = (Spinner) addresses.findViewById(R.id.spinner2);
		// The spinner holds three saved addresses plus a final New Address entry, and index 2 is
		// the third saved address.
		assertEquals(4, billing.getCount());
		assertEquals("12 Lake View Road,Pune,IN(411001)", billing.getItemAtPosition(0));
		assertEquals("27 Station Road,Kochi,IN(682011)", billing.getItemAtPosition(2));
		assertEquals("New Address", billing.getItemAtPosition(3));

		// "New Address" with an empty form
		billing.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// With New Address and an empty form, Next puts the fname string as an error on the
		// first-name field and starts nothing.
		Host.click(addresses.findViewById(R.id.next_ll));
		assertEquals(addresses.getString(R.string.fname), ((EditText) addresses.findViewById(R.id.fname_edt)).getError().toString());
		assertNull(shadowOf(addresses).peekNextStartedActivity());

		// "New Address" for shipping, the box ticked and unticked: its form shows again
		shipping.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Ticking and then unticking the box must bring back the shipping form for New Address.
		Host.click(addresses.findViewById(R.id.usecheckbox));
		Host.click(addresses.findViewById(R.id.usecheckbox));
		assertEquals(View.VISIBLE, addresses.findViewById(R.id.createaddress_ll2).getVisibility());

		// the third saved address for billing, the first for shipping
		billing.setSelection(2);
		shipping.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Host.click(addresses.findViewById(R.id.next_ll));
		Host.waitFor("the checkout screen", () -> shadowOf(addresses).peekNextStartedActivity() != null);
		assertTrue(Host.next(addresses) instanceof CheckOutActivity);
		// The server's quote now names customer 1, with billing taken from index 2 and shipping
		// from index 0.
		JSONObject quote = quote(SplashActivity.prefs.getString("shoppingcartid", ""));
		assertEquals("1", quote.getJSONObject("customer").getString("customer_id"));
		assertEquals("Arun 27 Station Road reader@example.com", address(quote, "billing_address"));
		assertEquals("Mira 12 Lake View Road reader@example.com", address(quote, "shipping_address"));
	}

	private static String address(JSONObject quote, String which) throws Exception {
		JSONObject a = quote.getJSONObject(which);
		// Joins first name, street and e-mail with single spaces into one comparable string.
		return a.getString("firstname") + " " + a.getString("street") + " " + a.getString("email");
	}

	/** Waits for the totals the checkout screen asks the server for. */
	private String totals(final Activity checkout) {
		// The totals come from the server after the screen opens, so the wait ends once Grand
		// Total is shown.
		Host.waitFor("the totals", () -> Host.screenText(checkout).contains("Grand Total"));
		return Host.screenText(checkout);
	}

	@Test
	public void paysCashOnDeliveryAndSeesTheOrderNumber() throws Exception {
		Activity checkout = checkout();
		String screen = totals(checkout);
		assertTrue(screen.contains("Shipping address\nArun Holm 27 Station Road , Kochi , IN ( 682011 )\n"));
		// One copy of 118 at 99.0 gives a subtotal of 99.00, and adding 40.00 shipping gives a
		// grand total of 139.00.
		assertTrue(screen.contains(CartTest.PIP + "\n1\n99.0\nSubtotal (Discounted Price)\n99.00\nShipping & Handling\n40.00\nGrand Total\n139.00\n"));
		String quoteId = SplashActivity.prefs.getString("shoppingcartid", "");

		Host.click(checkout.findViewById(R.id.cashondelivery_btn));
		// Accepting the confirmation sends the order. The order screen shows the increment id that
		// the server also stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the order screen", () -> shadowOf(checkout).peekNextStartedActivity() != null);
		Activity order = Host.next(checkout);
		assertEquals("Your order # is : 100000002", ((TextView) order.findViewById(R.id.orderid_txt)).getText().toString());
		JSONObject placed = lastOrder();
		assertEquals("100000002", placed.getString("increment_id"));
		assertEquals("cashondelivery", placed.getString("payment_method"));
		assertEquals("139.00", placed.getString("grand_total"));
		// Placing the order empties the old quote on the server and the local table.
		assertEquals(0, quote(quoteId).getJSONArray("items").length());
		assertEquals("", CartTest.table());
	}

	/** Taps Cash on delivery, confirms, and waits for the progress dialog to close. */
	private static void payCashOnDelivery(Activity checkout) {
		Host.click(checkout.findViewById(R.id.cashondelivery_btn));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog closing and an idle looper mean the payment's outcome has reached
		// the UI.
		Host.waitFor("the payment's end", () -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void placesNoOrderWhenTheServerRefusesThePaymentMethodOrTheOrder() throws Exception {
		final Activity checkout = checkout();
		totals(checkout);
		String quoteId = SplashActivity.prefs.getString("shoppingcartid", "");
		synchronized (server.state()) {
			// Allowing only paytm_cc makes the server refuse cash on delivery. The screen stays,
			// nothing starts, and both carts keep 118.
			server.state().getJSONObject("settings").put("payment_methods", new JSONArray().put("paytm_cc"));
		}
		payCashOnDelivery(checkout);
		assertNull(shadowOf(checkout).peekNextStartedActivity());
		assertFalse(checkout.isFinishing());
		assertEquals("118 x 1", CartTest.table());
		assertEquals("118 x 1", CartTest.quote(server));

		// the method taken, the order refused: the cart on the server was emptied meanwhile
		synchronized (server.state()) {
			server.state().getJSONObject("settings").put("payment_methods", new JSONArray().put("cashondelivery"));
			// With the method allowed again but the quote's items emptied, the order step fails
			// instead. The local table still holds 118.
			server.state().getJSONObject("quotes").getJSONObject(quoteId).put("items", new JSONArray());
		}
		payCashOnDelivery(checkout);
		assertNull(shadowOf(checkout).peekNextStartedActivity());
		assertFalse(checkout.isFinishing());
		assertEquals("118 x 1", CartTest.table());
	}

	@Test
	public void offersCashOnDeliveryAgainOnceTheEBookLeavesTheCart() throws Exception {
		MainActivity main = Host.launch();
		SplashActivity.prefs.edit().putString("email", "reader@example.com").putString("user_id", "1").commit();
		Activity category = null;
		// BO is added first, so it ends up as row 0 of the cart list. Each add waits for its own
		// line in the local table.
		for (final String[] book : new String[][] { { BO, "119" }, { CartTest.PIP, "118" } }) {
			category = Host.openBook(main, "Children (2)", book[0]);
			Host.click(Host.page(category, book[0]).findViewById(R.id.addCart_btn));
			Host.waitFor(book[0] + " in the cart", () -> CartTest.table().contains(book[1] + " x 1"));
		}
		Host.click(category.findViewById(R.id.cart_img));
		final Activity cart = Host.next(category);
		Host.click(cart.findViewById(R.id.checkout_ll));
		// getNextStartedActivity consumes the first address-screen intent, so the later peek sees
		// only the second Checkout's start.
		Host.waitFor("the address screen", () -> shadowOf(cart).getNextStartedActivity() != null);

		// back in the cart, the e-book is taken out and Checkout tapped again
		final ListView list = (ListView) cart.findViewById(R.id.allcart_listview);
		assertEquals(BO, ((TextView) list.getChildAt(0).findViewById(R.id.title_name)).getText().toString());
		Host.click(list.getChildAt(0).findViewById(R.id.remove_btn));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the e-book removed", () -> list.getAdapter().getCount() == 1);
		Host.click(cart.findViewById(R.id.checkout_ll));
		Host.waitFor("the address screen", () -> shadowOf(cart).peekNextStartedActivity() != null);
		Activity checkout = checkout(Host.next(cart));
		// With only the printed book left, the checkout screen must show the cash-on-delivery
		// button.
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.cashondelivery_btn).getVisibility());
	}

	@Test
	public void anOnlinePaymentEndsUnpaid() throws Exception {
		final Activity checkout = checkout();
		totals(checkout);
		// Net banking records an order with method paytm_cc. No activity starts, and the order is
		// expected to turn canceled, which the test waits for.
		Host.click(checkout.findViewById(R.id.netbanking_btn));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the payment's end", () -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(checkout).peekNextStartedActivity());
		assertFalse(checkout.isFinishing());
		Host.waitFor("the unpaid order cancelled", () -> lastOrder().getString("status").equals("canceled"));
		assertEquals("paytm_cc", lastOrder().getString("payment_method"));
		// The local cart still holds 118 after the unpaid order.
		assertEquals("118 x 1", CartTest.table());
	}
}
