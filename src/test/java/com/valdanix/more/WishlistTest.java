/*
 * Robolectric tests add and remove a book in the wishlist, both from a book's page and from the
 * More tab's My WishList list. Each check compares the server's whole stored wishlist array for
 * the seeded customer as JSON text, starting from ["107"]. Failures come from swapping the
 * server's token table for an empty one around a single tap, or from stopping the server. After a
 * failure, the tests assert that the heart button's background drawable is unchanged.
 */
package com.valdanix.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanix.rkp.Host;
import com.valdanix.rkp.MainActivity;
import com.valdanix.rkp.R;
import com.valdanix.rkp.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (the wishlist button of a book page) and 10 (More → My WishList). */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest extends ServerTest {

	private static final String PIP = "Pip and the Moon Boat"; // 118
	private static final String SONGS = "Songs for the Orchard Wall"; // 107, in the seeded wishlist

	/** The seeded customer's wishlist on the server. */
	private String wishlist() throws Exception {
		synchronized (server.state()) {
			// Serialising the array under the lock gives a snapshot string that later changes
			// cannot affect.
			return server.state().getJSONObject("wishlists").getJSONArray("reader@example.com").toString();
		}
	}

	/** Signs in with the More tab's account panel, which shows now. */
	private static void signIn(final Activity more) {
		((EditText) more.findViewById(R.id.email_edt)).setText("reader@example.com");
		((EditText) more.findViewById(R.id.pass_edt)).setText("readbooks1");
		Host.click(more.findViewById(R.id.google_img));
		// Sign-in counts as finished once the More tab's login label reads Logout.
		Host.waitFor("the sign-in", () -> ((TextView) more.findViewById(R.id.more_login_txt)).getText().toString().equals("Logout"));
	}

	private static int background(View view) {
		// Returns the drawable resource the background was created from. btnaddwishlist and
		// btnremovewishlist tell the button's two states apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void addsAndRemovesABookInTheWishlistFromItsPage() throws Exception {
		MainActivity main = Host.launch();
		Activity category = Host.openBook(main, "Children (2)", PIP);
		final View heart = Host.page(category, PIP).findViewById(R.id.add_wishlist);
		Host.click(heart);
		// Signed out, the heart only toasts, and the server's wishlist keeps its seeded content.
		assertEquals("Please Login in this app.", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"107\"]", wishlist());

		Activity more = Host.selectTab(main, 4);
		Host.click(more.findViewById(R.id.rl6));
		signIn(more);

		// Each failing tap must leave the drawable as it was. The real tap after it flips the
		// drawable and adds 118 after 107 on the server, or removes it again.
		failingTap(heart); // a failed add: the wait ends, the book stays out
		assertEquals(R.drawable.btnaddwishlist, background(heart));
		Host.click(heart);
		Host.waitFor("the book in the wishlist", () -> background(heart) == R.drawable.btnremovewishlist);
		assertEquals("[\"107\",\"118\"]", wishlist());
		failingTap(heart); // a failed removal: the wait ends, the book stays in
		assertEquals(R.drawable.btnremovewishlist, background(heart));
		Host.click(heart);
		Host.waitFor("the book out of the wishlist", () -> background(heart) == R.drawable.btnaddwishlist);
		assertEquals("[\"107\"]", wishlist());
	}

	/** Taps the button while the server refuses the app's token, and waits for the "Please wait..." dialog to go. */
	private void failingTap(View button) throws Exception {
		JSONObject tokens;
		synchronized (server.state()) {
			// The current tokens are kept and replaced by an empty object, so the app's token is
			// unknown for this one request. They are put back after the dialog closes, so the next
			// tap can succeed.
			tokens = server.state().getJSONObject("tokens");
			server.state().put("tokens", new JSONObject());
		}
		Host.click(button);
		Host.waitFor("the dialog to go", () -> !ShadowDialog.getLatestDialog().isShowing());
		synchronized (server.state()) {
			server.state().put("tokens", tokens);
		}
	}

	@Test
	public void showsMyWishlistAndRemovesABookFromIt() throws Exception {
		// Signed out, My WishList leads to the account panel first. After sign-in, the tab goes on
		// to the list.
		final Activity more = myWishlistSignedOut();
		signIn(more);

		final ListView list = openTheListedBook(more);
		// On the opened page of the listed book, the heart removes it. The server array becomes
		// empty and the list drops to zero rows.
		Host.click(Host.page(more, SONGS).findViewById(R.id.add_wishlist));
		Host.waitFor("the removal", () -> "Remove Wishlist successful.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", wishlist());
		Host.waitFor("the list without it", () -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void removingFromMyWishlistWhileTheServerIsDownEndsWithAMessage() throws Exception {
		final Activity more = myWishlistSignedOut();
		signIn(more);
		openTheListedBook(more);
		// The server stops only after the page is open, so the removal request is what fails, and
		// the heart keeps the remove drawable.
		server.stop();
		Host.click(Host.page(more, SONGS).findViewById(R.id.add_wishlist));
		Host.waitFor("the answer", () -> "Remove Wishlist unsuccessful.".equals(ShadowToast.getTextOfLatestToast()));
		Host.waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.btnremovewishlist, background(Host.page(more, SONGS).findViewById(R.id.add_wishlist)));
	}

	@Test
	public void showsMyWishlistAfterFacebookSignInOnItsPanel() {
		Activity more = myWishlistSignedOut();
		// With the property set, the Facebook button signs in without typing, and the tab must
		// still go on to the list. The property is cleared even if a check fails.
		System.setProperty("rkp.facebook.account", "reader@example.com,Reader,Page");
		try {
			Host.click(more.findViewById(R.id.facebook_img));
			openTheListedBook(more);
		} finally {
			System.clearProperty("rkp.facebook.account");
		}
	}

	/** More → My WishList while signed out: the account panel first. */
	private static Activity myWishlistSignedOut() {
		Activity more = Host.selectTab(Host.launch(), 4);
		// While signed out, rl2 must show the Account title and the account panel.
		Host.click(more.findViewById(R.id.rl2));
		assertEquals("Account", ((TextView) more.findViewById(R.id.activity_main_content_title)).getText().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.account_ll).getVisibility());
		return more;
	}

	/** Once signed in: the wishlist shows its one book, and a tap on it (the list is on top) opens its page. */
	private static ListView openTheListedBook(final Activity more) {
		final ListView list = (ListView) more.findViewById(R.id.allwishlist_listview);
		// Waits for a row with the book's title, then checks the title bar and that the list holds
		// only that book.
		Host.waitFor("the wishlist", () -> Host.withText(list, SONGS) != null);
		assertEquals("My WishList", ((TextView) more.findViewById(R.id.activity_main_content_title)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the first row's cat_ll opens the book pager in the same activity, shown by
		// viewpager_ll turning visible.
		Host.tap(list.getChildAt(0).findViewById(R.id.cat_ll));
		assertEquals(View.VISIBLE, more.findViewById(R.id.viewpager_ll).getVisibility());
		return list;
	}
}
