/*
 * Launches the app under Robolectric against a fresh server and checks its start-up, its tab bar
 * and Home's exit question. Start-up state lands in SplashActivity.prefs, so the tests wait for
 * STORE_ID there before reading it. Sections load their text asynchronously, so each section's
 * text is waited for on screen. Tab index 0 is Home, and 1 to 4 are the other sections in the
 * order the arrays list them.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

import com.valdanix.authors.AuthorsActivity;
import com.valdanix.categories.CategoryActivity;
import com.valdanix.library.MyLibraryActivity;
import com.valdanix.more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-3: start the app, move between the five sections, leave the app from Home. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest extends ServerTest {

	@Test
	public void startsWithTheServersTokenAndStoreOnHome() throws Exception {
		MainActivity main = Host.launch();
		Host.waitFor("the store id", () -> SplashActivity.prefs.contains("STORE_ID"));
		synchronized (server.state()) {
			// The stored token must be a key the server issued in its tokens object, and the
			// stored store id must be the server's own.
			assertTrue(server.state().getJSONObject("tokens").has(SplashActivity.prefs.getString("oauth_token", "")));
			assertEquals(server.state().getJSONObject("store").getString("store_id"), SplashActivity.prefs.getString("STORE_ID", ""));
		}
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(Host.currentTab(main) instanceof HomeActivity);
	}

	/** A start with a stored e-mail and an old token: the wishlist is fetched with this start's token, its book's page shows it. */
	@Test
	public void startsWithTheStoredEmailsWishlistOnItsBooksPage() throws Exception {
		synchronized (server.state()) {
			server.state().getJSONObject("wishlists").getJSONArray("reader@example.com").put("118"); // CartTest.PIP
		}
		// The stored token was never issued by this server, which answers signed calls made with
		// unissued tokens with 401. The heart can therefore show remove only if this start fetched
		// the wishlist with a new token.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("email", "reader@example.com").putString("oauth_token", "from an earlier start")
				.putString("oauth_token_secret", "old").commit();
		MainActivity main = Host.launch();
		Host.waitFor("the store id", () -> SplashActivity.prefs.contains("STORE_ID"));
		Host.settle();
		Activity category = Host.openBook(main, "Children (2)", CartTest.PIP);
		View heart = Host.page(category, CartTest.PIP).findViewById(R.id.add_wishlist);
		assertEquals(R.drawable.btnremovewishlist, shadowOf(heart.getBackground()).getCreatedFromResId());
	}

	@Test
	public void opensEachSectionAndItsBackReturnsHome() {
		MainActivity main = Host.launch();
		Class<?>[] sections = { CategoryActivity.class, AuthorsActivity.class, MyLibraryActivity.class, MoreActivity.class };
		// Text expected on each section, indexed like sections: tab i uses entry i - 1, so tab 3
		// expects MyLibraryActivity to show Sign in.
		String[] shows = { "Children (2)", "Authors", "Sign in", "My WishList" };
		for (int i = 1; i <= 4; i++) {
			final Activity tab = Host.selectTab(main, i);
			final String text = shows[i - 1];
			assertTrue(sections[i - 1].isInstance(tab));
			// Waited for because a section's content can arrive after its tab opens.
			Host.waitFor(text, () -> Host.screenText(tab).contains(text));
			tab.onBackPressed();
			if (i == 1) { // Categories opened from the tab bar shows its drawer: the first back closes it
				assertEquals(1, main.getTabHost().getCurrentTab());
				tab.onBackPressed();
			}
			assertEquals(0, main.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void homesBackAsksThenYesLeavesTheApp() {
		MainActivity main = Host.launch();
		Activity home = Host.currentTab(main);
		Host.click(home.findViewById(R.id.menuViewButton)); // drawer open: back closes it, no question
		home.onBackPressed();
		// The first back only closed the drawer, so no dialog exists yet; Robolectric's record of
		// the latest dialog starts empty in each test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
		Host.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		home.onBackPressed();
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(home.isFinishing()); // a tab's finish() finishes its host on a phone
	}
}
