/*
 * Robolectric tests cover the cart: the add/remove button of a book page, the cart list's plus,
 * minus and remove buttons, and the empty-cart refusals. Each change is checked three ways: the
 * badge on screen, the local cart table read through RKPDatabase, and the server's quote for the
 * cart id saved in preferences under shoppingcartid. The helpers quote, table and badge turn these
 * into comparable strings. They are package-visible, with PIP, because CheckoutTest reuses them.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 (the cart button of a book page) and 11 (the cart list). */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends ServerTest {

	static final String PIP = "Pip and the Moon Boat"; // 118, printed, in stock

	/** The lines of the app's quote on the server, as "product x qty". */
	static String quote(StubServer server) throws Exception {
		synchronized (server.state()) {
			// The quote is looked up by the saved cart id. If that id is absent from quotes,
			// getJSONObject throws, so every call here follows a successful add.
			JSONArray items = server.state().getJSONObject("quotes")
					.getJSONObject(SplashActivity.prefs.getString("shoppingcartid", "")).getJSONArray("items");
			// Each item becomes "product_id x qty" plus a space, and trim drops the last space. So
			// book 118 at quantity 2 reads "118 x 2", and a quote with no items reads "".
			String s = "";
			for (int i = 0; i < items.length(); i++)
				s += items.getJSONObject(i).getString("product_id") + " x " + items.getJSONObject(i).getInt("qty") + " ";
			return s.trim();
		}
	}

	/** The local cart table, as "product x qty". */
	static String table() {
		String s = "";
		// Uses the same format over every row of the local table, with getTotal as the quantity.
		for (Products_Details p : new RKPDatabase(RuntimeEnvironment.getApplication()).getAllProduct())
			s += p.getEntity_id() + " x " + p.getTotal() + " ";
		return s.trim();
	}

	static String badge(Activity activity) {
		return ((TextView) activity.findViewById(R.id.notification_count_txt)).getText().toString();
	}

	@Test
	public void putsABookInTheCartAndTakesItOutFromItsPage() throws Exception {
		MainActivity main = Host.launch();
		final Activity category = Host.openBook(main, "Children (2)", PIP);
		assertEquals("0", badge(category));
		Host.click(Host.page(category, PIP).findViewById(R.id.addCart_btn));
		// The badge turning to 1 marks the end of the add. The toast and the quote are checked
		// only after that.
		Host.waitFor("the book in the cart", () -> badge(category).equals("1"));
		assertEquals("Item has been added to your cart.", ShadowToast.getTextOfLatestToast());
		assertEquals("118 x 1", quote(server));

		// the screen starts again: the local table still holds the book, so the same button takes it out
		final Activity again = Host.openBook(main, "Children (2)", PIP);
		assertEquals("118 x 1", table());
		assertEquals("1", badge(again));
		// Removal keeps the quote but empties its items, so quote() returns "" instead of
		// throwing.
		Host.click(Host.page(again, PIP).findViewById(R.id.addCart_btn));
		Host.waitFor("the book out of the cart", () -> badge(again).equals("0"));
		assertEquals("Item has been removed from your cart.", ShadowToast.getTextOfLatestToast());
		assertEquals("", quote(server));
		assertEquals("", table());

		// a book out of stock is refused
		Activity fiction = Host.openBook(main, "Fiction (6)", "A Winter in Casserby");
		// An out-of-stock book is refused at once with a toast, and nothing reaches the server's
		// quote.
		Host.click(Host.page(fiction, "A Winter in Casserby").findViewById(R.id.addCart_btn));
		assertEquals("This product is out of stock.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", badge(fiction));
		assertEquals("", quote(server));
	}

	@Test
	public void anExpiredSessionGivesWayToANewOneOnTheNextAdd() throws Exception {
		MainActivity main = Host.launch();
		final Activity category = Host.openBook(main, "Children (2)", PIP);
		Host.click(Host.page(category, PIP).findViewById(R.id.addCart_btn));
		Host.waitFor("the book in the cart", () -> badge(category).equals("1"));
		synchronized (server.state()) { // the server forgets the app's session
			// Emptying sessions makes the server forget the app's session while its quote still
			// holds 118.
			server.state().put("sessions", new JSONObject());
		}
		View add = Host.page(category, "Counting Clouds with Bo").findViewById(R.id.addCart_btn); // 119
		Host.click(add);
		Host.waitFor("the server's answer", () -> "Session expired. Try to relogin.".equals(ShadowToast.getTextOfLatestToast()));
		// The expired answer clears the local cart, so the badge and the table are empty even
		// though 118 was in the cart.
		assertEquals("0", badge(category));
		assertEquals("", table());

		Host.click(add); // the next add signs in again, into a new cart
		Host.waitFor("the book in the cart", () -> badge(category).equals("1"));
		assertEquals("Item has been added to your cart.", ShadowToast.getTextOfLatestToast());
		// The quote at the saved cart id now holds only 119, so the id points to a cart without
		// the earlier 118.
		assertEquals("119 x 1", quote(server));
	}

	@Test
	public void changesTheQuantitiesAndRemovesABookInTheCart() throws Exception {
		MainActivity main = Host.launch();
		final Activity category = Host.openBook(main, "Children (2)", PIP);
		// With an empty cart, the cart icon only shows a toast and starts no activity.
		Host.click(category.findViewById(R.id.cart_img));
		assertEquals("Sorry you have no items in your cart.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(category).getNextStartedActivity());

		Host.click(Host.page(category, PIP).findViewById(R.id.addCart_btn));
		Host.waitFor("the book in the cart", () -> badge(category).equals("1"));
		Host.click(category.findViewById(R.id.cart_img));
		Activity cart = Host.next(category);
		final ListView list = (ListView) cart.findViewById(R.id.allcart_listview);
		assertEquals(PIP, ((TextView) list.getChildAt(0).findViewById(R.id.title_name)).getText().toString());

		Host.click(list.getChildAt(0).findViewById(R.id.plus_btn));
		// Plus changes the quantity both locally and on the server. The wait is on the table, and
		// the quote must then match.
		Host.waitFor("quantity 2", () -> table().equals("118 x 2"));
		assertEquals("118 x 2", quote(server));
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.total_count)).getText().toString());
		Host.click(list.getChildAt(0).findViewById(R.id.minus_btn));
		Host.waitFor("quantity 1", () -> table().equals("118 x 1"));
		assertEquals("118 x 1", quote(server));

		Host.click(list.getChildAt(0).findViewById(R.id.remove_btn));
		// Remove asks for confirmation, and performClick on the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the book removed", () -> list.getAdapter().getCount() == 0);
		assertEquals("Remove from your Cart successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("", quote(server));
		assertEquals("", table());

		// checking out the empty cart
		Host.click(cart.findViewById(R.id.checkout_ll));
		// Checkout on an empty cart shows a toast and starts nothing.
		assertEquals("Please add product in Cart.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void aFailedMinusKeepsTheQuantity() throws Exception {
		MainActivity main = Host.launch();
		final Activity category = Host.openBook(main, "Children (2)", PIP);
		Host.click(Host.page(category, PIP).findViewById(R.id.addCart_btn));
		Host.waitFor("the book in the cart", () -> badge(category).equals("1"));
		Host.click(category.findViewById(R.id.cart_img));
		final ListView list = (ListView) Host.next(category).findViewById(R.id.allcart_listview);
		Host.click(list.getChildAt(0).findViewById(R.id.plus_btn));
		Host.waitFor("quantity 2", () -> table().equals("118 x 2"));

		// With quantity 2 and the server stopped, minus must fail. After the dialog closes, the
		// main looper is idled so pending UI work runs before the row is checked for 2 and the
		// table for "118 x 2".
		server.stop();
		Host.click(list.getChildAt(0).findViewById(R.id.minus_btn));
		Host.waitFor("the update's end", () -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.total_count)).getText().toString());
		assertEquals("118 x 2", table());
	}
}
