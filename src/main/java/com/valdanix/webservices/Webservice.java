/*
 * Talks to the store's servers. Plain and OAuth-signed HTTP calls return JSON that is turned into
 * product, news and home-section objects, and SOAP calls build the cart and set its customer,
 * addresses and payment. Each request goes through target, which can send it to another server
 * named by the rkp.server system property and percent-encodes the URL. Most public methods catch
 * failures and report them as an empty string, an empty list, null or false, leaving the text in
 * the static MESSAGE. Cart requests read the session and quote ids from Constants when they are
 * built, so those must be set before any cart call.
 */
package com.valdanix.webservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.valdanix.commonsutils.AddressDetail;
import com.valdanix.commonsutils.Constants;
import com.valdanix.commonsutils.Home_Products_by_Category;
import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.Total_Price_Util;
import com.valdanix.library.Downloadable;
import com.valdanix.more.NewsUtils;

public class Webservice {

	private static final String CONSUMER_KEY = "rkp_android_key";
	private static final String CONSUMER_SECRET = "rkp_android_secret";
	private static final String SOCIAL_LOGIN_URL = "https://api.bookstore.example/api/rest/getlogin/social";
	private static final String SOAP_URL = "https://shop.example/api/v2_soap/index/";
	private static final String SOAP_NAMESPACE = "urn:Magento";
	private static final String SOAP_ACTION = "urn:Action";

	/** The current user's wishlist, filled by parseWishlistdata. */
	public static ArrayList<Products_Details> arrayList = new ArrayList<Products_Details>();
	/** The text of the last failure. */
	public static String MESSAGE = "";

	/**
	 * Returns false when there is no connectivity service or no active network, as well as when
	 * the active network is not connected.
	 */
	public boolean isInternetConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The URL a call really goes to: the server of the rkp.server setting when it is set (keeping the
	 * caller's path and query), with whatever is illegal in a URL (spaces, a '%' that starts no escape,
	 * non-ASCII) percent-encoded; the escapes the caller made are kept.
	 */
	private static String target(String url) throws URISyntaxException {
		int s = url.indexOf("://");
		String scheme = url.substring(0, s);
		String rest = url.substring(s + 3);
		int slash = rest.indexOf('/');
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		String path = slash < 0 ? "" : rest.substring(slash);
		String query = null;
		int q = path.indexOf('?');
		if (q >= 0) {
			query = path.substring(q + 1);
			path = path.substring(0, q);
		}
		String server = System.getProperty("rkp.server");
		// Only the scheme and authority come from the property. With it holding a test server's
		// http URL, a call for /api/x?a=1 on the store's host goes to that server over http, still
		// with /api/x?a=1.
		if (server != null && server.length() > 0) {
			URI u = new URI(server);
			scheme = u.getScheme();
			authority = u.getRawAuthority();
		}
		// The multi-argument URI constructor quotes illegal characters and always turns '%' into
		// "%25". replaceAll then undoes that for each "%25" followed by two hex digits, so the
		// caller's escapes survive: path "/a b%20c" becomes "/a%20b%2520c" and then "/a%20b%20c",
		// while a lone "100%" stays "100%25". toASCIIString also percent-encodes non-ASCII
		// characters as UTF-8.
		return new URI(scheme, authority, path, query, null).toASCIIString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
	}

	private static HttpURLConnection open(String url) throws Exception {
		return (HttpURLConnection) new URL(target(url)).openConnection();
	}

