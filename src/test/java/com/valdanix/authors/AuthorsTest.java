/*
 * Drives the Authors tab under Robolectric against a stub server whose JSON state the tests edit
 * while holding that state's lock. Most tests start through open(), which launches the tab host,
 * selects tab 2 and waits until the server's author index has been stored; they then read the
 * index with rows() and tap its rows with tap(). The index mixes one-letter section rows with
 * "Name (count)" author rows. Other tests take connectivity away through the shadowed
 * ConnectivityManager, stop the server, or edit files the app keeps under ReaderShelf, to check
 * that stored data is still shown.
 */
package com.valdanix.authors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valdanix.rkp.Host;
import com.valdanix.rkp.MainActivity;
import com.valdanix.rkp.R;
import com.valdanix.rkp.ServerTest;
import com.valdanix.rkp.SplashActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-21: the Authors tab's index and filter, an author's profile and an author's books. */
@RunWith(RobolectricTestRunner.class)
public class AuthorsTest extends ServerTest {

	@Test
	public void findsAnAuthorInTheIndexAndByTheFilter() throws Exception {
		synchronized (server.state()) {
			// No other author's name starts with Z, so this author adds both a "Z" section row and
			// the row "Zora Quill (0)".
			server.state().getJSONArray("authors").put(new JSONObject().put("user_id", "19").put("firstname", "Zora")
					.put("lastname", "Quill").put("birth_date", "1990").put("death_date", "").put("image", "author.png")
					.put("biography", "<p>Zora Quill writes about islands.</p>"));
		}
		Activity authors = open();
		ListView list = (ListView) authors.findViewById(R.id.authors_list);
		Host.waitFor("the new author", () -> rows(list).contains("Zora Quill (0)"));
		List<String> rows = rows(list);
		// With Zora added there are 18 rows, two more than before: the "Z" header and her row.
		// Indexes 14 to 17 are therefore the last two sections.
		assertEquals(Arrays.asList("A", "Anna Berg (2)", "C", "Clara Dunn (3)"), rows.subList(0, 4));
		assertEquals(Arrays.asList("N", "Nora Vale (3)", "Z", "Zora Quill (0)"), rows.subList(14, 18));
		assertEquals(18, rows.size());
		// The section indexer lists one letter per header row, in the same order as the rows.
		assertEquals(Arrays.asList("A", "C", "E", "H", "I", "J", "L", "N", "Z"),
				Arrays.asList(((SectionIndexer) list.getAdapter()).getSections()));

		EditText filter = (EditText) authors.findViewById(R.id.search_edt);
		filter.setText("zo");
		// Filtering by "zo" keeps Zora's row and its header; a filter that matches nobody leaves
		// no rows at all, headers included.
		Host.waitFor("the filtered index", () -> rows(list).equals(Arrays.asList("Z", "Zora Quill (0)")));
		filter.setText("xyz");
		Host.waitFor("an empty index", () -> rows(list).isEmpty());
		filter.setText("");
		// Clearing the filter must restore exactly the rows seen before filtering.
		Host.waitFor("the whole index again", () -> rows(list).equals(rows));
	}

	@Test
	public void readsAnAuthorsProfile() throws Exception {
		synchronized (server.state()) {
			author("11").put("biography", "<p>Anna Berg kept the ferry ledgers.</p>");
		}
		Activity authors = open();
		// Position 1 is the first author row, under the "A" header: Anna Berg.
		tap((ListView) authors.findViewById(R.id.authors_list), 1);
		WebView biography = (WebView) authors.findViewById(R.id.webview);
		Host.waitFor("the biography", () -> shadowOf(biography).getLastLoadDataWithBaseURL() != null
				&& shadowOf(biography).getLastLoadDataWithBaseURL().data.contains("Anna Berg kept the ferry ledgers."));
		// The content title repeats the index row with its count, while the header shows only the
		// name.
		assertEquals("Anna Berg (2)", text(authors, R.id.activity_main_content_title));
		assertEquals("Anna Berg", text(authors, R.id.header_title));
		assertEquals("(1921 to \n1990)", text(authors, R.id.born_date));
		assertEquals(View.VISIBLE, authors.findViewById(R.id.author_detail_ll).getVisibility());
		assertEquals(View.GONE, authors.findViewById(R.id.fragment_container).getVisibility());
	}

