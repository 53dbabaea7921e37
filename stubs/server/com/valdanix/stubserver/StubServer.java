// Stand-in for the bookstore's Magento REST + SOAP server: a small in-memory shop on com.sun.net.httpserver,
// serving the REST calls under /api/rest/, the SOAP API at /api/v2_soap/index/ (StubSoap), cover and banner
// images under /media/ and the e-book files under /media/downloadable/ (BookFiles).
package com.valdanix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stub bookstore server. Its whole state is one JSONObject, loaded from store.json (system property
 * {@code rkp.stubdata}, default {@code stubs/server/store.json}) and changed only while holding its monitor
 * ({@code synchronized (state())}). Shape (ids and numbers are strings unless said otherwise):
 * <pre>
 * store      {store_id, store_code, name, website_id}
 * settings   {download_limit (int), flat_shipping, home_with_products (int), home_section_size (int),
 *             shipping_methods [codes], payment_methods [codes]}
 * categories [{category_id, name, store_id, sub_cats [{category_id, name, store_id}]}]
 * home       [top category ids, in Home section order]      banners [media file names]
 * authors    [{user_id, firstname, lastname, birth_date, death_date, image, biography (html)}]
 * products   [{entity_id, sku, name, type_id simple|downloadable, author (user_id), publisher, publication_date,
 *              language, binding, pages, isbn13, isbn10, description, image, price, final_price, is_in_stock "1"|"0",
 *              ratings [ints 1..5], categories [category ids, top and sub], file? {format epub|pdf, chapters [{title, text}]}}]
 * news       [{title, publish_date, news_content}]          about (html)
 * customers  [{customer_id, email, firstname, lastname, password ("" for social sign-ins), login_type,
 *              addresses [{customer_address_id, firstname, lastname, street, city, country_id, postcode, telephone,
 *              is_default_billing (bool), is_default_shipping (bool)}]}]
 * orders     [{order_id, increment_id, customer_id, status pending|pending_payment|paid|canceled, payment_method,
 *              grand_total, items [{order_item_id, product_id, sku, name, price, qty (int)}], billing_address?, shipping_address?}]
 * wishlists  {email: [product ids]}          downloads {order_item_id: reserved downloads (int)}
 * feedback   [{feedback_id, email, description, device_type, feedback_type, device_version}]
 * tokens     {issued oauth token: secret}    sessions {SOAP session id: api user name}    last_login (e-mail)
 * quotes     {quote id: {quote_id, store_id, items [{product_id, sku, qty (int)}], customer? {mode, customer_id, email,
 *             firstname, lastname}, billing_address?, shipping_address?, shipping_method?, payment_method?}}
 * </pre>
 */
public class StubServer {

