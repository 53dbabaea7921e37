/*
 * Checks the Home tab's storefront against the stub server in three cases: on a fresh launch, from
 * its cache when offline, and when the server has stopped. Each test launches through Host.launch,
 * builds the tab shown on start, and passes it to assertStorefront. The cache tests wait for the
 * "isavailablesidedata" preference before cutting the network or stopping the server. Otherwise
 * the next launch would have nothing stored to show.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the Home storefront shows the server's sections, their books, the extra category buttons and the banners. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

	@Test
	public void showsTheServersSectionsBooksAndBanners() {
		assertStorefront(Host.currentTab(Host.launch()));
	}

	@Test
	public void showsTheStorefrontFromItsCacheOnTheNextStartOffline() {
		final Activity first = Host.currentTab(Host.launch());
		// The test treats this preference as the sign that the categories were stored, and waits
		// for it before going offline.
		Host.waitFor("the cached categories", () -> SplashActivity.prefs.getBoolean("isavailablesidedata", false));
		assertStorefront(first);
		ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the shadow's active network info makes the device look offline, so the next
		// launch must rebuild the same storefront from its stored data.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertStorefront(Host.currentTab(Host.launch()));
	}

	@Test
	public void keepsTheCachedStorefrontWhenTheServerDoesNotAnswer() {
		assertStorefront(Host.currentTab(Host.launch()));
		Host.waitFor("the cached categories", () -> SplashActivity.prefs.getBoolean("isavailablesidedata", false));
		// From here every request fails, so each storefront below must come from the cache, and
		// the failed calls must not clear it.
		server.stop();
		final Activity home = Host.currentTab(Host.launch());
		assertStorefront(home);
		Host.settle(); // the side list from its cache, which then asks the server for Home's data
		// A second round runs the Home request queued by the first, and lets its failure reach the
		// screen before the storefront is checked again.
		Host.settle();
		assertStorefront(home);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertStorefront(Host.currentTab(Host.launch()));
	}

	/**
	 * Waits for banner pages first, then checks the rest at once. The arrays are matched by index,
	 * so their orders must agree: the first section's title view R.id.text must read its name, and
	 * its list R.id.listview must hold 6 books.
	 */
	private static void assertStorefront(final Activity home) {
		final ViewPager banner = (ViewPager) home.findViewById(R.id.view_pager);
		Host.waitFor("the banners", () -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		String[] sections = { "Fiction", "Poetry", "History" };
		int[] titles = { R.id.text, R.id.text1, R.id.text3 }, rows = { R.id.listview, R.id.listview1, R.id.listview2 };
		int[] books = { 6, 4, 4 };
		for (int i = 0; i < 3; i++) {
			assertEquals(sections[i], ((TextView) home.findViewById(titles[i])).getText().toString());
			assertEquals(books[i], ((AdapterView<?>) home.findViewById(rows[i])).getAdapter().getCount());
		}
		// screenText writes one visible text per line, so this checks that a book's title and its
		// author appear on adjacent lines.
		assertTrue(Host.screenText(home).contains("The Harbour at Velmont\nAnna Berg\n"));
		String[] buttons = { "Science", "Children", "Travel" };
		int[] ids = { R.id.button_new1, R.id.button_new2, R.id.button3 };
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, home.findViewById(ids[i]).getVisibility());
			assertEquals(buttons[i], ((TextView) home.findViewById(ids[i])).getText().toString());
		}
		// With three extra category buttons filled, the fourth must be GONE rather than shown
		// empty.
		assertEquals(View.GONE, home.findViewById(R.id.button4).getVisibility());
		// The wait above only needed one page, so this is where exactly three banners are
		// required.
		assertEquals(3, banner.getAdapter().getCount());
	}
}
