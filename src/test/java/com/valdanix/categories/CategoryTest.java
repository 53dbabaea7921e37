package com.valdanix.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdanix.rkp.Host;
import com.valdanix.rkp.MainActivity;
import com.valdanix.rkp.R;
import com.valdanix.rkp.ServerTest;
import com.valdanix.rkp.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: Home hands a category to the Categories tab ("See all", a row's book, its drawer, its category buttons), the list pages on by
 * pulling past its end, and the tab's drawer comes from Home's cache on the next start. Job 7: a book's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends ServerTest {

	private MainActivity main;
	private Activity home;

	private void openHome() {
		main = Host.launch();
		home = Host.currentTab(main);
		Host.waitFor("Home's sections", () -> ((TextView) home.findViewById(R.id.text)).getText().length() > 0);
	}

	/** The Categories tab the host shows once Home selected it. */
	private Activity categoryTab() {
		Host.waitFor("the Categories tab", () -> main.getTabHost().getCurrentTab() == 1);
		return Host.currentTab(main);
	}

	private static ListView list(Activity cat) {
		return (ListView) ((ViewGroup) cat.findViewById(R.id.list)).getChildAt(0);
	}

	/** Waits until the tab is titled "category (count)" and its list has that many rows of books (and one header row). */
	private static void assertShows(final Activity cat, final String category, final int books) {
		Host.waitFor(category, () -> ((TextView) cat.findViewById(R.id.title_txt)).getText().toString().startsWith(category + " (")
				&& list(cat).getCount() - 1 == books);
	}

	/** The titles of the rows the list has, in order, scrolling through it. */
	private static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < list.getCount(); i++) {
			list.setSelection(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			titles.add(text(list.getChildAt(i - list.getFirstVisiblePosition()), R.id.title_name));
		}
		return titles;
	}

	@Test
	public void seeAllOpensTheSectionsCategoryEachTime() {
		openHome();
		Host.click(home.findViewById(R.id.see_all));
		Activity cat = categoryTab();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertTrue((tab.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // the host restarts it on every selection
		assertShows(cat, "Fiction", 6);
		assertTrue(Host.screenText(cat).contains("The Harbour at Velmont\nAnna Berg | Velmont Press | English | 1968\n"));
		cat.onBackPressed();
		assertEquals(0, main.getTabHost().getCurrentTab());

		Host.click(home.findViewById(R.id.see_all_1));
		assertShows(categoryTab(), "Poetry", 4);
	}

	@Test
	public void aRowsBookOpensItsPageWithItsDetails() {
		openHome();
		AdapterView<?> row = (AdapterView<?>) home.findViewById(R.id.listview);
		row.performItemClick(row.getChildAt(2), 2, 0);
		Activity cat = categoryTab();
		ViewPager pager = (ViewPager) cat.findViewById(R.id.view_pager);
		View page = page(pager, "A Winter in Casserby");
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Fiction (6)", ((TextView) cat.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("By Anna Berg", text(page, R.id.author_name));
		assertEquals("Rs. 220", text(page, R.id.rupees));
		assertEquals(View.GONE, page.findViewById(R.id.discounted_rupees).getVisibility());
		assertEquals("198|1975|Paperback|English|Velmont Press|ISBN 13|9780000001038", text(page, R.id.pages_txt) + "|"
				+ text(page, R.id.year_txt) + "|" + text(page, R.id.binding_txt) + "|" + text(page, R.id.language_txt) + "|"
				+ text(page, R.id.publisher_txt) + "|" + text(page, R.id.isbntxt_txt) + "|" + text(page, R.id.isbn_txt));
		assertEquals(View.VISIBLE, page.findViewById(R.id.outofstock_txt).getVisibility());

		pager.setCurrentItem(3, false); // swipe on to an e-book: no binding, in stock, discounted
		page = page(pager, "The Lamp-Maker of Tessaly");
		assertEquals("Rs. 120 Rs. 150", text(page, R.id.rupees) + " " + text(page, R.id.discounted_rupees));
		assertEquals(View.GONE, page.findViewById(R.id.binding_ll).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.outofstock_txt).getVisibility());

		// the strip of the other books under its Related tab: a tapped one opens its page
		Host.click(page.findViewById(R.id.radio2));
		final AdapterView<?> others = (AdapterView<?>) page.findViewById(R.id.author_listview);
		Host.waitFor("the strip", () -> others.getChildCount() == 5);
		assertEquals("Nine Evenings in Marlow Lane", text(others.getChildAt(3), R.id.title));
		others.performItemClick(others.getChildAt(3), 3, 0);
		page(pager, "Nine Evenings in Marlow Lane");
	}

	@Test
	public void aCategoryPickedInHomesDrawerOpensIt() {
		openHome();
		pickInHomesDrawer(R.id.slider_list_row_txt, "History (4)");
		Activity cat = categoryTab();
		assertShows(cat, "History", 4);
		assertTrue(Host.screenText(cat).contains("The River Kingdoms of Aldan"));
	}

	@Test
	public void aSubCategoryPickedInHomesDrawerShowsOnlyItsBooks() {
		openHome();
		pickInHomesDrawer(R.id.slider_child_row_txt, "Short Stories");
		Activity cat = categoryTab();
		assertShows(cat, "Fiction", 2);
		Host.settle();
		assertEquals(Arrays.asList("Nine Evenings in Marlow Lane", "Tales from the Brennick Road"), rows(list(cat)));
	}

	@Test
	public void eachCategoryButtonOnHomeOpensItsCategory() {
		openHome();
		String[] categories = { "Science", "Children", "Travel" };
		int[] buttons = { R.id.button_new1, R.id.button_new2, R.id.button3 }, books = { 3, 2, 2 };
		for (int i = 0; i < 3; i++) {
			main.getTabHost().setCurrentTab(0);
			Host.click(home.findViewById(buttons[i]));
			assertShows(categoryTab(), categories[i], books[i]);
		}
	}

	@Test
	public void aSubCategoryPickedInTheTabsDrawerShowsOnlyItsBooks() {
		openHome();
		Host.click(home.findViewById(R.id.see_all));
		Activity cat = categoryTab();
		assertShows(cat, "Fiction", 6);
		List<String> stories = Arrays.asList("Nine Evenings in Marlow Lane", "Tales from the Brennick Road");
		synchronized (server.state()) { // the server's answer waits: the list shows the books the tap picked out
			pickInDrawer(cat, R.id.slider_child_row_txt, "Short Stories");
			assertEquals(stories, rows(list(cat)));
			View row = Host.withText(list(cat), stories.get(1)); // and a tapped one opens its page
			list(cat).performItemClick(row, list(cat).getPositionForView(row), 0);
			page((ViewPager) cat.findViewById(R.id.view_pager), stories.get(1));
		}
		Host.settle();
		cat.onBackPressed(); // off the book's page and the tab: Home's "See all" still opens all six
		cat.onBackPressed();
		Host.click(home.findViewById(R.id.see_all));
		assertShows(categoryTab(), "Fiction", 6);
	}

	/** Opens Home's drawer and taps the row with that text. */
	private void pickInHomesDrawer(int row, String text) {
		Host.click(home.findViewById(R.id.menuViewButton));
		pickInDrawer(home, row, text);
	}

	/** Taps the drawer row whose text is this text, or this text and a count ("Fiction" for "Fiction (12)"). */
	private static void pickInDrawer(Activity activity, int row, String text) {
		ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.slider_listview);
		for (int i = 0; i < drawer.getChildCount(); i++) {
			View v = drawer.getChildAt(i).findViewById(row);
			String shown = v == null ? "" : ((TextView) v).getText().toString();
			if (shown.equals(text) || shown.startsWith(text + " (")) {
				Host.click(v);
				return;
			}
		}
		throw new AssertionError(text + " is not in the drawer");
	}

	@Test
	public void pullingPastTheEndLoadsTheNextPageThenSaysNoMore() throws Exception {
		synchronized (server.state()) { // Fiction gets 12 books: Home shows 10, page 2 holds 2
			JSONArray products = server.state().getJSONArray("products");
			JSONObject book = products.getJSONObject(0);
			for (int i = 1; i <= 6; i++) {
				products.put(new JSONObject(book.toString()).put("entity_id", "13" + i).put("sku", "RKP-13" + i)
						.put("name", "Fiction extra " + i));
			}
		}
		openHome();
		Host.click(home.findViewById(R.id.see_all));
		Activity cat = categoryTab();
		assertShows(cat, "Fiction", 10);

		// a pull while offline, and one whose request fails, leave page 2 for the next pull
		ConnectivityManager connectivity = (ConnectivityManager) cat.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pullPastTheEnd(list(cat));
		assertEquals(cat.getString(R.string.error_internetconnection), ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		JSONObject tokens;
		synchronized (server.state()) { // the server refuses the app's token
			tokens = server.state().getJSONObject("tokens");
			server.state().put("tokens", new JSONObject());
		}
		pullPastTheEnd(list(cat));
		Host.waitFor("the failed pull", () -> !((PullToRefreshListView) cat.findViewById(R.id.list)).isRefreshing());
		synchronized (server.state()) {
			server.state().put("tokens", tokens);
		}
		assertEquals(11, list(cat).getCount());

		pullPastTheEnd(list(cat));
		Host.waitFor("page 2", () -> list(cat).getCount() - 1 == 12);
		List<String> rows = rows(list(cat));
		assertEquals("Fiction extra 6", rows.get(11));

		pullPastTheEnd(list(cat));
		Host.waitFor("the server's message", () -> "No more products.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, list(cat).getCount());

		// the category again from the menu: page 2 is shown from its cache, then fresh, once
		pickInDrawer(cat, R.id.slider_list_row_txt, "Fiction");
		assertShows(cat, "Fiction", 10);
		pullPastTheEnd(list(cat));
		Host.waitFor("page 2", () -> list(cat).getCount() - 1 >= 12);
		Host.settle();
		assertEquals(rows, rows(list(cat)));
	}

	@Test
	public void theTabShowsItsMenuFromHomesCacheOnTheNextStart() {
		openHome();
		Host.waitFor("Home's cached categories", () -> SplashActivity.prefs.getBoolean("isavailablesidedata", false));
		main = Host.launch();
		final Activity cat = Host.selectTab(main, 1);
		final ExpandableListView menu = (ExpandableListView) cat.findViewById(R.id.slider_listview);
		Host.waitFor("the menu", () -> menu.getExpandableListAdapter() != null
				&& menu.getExpandableListAdapter().getGroupCount() == 6);
		assertShows(cat, "Children", 2); // the first category of the menu is shown
		assertTrue(Host.screenText(cat).contains("Children (2)\nPicture Books\nFiction (6)\nNovels\nShort Stories\n"));
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The page the pager shows (the one at its scroll position), once it is the named book's. */
	private static View page(final ViewPager pager, final String book) {
		final View[] shown = new View[1];
		Host.waitFor(book, () -> {
			pager.computeScroll(); // a frame of the pager's scroll
			for (int i = 0; i < pager.getChildCount(); i++) {
				View c = pager.getChildAt(i);
				if (pager.getVisibility() == View.VISIBLE && c.getLeft() == pager.getScrollX()) {
					shown[0] = c;
				}
			}
			return shown[0] != null && text(shown[0], R.id.header_title).equals(book);
		});
		return shown[0];
	}

	/** Scrolls the list to its end and drags up from there. */
	private static void pullPastTheEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		Host.waitFor("the end of the list", () -> !list.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 300, 0));
	}
}
