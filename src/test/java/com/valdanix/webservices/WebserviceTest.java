/*
 * Checks the Webservice parsers and calls the screens use, against a fresh server for each test.
 * setUp fetches an OAuth token unsigned, stores it in a preferences file and builds the signing
 * consumer that get relies on. The SOAP tests go through CartCallService. openCart puts the
 * session and quote ids into the Constants statics that quoteLines and totals read, so it must run
 * first in those tests.
 */
package com.valdanix.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oauth.signpost.OAuthConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;

import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.Home_Products_by_Category;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.Total_Price_Util;
import com.valdanix.library.Downloadable;
import com.valdanix.rkp.ServerTest;

/** What the screens rest on in Webservice: its parsers on the stub server's answers, the server setting, SOAP. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest extends ServerTest {

	private static final String REST = "http://bookstore.example/api/rest/";
	private final Webservice ws = new Webservice();
	private OAuthConsumer consumer;

	@Before
	public void setUp() throws Exception {
		JSONObject token = new JSONObject(ws.callWebservice("https://bookstore.example/api/rest/getoauthcredentials"));
		SharedPreferences prefs = prefs("issued");
		prefs.edit().putString("oauth_token", token.getString("access_token"))
				.putString("oauth_token_secret", token.getString("access_secret")).commit();
		consumer = Webservice.getConsumer(prefs);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private String get(String url) throws Exception {
		// A signed GET: callAccessToken signs the request with the consumer from setUp, and its
		// returned text is what the parsers are fed.
		return Webservice.callAccessToken(url, consumer);
	}

	private static List<String> ids(List<Products_Details> list) {
		List<String> ids = new ArrayList<String>();
		for (Products_Details p : list)
			ids.add(p.getEntity_id());
		return ids;
	}

	@Test
	public void parsesACategoryPageAndNothingPastItsEnd() throws Exception {
		ArrayList<Products_Details> page = ws.parseCategorydata(get(REST + "customproducts/3?page=1&limit=10"));
		assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106"), ids(page));
		Products_Details first = page.get(0);
		assertEquals("199.00", first.getFinal_price_without_tax());
		assertEquals("250.00", first.getRegular_price_without_tax());
		// The review summary is a percentage: (4 + 5 + 4) / 3 = 4.33 stars of 5 is 86.7%, rounded
		// to 87.
		assertEquals("87", first.getReview_summary()); // ratings 4, 5, 4 of 5 stars
		assertEquals(Arrays.asList("3", "10"), first.getCategories());

		String past = get(REST + "customproducts/3?page=2&limit=10");
		assertTrue(past, new JSONObject(past).has("msg")); // CategoryActivity shows it and stops paging
		// An answer past the last page and an empty string both parse to an empty list rather than
		// throwing.
		assertEquals(0, ws.parseCategorydata(past).size());
		assertEquals(0, ws.parseCategorydata("").size());
	}

	@Test
	public void keepsTheParsedWishlistForTheOtherScreens() throws Exception {
		// parseWishlistdata fills the static Webservice.arrayList instead of returning a list, so
		// the list is reset first to hold only this parse.
		Webservice.arrayList = new ArrayList<Products_Details>();
		ws.parseWishlistdata(get(REST + "wishlist/retrieve/reader@example.com/1"));
		assertEquals(Arrays.asList("107"), ids(Webservice.arrayList));
	}

	@Test
	public void givesEachLibraryBookItsFileAndOrderItem() throws Exception {
		ArrayList<Products_Details> books = ws.parseLibraryBooksdata(get("http://publisher.example/api/rest/mylibrary/reader@example.com"));
		assertEquals(2, books.size());
		String[][] expected = { { "1", "book-104.epub", "epub", "book-104.epub" }, { "2", "book-105", "pdf", "book-105.pdf" } };
		for (int i = 0; i < 2; i++) {
			Downloadable d = books.get(i).getDownloadable();
			assertEquals(expected[i][0], books.get(i).getOrder_item_id());
			assertEquals(expected[i][1], d.getFilename_without_ext());
			assertEquals(expected[i][2], d.getFile_type());
			// The path is built on the running server's url, not on the host the request named.
			assertEquals(server.url() + "/media/downloadable/" + expected[i][3], d.getFile_path());
		}
	}

	@Test
	public void parsesTheHomeSections() {
		ArrayList<Home_Products_by_Category> sections = ws.parsedata(ws.callWebservice("http://shop.example/api/rest/custom_home_products_by_category"));
		List<String> names = new ArrayList<String>();
		for (Home_Products_by_Category s : sections)
			names.add(s.getName());
		assertEquals(Arrays.asList("Fiction", "Poetry", "History", "Science", "Children", "Travel"), names);
		assertEquals("The Harbour at Velmont", sections.get(0).getArrayList().get(0).getName());
		// Poetry's products come back in the order 107 to 110.
		assertEquals(Arrays.asList("107", "108", "109", "110"), ids(sections.get(1).getArrayList()));
		assertEquals(0, sections.get(3).getArrayList().size()); // shown as a button
	}

	@Test
	public void sendsEveryCallToTheSetServerKeepingPathAndQuery() throws Exception {
		// Six products in category 3 at four a page leave 105 and 106 for page 2, so the query
		// survived the routing. The second URL carries a space in its path.
		assertEquals(Arrays.asList("105", "106"), ids(ws.parseCategorydata(get("http://shop.example/api/rest/customproducts/3?page=2&limit=4"))));
		assertEquals(Arrays.asList("118"), ids(ws.parseCategorydata(get("http://shop.example/api/rest/customsearch/moon boat"))));
	}

	@Test
	public void aSignedCallWithATokenTheServerDidNotIssueIsRefused() throws Exception {
		SharedPreferences forged = prefs("forged");
		forged.edit().putString("oauth_token", "0123456789abcdef").putString("oauth_token_secret", "feed").commit();
		try {
			Webservice.callAccessToken(REST + "all_publications", Webservice.getConsumer(forged));
			fail("answered without an issued token");
		} catch (IOException e) {
			// The forged token was never issued, so the signed call fails with an IOException
			// whose message carries the 401 status.
			assertTrue(e.toString(), e.getMessage().contains("401"));
		}
	}

	private Object soap(String op, Object... pairs) {
		SoapObject request = new SoapObject("urn:Magento", op);
		// pairs alternates property name and value; an odd count would overrun the array at
		// pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2)
			request.addProperty((String) pairs[i], pairs[i + 1]);
		return ws.CartCallService(request);
	}

	@Test
	public void soapLoginGivesASessionAndAnUnknownSessionAsksToRelogin() throws Exception {
		Object session = soap("login", "username", "api_user", "apiKey", "YOUR_API_KEY");
		assertTrue(String.valueOf(session), session instanceof String);
		synchronized (server.state()) {
			assertTrue(server.state().getJSONObject("sessions").has((String) session));
		}
		// Cleared first so that the assertion shows this call set the message.
		Webservice.MESSAGE = "";
		assertNull(soap("shoppingCartCreate", "sessionId", "unknown", "storeId", 1));
		assertEquals("Session expired. Try to relogin.", Webservice.MESSAGE);
	}

	private void openCart() {
		Constants.SESSIONID = (String) soap("login", "username", "api_user", "apiKey", "YOUR_API_KEY");
		// String.valueOf turns whatever object the create call returns into the quote key that
		// quoteLines looks up.
		Constants.SHOPPINGID = String.valueOf(soap("shoppingCartCreate", "sessionId", Constants.SESSIONID, "storeId", 1));
	}

	private static Products_Details book(String id) {
		Products_Details p = new Products_Details();
		p.setEntity_id(id);
		p.setSku("RKP-" + id);
		return p;
	}

	private String quoteLines() throws Exception {
		synchronized (server.state()) {
			JSONArray items = server.state().getJSONObject("quotes").getJSONObject(Constants.SHOPPINGID).getJSONArray("items");
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < items.length(); i++)
				s.append(items.getJSONObject(i).getString("product_id")).append('x').append(items.getJSONObject(i).getInt("qty")).append(' ');
			return s.toString().trim();
		}
	}

	@Test
	public void theQuoteFollowsAddUpdateAndRemove() throws Exception {
		openCart();
		assertTrue(ws.addInCart(book("101"), "shoppingCartProductAdd", true, 1));
		assertTrue(ws.addInCart(book("104"), "shoppingCartProductAdd", true, 1));
		assertEquals("101x1 104x1", quoteLines());
		// Update sets the quantity to 3 rather than adding to it, and remove then drops the whole
		// line.
		assertTrue(ws.addInCart(book("101"), "shoppingCartProductUpdate", true, 3));
		assertEquals("101x3 104x1", quoteLines());
		assertTrue(ws.addInCart(book("101"), "shoppingCartProductRemove", false, 3));
		assertEquals("104x1", quoteLines());
	}

	private String totals() {
		StringBuilder s = new StringBuilder();
		for (Total_Price_Util t : ws.getAllPrice(soap("shoppingCartTotals", "sessionId", Constants.SESSIONID, "quoteId", Constants.SHOPPINGID)))
			s.append(t.getTitle()).append('=').append(t.getPrice()).append("; ");
		return s.toString();
	}

	@Test
	public void totalsChargeShippingOnlyForPrintedBooksAndEndWithTheGrandTotal() {
		openCart();
		ws.addInCart(book("104"), "shoppingCartProductAdd", true, 1);
		// Book 104 alone draws no shipping, so the subtotal and grand total are equal.
		assertEquals("Subtotal=120.00; Grand Total=120.00; ", totals());
		ws.addInCart(book("101"), "shoppingCartProductAdd", true, 2);
		// Two of 101 at 199.00, its final price in the category test, add 398.00: 120.00 + 398.00
		// = 518.00, and 40.00 shipping gives 558.00.
		assertEquals("Subtotal=518.00; Shipping & Handling=40.00; Grand Total=558.00; ", totals());
	}
}
