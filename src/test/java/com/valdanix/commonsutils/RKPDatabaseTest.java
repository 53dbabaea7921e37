/*
 * Checks, under Robolectric, that RKPDatabase keeps one cart row per entity id, stores every field
 * the book helper sets, and changes or removes only the rows named. Each test starts from an empty
 * table, builds rows with book(), and reads them back keyed by entity id through rows(). The
 * assertions compare the strings exactly as the table returns them.
 */
package com.valdanix.commonsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valdanix.library.Downloadable;

/** The local cart table that the cart, checkout and the cart badges read back. */
@RunWith(RobolectricTestRunner.class)
public class RKPDatabaseTest {

	private RKPDatabase db;

	@Before
	public void setUp() {
		// The database opens on the Robolectric application context and is emptied first, so rows
		// left by another test cannot change the counts asserted below.
		db = new RKPDatabase(RuntimeEnvironment.getApplication());
		db.deleteAllProduct();
	}

	/**
	 * The name holds an apostrophe, double quotes, a semicolon and a double dash, so reading it
	 * back unchanged shows the text is stored as given. A downloadable with a file path is
	 * attached only when filePath is non-null.
	 */
	private static Products_Details book(String id, String type, String filePath) {
		Products_Details p = new Products_Details();
		p.setEntity_id(id);
		p.setSku("RKP-" + id);
		p.setName("The Reader's \"Own\" Book; --");
		p.setFinal_price_without_tax("199.00");
		p.setRegular_price_without_tax("250.00");
		p.setReview_summary("87");
		p.setType_id(type);
		if (filePath != null) {
			Downloadable d = new Downloadable();
			d.setFile_path(filePath);
			p.setDownloadable(d);
		}
		return p;
	}

	/**
	 * Keys the rows by entity id. A duplicate id would keep only its last row, which is why the
	 * count check reads getAllProduct directly.
	 */
	private Map<String, Products_Details> rows() {
		Map<String, Products_Details> rows = new HashMap<String, Products_Details>();
		for (Products_Details p : db.getAllProduct())
			rows.put(p.getEntity_id(), p);
		return rows;
	}

	@Test
	public void keepsOneRowPerBookWithWhatTheCartReadsBack() {
		db.AddToCart(book("101", "simple", null));
		db.AddToCart(book("104", "downloadable", "http://host/media/downloadable/book-104.epub"));
		// Adding 101 a second time must not make a second row: the size stays 2 and its total
		// stays "1".
		db.AddToCart(book("101", "simple", null));

		assertEquals(2, db.getAllProduct().size());
		Map<String, Products_Details> rows = rows();
		Products_Details printed = rows.get("101"), ebook = rows.get("104");
		assertEquals("1", printed.getTotal());
		assertEquals("RKP-101", printed.getSku()); // addInCart sends it
		assertEquals("The Reader's \"Own\" Book; --", printed.getName());
		assertEquals("199.00", printed.getFinal_price_without_tax());
		assertEquals("250.00", printed.getRegular_price_without_tax());
		assertEquals("87", printed.getReview_summary());
		assertEquals("simple", printed.getType_id());
		assertNull(printed.getDownloadable().getFile_path()); // the cart shows the quantity counter
		assertEquals("downloadable", ebook.getType_id());
		assertEquals("http://host/media/downloadable/book-104.epub", ebook.getDownloadable().getFile_path());
	}

	@Test
	public void changesAndRemovesOnlyTheRowsAsked() {
		db.AddToCart(book("101", "simple", null));
		db.AddToCart(book("102", "simple", null));
		// Sets the total to "3" for 101 only; 102 keeps the "1" it was added with.
		db.updateData("101", "3");
		Map<String, Products_Details> rows = rows();
		assertEquals("3", rows.get("101").getTotal());
		assertEquals("1", rows.get("102").getTotal());

		db.deleteProduct("101");
		// A map with the single key 102 prints as "[102]", so this shows that 101 alone was
		// removed.
		assertEquals("[102]", rows().keySet().toString());
		db.deleteAllProduct();
		assertEquals(0, db.getAllProduct().size());
	}
}