	@Test
	public void browsesAnAuthorsBooksWhenOnline() throws Exception {
		Activity authors = open();
		// Position 3 is Clara Dunn, after "A", Anna Berg and "C".
		tap((ListView) authors.findViewById(R.id.authors_list), 3);
		ConnectivityManager net = (ConnectivityManager) authors.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// A null active network makes the app's connectivity check report offline; the original
		// info is kept so it can be restored.
		shadowOf(net).setActiveNetworkInfo(null);
		Host.click(authors.findViewById(R.id.bookbythisauthor));
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		ListView books = (ListView) authors.findViewById(R.id.authors_books_list);
		// While offline, the books list is not shown at all.
		assertEquals(View.GONE, books.getVisibility());

		shadowOf(net).setActiveNetworkInfo(online);
		Host.click(authors.findViewById(R.id.bookbythisauthor));
		// All three of Clara Dunn's books must be rows on screen.
		Host.waitFor("Clara Dunn's books", () -> books.getVisibility() == View.VISIBLE && books.getChildCount() == 3);
		String screen = Host.screenText(authors);
		for (String title : new String[] { "Letters to Orrin Hill", "The Lamp-Maker of Tessaly", "A Coastline on Foot" }) {
			assertTrue(title + " in:\n" + screen, screen.contains(title));
		}
		// Each book row shows the author's name followed by " | ".
		assertTrue(screen, screen.contains("Clara Dunn | "));

		// Back from the books returns to the author's details, not to the index.
		authors.onBackPressed();
		assertEquals(View.GONE, books.getVisibility());
		assertEquals(View.VISIBLE, authors.findViewById(R.id.author_detail_ll).getVisibility());
	}

	@Test
	public void opensTheAuthorOfTheRowTappedWhileTheFilterRuns() throws Exception {
		Activity authors = open();
		ListView list = (ListView) authors.findViewById(R.id.authors_list);
		((EditText) authors.findViewById(R.id.search_edt)).setText("nor");
		Thread.sleep(300); // the filter's thread is done; its list is not on screen yet
		// Position 1 still refers to the unfiltered list on screen, so the tap must open Anna Berg
		// rather than the first filtered row.
		tap(list, 1);
		assertEquals("Anna Berg (2)", text(authors, R.id.activity_main_content_title));
		Host.waitFor("the filtered index", () -> rows(list).equals(Arrays.asList("N", "Nora Vale (3)")));
	}

	@Test
	public void keepsTheTypedFilterWhileTheStoredIndexLoadsAndRefreshes() throws Exception {
		// getParent gives the tab host, which selectTab needs in order to open the tab again.
		MainActivity main = (MainActivity) open().getParent();
		Activity authors;
		synchronized (server.state()) { // the update check, which finds a new index, waits until "nor" is typed
			server.state().getJSONArray("authors").put(new JSONObject().put("user_id", "19").put("firstname", "Norma")
					.put("lastname", "Quill").put("birth_date", "1990").put("death_date", "").put("image", "author.png")
					.put("biography", ""));
			authors = Host.selectTab(main, 2); // reads the stored index on its thread
			((EditText) authors.findViewById(R.id.search_edt)).setText("nor");
		}
		ListView list = (ListView) authors.findViewById(R.id.authors_list);
		// The refresh has landed once the stored author_list file names the new author.
		Host.waitFor("the refreshed index", () -> new String(Files.readAllBytes(new File(
				Environment.getExternalStorageDirectory(), "ReaderShelf/author_list").toPath())).contains("Norma"));
		Host.settle();
		Host.waitFor("the filtered index", () -> rows(list).contains("Norma Quill (0)"));
		Thread.sleep(300);
		Host.settle();
		// After the refresh and further waiting, the typed "nor" still filters the list: only the
		// N header, Nora Vale and the new Norma Quill remain.
		assertEquals(Arrays.asList("N", "Nora Vale (3)", "Norma Quill (0)"), rows(list));
	}