	/**
	 * Reads the whole body and decodes it as UTF-8, whatever charset the response declares; the
	 * stream is closed even when reading fails. getInputStream throws for 4xx and 5xx statuses, so
	 * callers see those as exceptions.
	 */
	private static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read with a non-empty buffer returns -1 at the end of the stream and never 0, so ">
			// 0" stops only at the end.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** A plain GET; "" when it fails. */
	public String callWebservice(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			// The JSON parsers below turn this "" into empty lists.
			MESSAGE = e.toString();
			return "";
		}
	}

	public static OAuthConsumer getConsumer(SharedPreferences prefs) {
		OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		// Tokens that are not stored yet are signed as empty strings.
		consumer.setTokenWithSecret(prefs.getString("oauth_token", ""),
				prefs.getString("oauth_token_secret", ""));
		return consumer;
	}

	/** An OAuth-signed GET. */
	public static String callAccessToken(String url, OAuthConsumer consumer) throws Exception {
		HttpURLConnection c = open(url);
		// Signing adds a header to the connection, so it must come before anything that connects;
		// here that is read's getInputStream.
		consumer.sign(c);
		return read(c);
	}

	/** Social login; path is "/email/first name/last name/type". */
	public static String callLoginSocial(String path, OAuthConsumer consumer) throws Exception {
		return callAccessToken(SOCIAL_LOGIN_URL + path, consumer);
	}

	/** An OAuth-signed POST of json. */
	public static String postAccessToken(String url, JSONObject json, OAuthConsumer consumer) throws Exception {
		HttpURLConnection c = open(url);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// Signing must come before getOutputStream, which connects; request headers can no longer
		// be set after that.
		consumer.sign(c);
		OutputStream out = c.getOutputStream();
		out.write(json.toString().getBytes("UTF-8"));
		out.close();
		return read(c);
	}

	/** An OAuth-signed POST of json; "" when it fails. */
	public static String getJSONFromUrl(String url, JSONObject json, OAuthConsumer consumer) {
		try {
			return postAccessToken(url, json, consumer);
		} catch (Exception e) {
			MESSAGE = e.toString();
			return "";
		}
	}

	/** Caches a response body as <external storage>/ReaderShelf/<name>. */
	public static void generateNoteOnSD(String name, String body) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "ReaderShelf");
			// mkdirs does nothing when the folder already exists. The file is overwritten each
			// time, and a null body leaves an empty file. Errors are only printed, so the caller
			// cannot tell that the cache was not written.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				out.write((body == null ? "" : body).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static JSONArray array(String json) {
		try {
			// Any text that is not a JSON array, including "" from a failed call, gives an empty
			// array.
			return new JSONArray(json);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	private static ArrayList<String> strings(JSONArray a) {
		ArrayList<String> list = new ArrayList<String>();
		// A missing key gives a null array and so an empty list; elements that are not strings are
		// turned into their string form.
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optString(i));
		return list;
	}

	private static ArrayList<Products_Details> products(JSONArray a) {
		ArrayList<Products_Details> list = new ArrayList<Products_Details>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			// Elements that are not objects are skipped.
			if (o != null)
				list.add(product(o));
		}
		return list;
	}

	private static Products_Details product(JSONObject o) {
		// Every missing string field becomes "". setDownloadable, however, is called only when the
		// object has a "downloadable" object, which is why RKPDatabase.AddToCart checks
		// getDownloadable() for null.
		Products_Details p = new Products_Details();
		p.setAuthor(o.optString("author", ""));
		p.setAuthor_name(o.optString("author_name", ""));
		p.setBinding(o.optString("binding", ""));
		p.setDescription(o.optString("description", ""));
		p.setEntity_id(o.optString("entity_id", ""));
		p.setFinal_price_with_tax(o.optString("final_price_with_tax", ""));
		p.setFinal_price_without_tax(o.optString("final_price_without_tax", ""));
		p.setImage_url(o.optString("image_url", ""));
		p.setIs_saleable(o.optString("is_saleable", ""));
		p.setIsbn10(o.optString("isbn10", ""));
		p.setIsbn13(o.optString("isbn13", ""));
		p.setLanguage(o.optString("language", ""));
		p.setMeta_description(o.optString("meta_description", ""));
		p.setMeta_keyword(o.optString("meta_keyword", ""));
		p.setMeta_title(o.optString("meta_title", ""));
		p.setName(o.optString("name", ""));
		p.setPages(o.optString("pages", ""));
		p.setPublication_date(o.optString("publication_date", ""));
		p.setPublication_name(o.optString("publication_name", ""));
		p.setRegular_price_with_tax(o.optString("regular_price_with_tax", ""));
		p.setRegular_price_without_tax(o.optString("regular_price_without_tax", ""));
		p.setReview_summary(o.optString("review_summary", ""));
		p.setShort_description(o.optString("short_description", ""));
		p.setSku(o.optString("sku", ""));
		p.setStore_id(o.optString("store_id", ""));
		p.setTotal_reviews(o.optString("total_reviews", ""));
		p.setType_id(o.optString("type_id", ""));
		p.setTotal_review_data(strings(o.optJSONArray("total_review_data")));
		p.setCategories(strings(o.optJSONArray("categories")));
		p.setIs_in_stock(o.optString("is_in_stock", ""));
		// library items only
		p.setOrder_item_id(o.optString("order_item_id", ""));
		JSONObject d = o.optJSONObject("downloadable");
		if (d != null) {
			Downloadable downloadable = new Downloadable();
			downloadable.setLink_id(d.optString("link_id", ""));
			downloadable.setProduct_id(d.optString("product_id", ""));
			downloadable.setFile_path(d.optString("file_path", ""));
			downloadable.setFile_directory_path(d.optString("file_directory_path", ""));
			downloadable.setFilename_without_ext(d.optString("filename_without_ext", ""));
			downloadable.setTotal_pages(d.optString("total_pages", ""));
			downloadable.setFile_type(d.optString("file_type", ""));
			p.setDownloadable(downloadable);
		}
		return p;
	}

	public ArrayList<Products_Details> parseCategorydata(String json) {
		return products(array(json));
	}

	/** Parses the wishlist and keeps it in arrayList. */
	public ArrayList<Products_Details> parseWishlistdata(String json) {
		// Each call replaces the static list with a new one; code that holds the previous list
		// keeps the old contents.
		arrayList = products(array(json));
		return arrayList;
	}

	public ArrayList<Products_Details> parseLibraryBooksdata(String json) {
		return products(array(json));
	}

	public ArrayList<NewsUtils> parseNewsData(String json) {
		ArrayList<NewsUtils> list = new ArrayList<NewsUtils>();
		JSONArray a = array(json);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o == null)
				continue;
			NewsUtils news = new NewsUtils();
			news.setTitle(o.optString("title", ""));
			news.setPublish_date(o.optString("publish_date", ""));
			news.setNews_content(o.optString("news_content", ""));
			list.add(news);
		}
		return list;
	}

	/** The home page sections. */
	public ArrayList<Home_Products_by_Category> parsedata(String json) {
		ArrayList<Home_Products_by_Category> list = new ArrayList<Home_Products_by_Category>();
		JSONArray a = array(json);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o == null)
				continue;
			Home_Products_by_Category section = new Home_Products_by_Category();
			section.setName(o.optString("name", ""));
			// Each section's products are parsed the same way as the category lists; a section
			// without a "products" array gets an empty list.
			section.setArrayList(products(o.optJSONArray("products")));
			list.add(section);
		}
		return list;
	}

	/** Sends a SOAP request; the answer's value, or null on a fault or failure (its text in MESSAGE). */
	public Object CartCallService(SoapObject request) {
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// Each call builds a new transport. The SOAP action is the same for every operation,
			// because the operation itself is named by the request object.
			new HttpTransportSE(target(SOAP_URL)).call(SOAP_ACTION, envelope);
			return envelope.getResponse();
		} catch (SoapFault f) {
			MESSAGE = f.faultstring;
		} catch (Exception e) {
			MESSAGE = e.toString();
		}
		return null;
	}

	/** A cart request on the current session and quote. */
	private static SoapObject cartRequest(String op) {
		// The session and quote ids are read from Constants when the request is built, not when it
		// is sent.
		return new SoapObject(SOAP_NAMESPACE, op).addProperty("sessionId", Constants.SESSIONID)
				.addProperty("quoteId", Constants.SHOPPINGID);
	}

	/** Sends a request whose answer is a boolean; whether the server accepted it. */
	private boolean accepted(SoapObject request) {
		Object result = CartCallService(request);
		// Only a Boolean true counts as accepted. A null answer keeps the MESSAGE that
		// CartCallService set, while any other answer replaces it with the operation name, e.g.
		// "shoppingCartProductAdd was not accepted."
		if (Boolean.TRUE.equals(result))
			return true;
		if (result != null)
			MESSAGE = request.getName() + " was not accepted.";
		return false;
	}

	/** shoppingCartProductAdd / Update / Remove of qty of the product; the operation name decides. */
	public boolean addInCart(Products_Details product, String op, boolean isAdd, int qty) {
		// The product is sent as a one-item product array holding its entity id, sku and qty.
		SoapObject item = new SoapObject(SOAP_NAMESPACE, "shoppingCartProductEntity")
				.addProperty("product_id", product.getEntity_id())
				.addProperty("sku", product.getSku())
				.addProperty("qty", Integer.valueOf(qty));
		return accepted(cartRequest(op).addProperty("products",
				new SoapObject(SOAP_NAMESPACE, "shoppingCartProductEntityArray").addProperty("item", item)));
	}

	public boolean customerSet(String customerId, String op) {
		// Sets the cart's customer by id, in "customer" mode.
		return accepted(cartRequest(op).addProperty("customer",
				new SoapObject(SOAP_NAMESPACE, "shoppingCartCustomerEntity")
						.addProperty("mode", "customer").addProperty("customer_id", customerId)));
	}

	private static SoapObject address(String mode, AddressDetail a) {
		return new SoapObject(SOAP_NAMESPACE, "shoppingCartCustomerAddressEntity")
				.addProperty("mode", mode).addProperty("firstname", a.getFname())
				.addProperty("lastname", a.getLname()).addProperty("email", a.getEmail())
				.addProperty("street", a.getAddress()).addProperty("city", a.getCity())
				.addProperty("postcode", a.getZip_postal()).addProperty("country_id", a.getCountry())
				.addProperty("telephone", a.getPhone());
	}

	/** Billing address = addresses[0], shipping address = the last one. */
	public boolean CustomerAddressSet(ArrayList<AddressDetail> addresses, String op, boolean flag) {
		// Needs at least one address: get(0) throws on an empty list, outside the try in
		// CartCallService. With a single address, that address is sent as both billing and
		// shipping.
		return accepted(cartRequest(op).addProperty("customer",
				new SoapObject(SOAP_NAMESPACE, "shoppingCartCustomerAddressEntityArray")
						.addProperty("item", address("billing", addresses.get(0)))
						.addProperty("item", address("shipping", addresses.get(addresses.size() - 1)))));
	}

	public boolean setPaymentMethod(String code, String op, boolean flag) {
		return accepted(cartRequest(op).addProperty("method",
				new SoapObject(SOAP_NAMESPACE, "shoppingCartPaymentMethodEntity").addProperty("method", code)));
	}

	/** The item children of a SOAP list answer. */
	private static ArrayList<SoapObject> items(Object answer) {
		ArrayList<SoapObject> list = new ArrayList<SoapObject>();
		// An answer that is not a SoapObject, such as null after a failure, gives an empty list;
		// children that are primitives are skipped.
		if (answer instanceof SoapObject) {
			SoapObject o = (SoapObject) answer;
			for (int i = 0; i < o.getPropertyCount(); i++)
				if (o.getProperty(i) instanceof SoapObject)
					list.add((SoapObject) o.getProperty(i));
		}
		return list;
	}

	private static String text(SoapObject o, String name) {
		Object v = o.getProperty(name);
		// A property whose value is null reads as "".
		return v == null ? "" : v.toString();
	}

	/** The customer's saved addresses from a customerAddressList answer. */
	public ArrayList<AddressDetail> getAddress(Object answer) {
		ArrayList<AddressDetail> list = new ArrayList<AddressDetail>();
		// Each SoapObject child of the answer becomes one address.
		for (SoapObject item : items(answer)) {
			AddressDetail a = new AddressDetail();
			a.setFname(text(item, "firstname"));
			a.setLname(text(item, "lastname"));
			a.setAddress(text(item, "street"));
			a.setCity(text(item, "city"));
			a.setZip_postal(text(item, "postcode"));
			a.setCountry(text(item, "country_id"));
			a.setPhone(text(item, "telephone"));
			list.add(a);
		}
		return list;
	}

	/** The totals of a shoppingCartTotals answer, in the server's order. */
	public ArrayList<Total_Price_Util> getAllPrice(Object answer) {
		ArrayList<Total_Price_Util> list = new ArrayList<Total_Price_Util>();
		// Each child gives one title and amount, both kept as text.
		for (SoapObject item : items(answer)) {
			Total_Price_Util total = new Total_Price_Util();
			total.setTitle(text(item, "title"));
			total.setPrice(text(item, "amount"));
			list.add(total);
		}
		return list;
	}
}
