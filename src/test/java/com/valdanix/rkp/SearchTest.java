/*
 * Drives the search screen under Robolectric against a fresh server for each test. setUp opens the
 * screen from Home's search image. Each test then types words, clicks search and reads the result
 * list, the no-result view or the latest toast. Results arrive asynchronously, so the tests wait
 * for the adapter or view to change before asserting.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the search screen opened from Home finds books by part of their title. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTest {

	private Activity search;

	@Before
	public void setUp() {
		Activity home = Host.currentTab(Host.launch());
		Host.click(home.findViewById(R.id.search_img));
		search = Host.next(home);
	}

	@Test
	public void findsABookByPartOfItsTitle() {
		final ListView list = search("casserby");
		Host.waitFor("the results", () -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// The lower-case query matched the capitalised title, and the row's second line joins four
		// fields with ' | '.
		assertTrue(Host.screenText(search).contains("A Winter in Casserby\nAnna Berg | Velmont Press | English | 1975\n"));
	}

	@Test
	public void findsATitleWithAQuestionMarkByItsWords() throws Exception {
		synchronized (server.state()) {
			// The rename is made under the state's lock, the same lock the other tests take when
			// reading the state. The query below then carries a '?', the character that starts a
			// URL's query string.
			server.state().getJSONArray("products").getJSONObject(14).put("name", "Who Rows the Moon Boat? A Quiz Book"); // 115
		}
		final ListView list = search("moon boat? a quiz");
		Host.waitFor("the results", () -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Host.screenText(search).contains("Who Rows the Moon Boat? A Quiz Book\n"));
	}

	@Test
	public void saysWhenNothingIsFoundAndRefusesTooShortText() {
		final View none = search.findViewById(R.id.noresultfound);
		ListView list = search("no such book");
		Host.waitFor("no result found", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(Host.screenText(search).contains("No books found."));

		search("ab");
		assertEquals("Please enter atleast 3 characters and try again", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.progressBar1).getVisibility());
		// A lone space is also shorter than three characters, yet it gets the keywords message, so
		// blank input is refused before length is checked.
		search(" ");
		assertEquals("Please enter some keywords and try again", ShadowToast.getTextOfLatestToast());
	}

	private ListView search(String words) {
		((EditText) search.findViewById(R.id.search_edt)).setText(words);
		Host.click(search.findViewById(R.id.search_img));
		return (ListView) search.findViewById(R.id.search_list);
	}
}