	@Test
	public void keepsTheIndexWhenItsRefreshFails() throws Exception {
		// Unlike open(), this does not wait for the server's index, so the rows read next are the
		// bundled ones.
		MainActivity main = Host.launch();
		Activity authors;
		synchronized (server.state()) { // the update check waits until the tab is up
			authors = Host.selectTab(main, 2);
		}
		ListView list = (ListView) authors.findViewById(R.id.authors_list);
		List<String> bundled = rows(list);
		long end = System.currentTimeMillis() + 30000;
		// Waits up to 30 s for author_max_updated to be stored; at the deadline the loop simply
		// ends and the asserts below decide the outcome.
		while (SplashActivity.prefs.getString("author_max_updated", "").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		server.stop(); // the index's refresh that the update check asks for fails
		// The failed request shows only as this log message, so the test waits for it before
		// comparing rows.
		Host.waitFor("the failed refresh", () -> ShadowLog.getLogs().stream().anyMatch(l -> "Error executing request".equals(l.msg)));
		Host.settle();
		// The bundled index has 16 rows, and a failed refresh must leave every one of them in
		// place.
		assertEquals(16, bundled.size());
		assertEquals(bundled, rows(list));
	}

	@Test
	public void keepsTheStoredProfileWhenOffline() throws Exception {
		String biography;
		synchronized (server.state()) {
			biography = author("11").getString("biography");
		}
		Activity authors = open();
		ListView list = (ListView) authors.findViewById(R.id.authors_list);
		WebView webview = (WebView) authors.findViewById(R.id.webview);
		tap(list, 1);
		Host.waitFor("the biography", () -> shadowOf(webview).getLastLoadDataWithBaseURL().data.contains(biography));
		authors.onBackPressed();
		ConnectivityManager net = (ConnectivityManager) authors.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		// This second tap happens offline, so it must show the biography stored by the first tap
		// once the progress bar is gone.
		tap(list, 1);
		Host.waitFor("the stored biography", () -> authors.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		Host.settle();
		assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains(biography));
	}

	@Test
	public void showsStoredBooksWithoutOrWithAPartialReviewSummary() throws Exception {
		Activity authors = open();
		tap((ListView) authors.findViewById(R.id.authors_list), 3);
		ListView books = (ListView) authors.findViewById(R.id.authors_books_list);
		Host.click(authors.findViewById(R.id.bookbythisauthor));
		Host.waitFor("Clara Dunn's books", () -> books.getVisibility() == View.VISIBLE && books.getChildCount() == 3);
		// These are the books the app stored for this author on the first visit; editing this file
		// changes what the second visit shows.
		File stored = new File(Environment.getExternalStorageDirectory(), "ReaderShelf/author_list12_1");
		JSONArray all = new JSONArray(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("name").equals("Letters to Orrin Hill")) {
				// One book loses its review summary and another gets a fractional "86.5", while
				// the third stays as the server sent it.
				all.getJSONObject(i).remove("review_summary");
			} else if (all.getJSONObject(i).getString("name").equals("A Coastline on Foot")) {
				all.getJSONObject(i).put("review_summary", "86.5");
			}
		}
		Files.write(stored.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));

		authors.onBackPressed();
		Host.click(authors.findViewById(R.id.bookbythisauthor));
		Host.waitFor("the stored books", () -> books.getVisibility() == View.VISIBLE && books.getChildCount() == 3);
		// Without a review summary the rating is 0. "86.5" must show 4.3 within 0.05, which
		// matches 86.5 of 100 put on five stars (4.325).
		assertEquals(0f, rating(books, "Letters to Orrin Hill"), 0.05f);
		assertEquals(4.3f, rating(books, "A Coastline on Foot"), 0.05f);
		assertEquals(4.5f, rating(books, "The Lamp-Maker of Tessaly"), 0.05f);
	}

	/** The stars of the row of the book list that shows this title. */
	private static float rating(ListView books, String title) {
		for (int i = 0; i < books.getChildCount(); i++) {
			// The row is found by the title it shows, because the test does not rely on row order.
			if (Host.withText(books.getChildAt(i), title) != null) {
				return ((RatingBar) books.getChildAt(i).findViewById(R.id.rating)).getRating();
			}
		}
		throw new AssertionError("no row shows " + title);
	}

	/** Starts the Authors tab as the host does and waits for the server's index to replace the bundled one. */
	private Activity open() {
		Activity authors = Host.selectTab(Host.launch(), 2);
		// The isavailableauthoedata preference marks that the server's authors were stored; the
		// extra 500 ms lets the index built from them reach the list.
		Host.waitFor("the server's authors", () -> SplashActivity.prefs.getBoolean("isavailableauthoedata", false));
		long settled = System.currentTimeMillis() + 500;
		Host.waitFor("the index", () -> System.currentTimeMillis() > settled);
		return authors;
	}

	private JSONObject author(String id) throws Exception {
		// Callers hold the state's lock around this lookup, because they change the object it
		// returns.
		JSONArray all = server.state().getJSONArray("authors");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("user_id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no author " + id);
	}

	/** What each row of the index shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// getView with a null convert view builds each row fresh, so rows that are off screen
			// are read too.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	private static void tap(ListView list, int position) {
		// getChildAt counts only visible children, hence the offset by the first visible position;
		// idling the main looper then runs the work the click posted.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