	private final JSONObject state;
	private final File media;
	private final Map<String, byte[]> books = new HashMap<String, byte[]>();
	private final StubSoap soap;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private ExecutorService pool;

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(s.url());
		new java.util.concurrent.CountDownLatch(1).await(); // serves until killed
	}

	/** Starts a server on the port (0 = a free one) of the loopback interface; fails unchecked when it can't. */
	public static StubServer start(int port) {
		try {
			return serve(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static StubServer serve(int port) throws IOException {
		File data = new File(System.getProperty("rkp.stubdata", "stubs/server/store.json"));
		StubServer s = new StubServer(data);
		s.pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		s.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		s.server.setExecutor(s.pool);
		s.server.start();
		return s;
	}

	StubServer(File data) throws IOException {
		try {
			state = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
			for (String key : new String[] { "wishlists", "downloads", "tokens", "sessions", "quotes" })
				if (!state.has(key))
					state.put(key, new JSONObject());
			for (String key : new String[] { "customers", "orders", "feedback" })
				if (!state.has(key))
					state.put(key, new JSONArray());
			if (!state.has("last_login"))
				state.put("last_login", "");
			JSONArray products = state.getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				if (p.has("file"))
					books.put(BookFiles.fileName(p), BookFiles.build(p, authorName(p.optString("author"))));
			}
		} catch (JSONException e) {
			throw new IOException("bad stub data " + data + ": " + e.getMessage(), e);
		}
		File m = new File(data.getAbsoluteFile().getParentFile(), "media");
		media = m.isDirectory() ? m : new File("stubs/server/media");
		soap = new StubSoap(this);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public JSONObject state() {
		return state;
	}

	// ---------------------------------------------------------------- HTTP

	/** A failed call: HTTP status and body. */
	static class Fail extends Exception {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String raw = ex.getRequestURI().getRawPath();
			if (ex.getRequestURI().getScheme() == null && ex.getRequestURI().getRawAuthority() != null)
				raw = "/" + ex.getRequestURI().getRawAuthority() + raw; // a path starting with "//"
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
			List<String> seg = segments(raw);
			if (!seg.isEmpty() && seg.get(0).equals("index.php"))
				seg.remove(0);
			if (seg.size() >= 2 && seg.get(0).equals("media")) {
				String name = seg.get(seg.size() - 1);
				if (seg.size() == 3 && seg.get(1).equals("downloadable") && books.containsKey(name)) {
					body = books.get(name);
					type = name.endsWith(".epub") ? "application/epub+zip" : "application/pdf";
				} else if (seg.size() == 2 && name.matches("[A-Za-z0-9._-]+\\.png") && new File(media, name).isFile()) {
					body = Files.readAllBytes(new File(media, name).toPath());
					type = "image/png";
				} else
					throw new Fail(404, "No such file.");
			} else if (seg.size() >= 2 && seg.get(0).equals("api") && seg.get(1).contains("soap")) {
				type = "text/xml; charset=utf-8";
				String[] answer = soap.call(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				status = Integer.parseInt(answer[0]);
				body = answer[1].getBytes(StandardCharsets.UTF_8);
			} else if (seg.size() >= 3 && seg.get(0).equals("api") && seg.get(1).equals("rest")) {
				String answer;
				synchronized (state) {
					answer = rest(seg.subList(2, seg.size()), raw, ex, base);
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
			} else
				throw new Fail(404, "Request does not match any route.");
		} catch (Fail f) {
			status = f.status;
			type = "application/json; charset=utf-8";
			body = error(f.status, f.getMessage()).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "application/json; charset=utf-8";
			body = error(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static String error(int code, String message) {
		try {
			return new JSONObject().put("messages", new JSONObject().put("error",
					new JSONArray().put(new JSONObject().put("code", code).put("message", message)))).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** Path segments: duplicate slashes collapsed, each percent-decoded with '+' kept literal. */
	static List<String> segments(String rawPath) {
		List<String> list = new ArrayList<String>();
		for (String s : rawPath.split("/"))
			if (!s.isEmpty())
				list.add(decode(s));
		return list;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(formDecode(pair.substring(0, eq)), formDecode(pair.substring(eq + 1)));
			}
		return map;
	}

	private static String formDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The POST body: a JSON object, or form fields. */
	private static JSONObject jsonBody(HttpExchange ex) throws IOException, JSONException {
		String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
		if (text.startsWith("{"))
			return new JSONObject(text);
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : query(text).entrySet())
			o.put(e.getKey(), e.getValue());
		return o;
	}

	private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	// ---------------------------------------------------------------- REST

	private String rest(List<String> s, String raw, HttpExchange ex, String base) throws Exception {
		String call = s.get(0);
		if (!call.equals("getoauthcredentials") && !call.equals("custom_home_products_by_category")
				&& !call.equals("get_download_count")) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			Matcher m = auth == null ? null : TOKEN.matcher(auth);
			String token = m != null && m.find() ? decode(m.group(1)) : query(ex.getRequestURI().getRawQuery()).get("oauth_token");
			// A request passes here whenever its oauth_token is one this stub has issued. The stub
			// never checks oauth_signature, oauth_nonce, oauth_timestamp or the consumer key. An
			// OAuth 1.0a server rejects a request whose signature does not verify against the
			// consumer and token secrets.
			if (token == null || !state.getJSONObject("tokens").has(token))
				throw new Fail(401, "oauth_problem=token_rejected");
		}
		String a1 = s.size() > 1 ? s.get(1) : "", a2 = s.size() > 2 ? s.get(2) : "";
		switch (call) {
		case "getoauthcredentials": {
			String token = hex(16), secret = hex(16);
			state.getJSONObject("tokens").put(token, secret);
			return new JSONObject().put("access_token", token).put("access_secret", secret).toString();
		}
		case "all_publications":
			return new JSONArray().put(state.getJSONObject("store")).toString();
		case "wishlist":
			return wishlist(a1, s, base);
		case "get_update_status":
			return new JSONObject().put("cat_max_updated", hash(allCategories().toString()))
					.put("author_max_updated", hash(allAuthors("http://bookstore.example").toString())).toString();
		case "custom_home_products_by_category":
			return homeSections(base).toString();
		case "all_categories":
			return allCategories().toString();
		case "get_headerimages": {
			JSONArray out = new JSONArray();
			JSONArray banners = state.getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++)
				out.put(new JSONObject().put("file_path", base + "/media/" + banners.getString(i)));
			return out.toString();
		}
		case "customproducts":
			return customProducts(a1, query(ex.getRequestURI().getRawQuery()), base);
		case "customsearch":
			return search(String.join("/", s.subList(1, s.size())), base).toString();
		case "product":
			return authorBooks(a1, a2, base).toString();
		case "all_authors":
			return allAuthors(base).toString();
		case "authordetail": {
			JSONArray out = new JSONArray();
			JSONObject author = find("authors", "user_id", a2);
			if (a1.equals("detail") && author != null)
				out.put(new JSONObject().put("user_id", a2).put("author_description", author.optString("biography")));
			return out.toString();
		}
		case "getlogin":
			if (a1.equals("web")) {
				JSONObject body = jsonBody(ex);
				return loginWeb(body.optString("email"), body.optString("password"));
			}
			if (a1.equals("social"))
				return loginSocial(raw);
			break;
		case "signup":
			return signup(jsonBody(ex)).toString();
		case "forgotpassword": {
			JSONObject c = customerByEmail(jsonBody(ex).optString("email").trim());
			if (c == null)
				return new JSONObject().put("success", "0").put("message", "This e-mail is not registered.").toString();
			return new JSONObject().put("success", "1")
					.put("message", "Instructions to reset your password have been sent to " + c.getString("email") + ".").toString();
		}
		case "userfeedback":
			return feedback(jsonBody(ex)).toString();
		case "static_page":
			if (a1.equals("about-us"))
				return new JSONObject().put("content", state.getString("about")).toString();
			break;
		case "news":
			return new JSONArray(state.getJSONArray("news").toString()).toString();
		case "mylibrary":
			return library(a1, base).toString();
		case "get_download_count":
			return downloadCount(a1, a2, s.size() > 3 ? s.get(3) : "").toString();
		case "change_order_status": {
			JSONObject order = find("orders", "increment_id", a1);
			if (order == null || order.getString("status").equals("canceled"))
				return new JSONObject().put("success", "0").put("message", "No open order " + a1 + ".").toString();
			order.put("status", "paid");
			return new JSONObject().put("success", "1").put("message", "Order " + a1 + " is paid.").toString();
		}
		}
		throw new Fail(404, "Request does not match any route.");
	}

	private String wishlist(String action, List<String> s, String base) throws Exception {
		JSONObject lists = state.getJSONObject("wishlists");
		if (action.equals("retrieve")) {
			JSONObject c = customerByEmail(s.size() > 2 ? s.get(2) : "");
			JSONArray out = new JSONArray();
			JSONArray ids = c == null ? null : lists.optJSONArray(c.getString("email"));
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject p = find("products", "entity_id", ids.getString(i));
				if (p != null)
					out.put(product(p, base));
			}
			return out.toString();
		}
		if (action.equals("add") && s.size() > 3) {
			JSONObject c = customerByEmail(s.get(2));
			String id = s.get(3);
			if (c == null || find("products", "entity_id", id) == null)
				return new JSONObject().put("success", "0").put("message", "Unknown customer or book.").toString();
			JSONArray ids = lists.optJSONArray(c.getString("email"));
			if (ids == null)
				lists.put(c.getString("email"), ids = new JSONArray());
			if (indexOf(ids, id) < 0)
				ids.put(id);
			return new JSONObject().put("success", "1").put("message", "Added to the wishlist.").toString();
		}
		if (action.equals("delete") && s.size() > 2) {
			JSONArray ids = lists.optJSONArray(state.getString("last_login"));
			int i = ids == null ? -1 : indexOf(ids, s.get(2));
			if (i < 0)
				return new JSONObject().put("success", "0").put("message", "Not in the wishlist.").toString();
			ids.remove(i);
			return new JSONObject().put("success", "1").put("message", "Removed from the wishlist.").toString();
		}
		throw new Fail(404, "Request does not match any route.");
	}

	private JSONArray allCategories() throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray cats = state.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			JSONArray subs = new JSONArray();
			JSONArray sc = c.optJSONArray("sub_cats");
			for (int j = 0; sc != null && j < sc.length(); j++)
				subs.put(categoryEntry(sc.getJSONObject(j)));
			out.put(categoryEntry(c).put("sub_cats", subs));
		}
		return out;
	}

	private JSONObject categoryEntry(JSONObject c) throws JSONException {
		return new JSONObject().put("name", c.getString("name")).put("category_id", c.getString("category_id"))
				.put("products_count", String.valueOf(productsIn(c.getString("category_id")).size()))
				.put("store_id", c.getString("store_id"));
	}

	/** Books of a category: those whose categories list its id (products carry top and sub-category ids). */
	private List<JSONObject> productsIn(String categoryId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray products = state.getJSONArray("products");
		for (int i = 0; i < products.length(); i++)
			if (indexOf(products.getJSONObject(i).getJSONArray("categories"), categoryId) >= 0)
				list.add(products.getJSONObject(i));
		return list;
	}

	private JSONObject category(String id) throws JSONException {
		JSONArray cats = state.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			if (c.getString("category_id").equals(id))
				return c;
			JSONArray sc = c.optJSONArray("sub_cats");
			for (int j = 0; sc != null && j < sc.length(); j++)
				if (sc.getJSONObject(j).getString("category_id").equals(id))
					return sc.getJSONObject(j);
		}
		return null;
	}

	private JSONArray homeSections(String base) throws JSONException {
		JSONObject settings = state.getJSONObject("settings");
		JSONArray home = state.getJSONArray("home");
		JSONArray out = new JSONArray();
		for (int i = 0; i < home.length(); i++) {
			JSONObject c = category(home.getString(i));
			JSONArray products = new JSONArray();
			if (i < settings.getInt("home_with_products"))
				for (JSONObject p : productsIn(c.getString("category_id")))
					if (products.length() < settings.getInt("home_section_size"))
						products.put(product(p, base));
			out.put(new JSONObject().put("name", c.getString("name")).put("category_id", c.getString("category_id"))
					.put("products", products));
		}
		return out;
	}

	private String customProducts(String id, Map<String, String> q, String base) throws JSONException {
		if (category(id) == null)
			return new JSONObject().put("msg", "No such category.").toString();
		List<JSONObject> all = productsIn(id);
		int from = 0, to = all.size();
		if (q.containsKey("page")) {
			int page = Math.max(1, parseInt(q.get("page"), 1));
			int limit = Math.max(1, parseInt(q.get("limit"), 10));
			from = (page - 1) * limit;
			to = Math.min(all.size(), from + limit);
			if (from >= all.size())
				return new JSONObject().put("msg", "No more products.").toString();
		}
		JSONArray out = new JSONArray();
		for (JSONObject p : all.subList(from, to))
			out.put(product(p, base));
		return out.toString();
	}

	private JSONArray search(String words, String base) throws JSONException {
		String needle = words.trim().toLowerCase(Locale.ROOT);
		JSONArray out = new JSONArray();
		JSONArray products = state.getJSONArray("products");
		for (int i = 0; i < products.length() && !needle.isEmpty(); i++) {
			JSONObject p = products.getJSONObject(i);
			if (p.getString("name").toLowerCase(Locale.ROOT).contains(needle)
					|| authorName(p.getString("author")).toLowerCase(Locale.ROOT).contains(needle))
				out.put(product(p, base));
		}
		return out;
	}

	private JSONArray authorBooks(String author, String store, String base) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray products = state.getJSONArray("products");
		String storeId = state.getJSONObject("store").getString("store_id");
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			if (p.getString("author").equals(author) && store.equals(storeId))
				out.put(product(p, base));
		}
		return out;
	}

	/** The author index, sorted by first name (then last name). */
	JSONArray allAuthors(String base) throws JSONException {
		List<JSONObject> authors = new ArrayList<JSONObject>();
		JSONArray list = state.getJSONArray("authors");
		for (int i = 0; i < list.length(); i++)
			authors.add(list.getJSONObject(i));
		Collections.sort(authors, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				String x = a.optString("firstname") + " " + a.optString("lastname");
				return x.compareToIgnoreCase(b.optString("firstname") + " " + b.optString("lastname"));
			}
		});
		JSONArray out = new JSONArray();
		String storeId = state.getJSONObject("store").getString("store_id");
		JSONArray products = state.getJSONArray("products");
		for (JSONObject a : authors) {
			int books = 0;
			for (int i = 0; i < products.length(); i++)
				if (products.getJSONObject(i).getString("author").equals(a.getString("user_id")))
					books++;
			String user = (a.getString("firstname") + "." + a.getString("lastname")).toLowerCase(Locale.ROOT);
			String image = base + "/media/" + a.getString("image");
			out.put(new JSONObject().put("user_id", a.getString("user_id")).put("firstname", a.getString("firstname"))
					.put("lastname", a.getString("lastname")).put("email", user + "@authors.example").put("username", user)
					.put("birth_date", a.getString("birth_date")).put("death_date", a.getString("death_date"))
					.put("authorimage", image).put("authorimage_small", image).put("authorimage_medium", image)
					.put("author_description", a.getString("biography"))
					.put("store_ids", new JSONArray().put(storeId)).put("total_books", String.valueOf(books)));
		}
		return out;
	}

	/** The canonical product object of a product of the state. */
	JSONObject product(JSONObject p, String base) throws JSONException {
		JSONArray ratings = p.optJSONArray("ratings");
		JSONArray reviews = new JSONArray();
		int sum = 0;
		for (int i = 0; ratings != null && i < ratings.length(); i++) {
			sum += ratings.getInt(i);
			reviews.put(new JSONObject().put("rating", String.valueOf(ratings.getInt(i))));
		}
		int summary = reviews.length() == 0 ? 0 : Math.round(sum * 20f / reviews.length());
		String store = state.getJSONObject("store").getString("store_id");
		String id = p.getString("entity_id");
		return new JSONObject().put("entity_id", id).put("sku", p.getString("sku")).put("name", p.getString("name"))
				.put("type_id", p.getString("type_id")).put("author", p.getString("author"))
				.put("author_name", authorName(p.getString("author"))).put("publication_name", p.optString("publisher"))
				.put("publication_date", p.optString("publication_date")).put("language", p.optString("language"))
				.put("binding", p.optString("binding")).put("pages", p.optString("pages"))
				.put("isbn10", p.optString("isbn10")).put("isbn13", p.optString("isbn13"))
				.put("description", p.optString("description")).put("short_description", p.optString("description"))
				.put("meta_title", p.getString("name")).put("meta_keyword", "").put("meta_description", "")
				.put("image_url", base + "/media/" + p.getString("image"))
				.put("final_price_with_tax", p.getString("final_price")).put("final_price_without_tax", p.getString("final_price"))
				.put("regular_price_with_tax", p.getString("price")).put("regular_price_without_tax", p.getString("price"))
				.put("is_saleable", p.getString("is_in_stock")).put("is_in_stock", p.getString("is_in_stock"))
				.put("store_id", store).put("review_summary", String.valueOf(summary))
				.put("total_reviews", String.valueOf(reviews.length())).put("total_review_data", reviews)
				.put("categories", new JSONArray(p.getJSONArray("categories").toString()));
	}

	String authorName(String userId) throws JSONException {
		JSONObject a = find("authors", "user_id", userId);
		return a == null ? "" : (a.getString("firstname") + " " + a.getString("lastname")).trim();
	}

	private String loginWeb(String email, String password) throws JSONException {
		JSONObject c = customerByEmail(email);
		if (c == null || password.isEmpty() || !password.equals(c.optString("password")))
			return "false";
		state.put("last_login", c.getString("email"));
		return new JSONObject().put("message", "Login successful").put("user_id", c.getString("customer_id")).toString();
	}

	/** .../getlogin/social/{email}/{fname}/{lname}/{type}, read from the raw path so that empty names stay in place. */
	private String loginSocial(String raw) throws JSONException {
		Matcher m = Pattern.compile("getlogin/+social/+(.*)$").matcher(raw);
		String[] parts = m.find() ? m.group(1).split("/", -1) : new String[0];
		if (parts.length < 2)
			return "false";
		String email = decode(parts[0]).trim();
		if (!email.contains("@"))
			return "false";
		JSONObject c = customerByEmail(email);
		if (c == null) {
			c = new JSONObject().put("customer_id", nextId("customers", "customer_id")).put("email", email)
					.put("firstname", parts.length > 2 ? decode(parts[1]) : "")
					.put("lastname", parts.length > 3 ? decode(parts[2]) : "").put("password", "")
					.put("login_type", decode(parts[parts.length - 1])).put("addresses", new JSONArray());
			state.getJSONArray("customers").put(c);
		}
		state.put("last_login", c.getString("email"));
		return new JSONObject().put("message", "Login successful").put("user_id", c.getString("customer_id")).toString();
	}

	private JSONObject signup(JSONObject in) throws JSONException {
		String email = in.optString("email").trim();
		if (!email.contains("@") || in.optString("password").isEmpty())
			return new JSONObject().put("success", "0").put("message", "An e-mail address and a password are required.");
		if (customerByEmail(email) != null)
			return new JSONObject().put("success", "0").put("message", "There is already an account with this e-mail address.");
		String id = nextId("customers", "customer_id");
		state.getJSONArray("customers").put(new JSONObject().put("customer_id", id).put("email", email)
				.put("firstname", in.optString("firstname")).put("lastname", in.optString("lastname"))
				.put("password", in.optString("password")).put("login_type", "web").put("addresses", new JSONArray()));
		return new JSONObject().put("success", "1").put("message", "Account created.").put("customer_id", id)
				.put("is_confirmation", "1").put("confirmation_message", "Thank you for registering. You can now sign in.");
	}

	private JSONObject feedback(JSONObject in) throws JSONException {
		if (in.optString("description").trim().isEmpty())
			return new JSONObject().put("success", "0").put("message", "The feedback is empty.");
		String id = nextId("feedback", "feedback_id");
		JSONObject f = new JSONObject().put("feedback_id", id);
		for (String key : new String[] { "email", "description", "device_type", "feedback_type", "device_version" })
			f.put(key, in.optString(key));
		state.getJSONArray("feedback").put(f);
		return new JSONObject().put("feedback_id", id);
	}

	/** E-books of the customer's paid orders, each with its order item id and file description. */
	private JSONArray library(String email, String base) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject c = customerByEmail(email);
		JSONArray orders = state.getJSONArray("orders");
		for (int i = 0; c != null && i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (!o.getString("customer_id").equals(c.getString("customer_id")) || !o.getString("status").equals("paid"))
				continue;
			JSONArray items = o.getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				JSONObject p = find("products", "entity_id", items.getJSONObject(j).getString("product_id"));
				if (p == null || !p.has("file"))
					continue;
				String format = p.getJSONObject("file").getString("format");
				out.put(product(p, base).put("order_item_id", items.getJSONObject(j).getString("order_item_id"))
						.put("downloadable", new JSONObject().put("link_id", p.getString("entity_id"))
								.put("product_id", p.getString("entity_id"))
								.put("file_path", base + "/media/downloadable/" + BookFiles.fileName(p))
								.put("file_directory_path", "media/downloadable")
								.put("filename_without_ext", BookFiles.baseName(p))
								.put("total_pages", String.valueOf(p.getJSONObject("file").getJSONArray("chapters").length()))
								.put("file_type", format)));
			}
		}
		return out;
	}

	/** Reserves (download) or releases (delete) one download of an e-book the customer has paid for. */
	private JSONObject downloadCount(String action, String email, String orderItemId) throws JSONException {
		boolean owned = false;
		JSONObject c = customerByEmail(email);
		JSONArray orders = state.getJSONArray("orders");
		for (int i = 0; c != null && i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getString("customer_id").equals(c.getString("customer_id")) && o.getString("status").equals("paid")) {
				JSONObject item = find(o.getJSONArray("items"), "order_item_id", orderItemId);
				JSONObject p = item == null ? null : find("products", "entity_id", item.getString("product_id"));
				owned |= p != null && p.has("file");
			}
		}
		if (!owned || !(action.equals("download") || action.equals("delete")))
			return new JSONObject().put("success", "0").put("msg", "This book is not in your library.");
		JSONObject downloads = state.getJSONObject("downloads");
		int used = downloads.optInt(orderItemId, 0);
		int limit = state.getJSONObject("settings").getInt("download_limit");
		if (action.equals("delete")) {
			if (used == 0)
				return new JSONObject().put("success", "0").put("msg", "No download to release.");
			downloads.put(orderItemId, used - 1);
			return new JSONObject().put("success", "1").put("msg", "Download released.");
		}
		if (used >= limit)
			return new JSONObject().put("success", "0")
					.put("msg", "Download limit reached: this book is already on " + limit + " devices.");
		downloads.put(orderItemId, used + 1);
		return new JSONObject().put("success", "1").put("msg", "Download " + (used + 1) + " of " + limit + ".");
	}

	// ---------------------------------------------------------------- helpers (callers hold the state lock)

	JSONObject customerByEmail(String email) throws JSONException {
		JSONArray list = state.getJSONArray("customers");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim()))
				return list.getJSONObject(i);
		return null;
	}

	JSONObject find(String listKey, String key, String value) throws JSONException {
		return find(state.getJSONArray(listKey), key, value);
	}

	static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).optString(key).equals(value))
				return list.getJSONObject(i);
		return null;
	}

	static int indexOf(JSONArray list, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (list.getString(i).equals(value))
				return i;
		return -1;
	}

	/** One more than the largest numeric value of key in the list (or in the object's keys when key is null). */
	String nextId(String listKey, String key) throws JSONException {
		long max = 0;
		Object holder = state.get(listKey);
		if (holder instanceof JSONArray) {
			JSONArray list = (JSONArray) holder;
			for (int i = 0; i < list.length(); i++)
				max = Math.max(max, parseLong(list.getJSONObject(i).optString(key)));
		} else
			for (Iterator<String> it = ((JSONObject) holder).keys(); it.hasNext();)
				max = Math.max(max, parseLong(it.next()));
		return String.valueOf(max + 1);
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int parseInt(String s, int fallback) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format(Locale.ROOT, "%02x", x));
		return s.toString();
	}

	private static String hash(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 8; i++)
			s.append(String.format(Locale.ROOT, "%02x", d[i]));
		return s.toString();
	}
}
