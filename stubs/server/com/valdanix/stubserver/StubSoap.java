// Stand-in for the SOAP side (Magento API v2, urn:Magento, RPC/encoded) of the bookstore's Magento server:
// API sessions, shopping cart quotes, the customer's saved addresses, totals and orders, kept in StubServer's state.
package com.valdanix.stubserver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Answers Magento-style SOAP calls. It parses the envelope, runs the first child of Body as one
 * operation against StubServer's shared JSON state while holding that state's lock, and wraps the
 * result in a response envelope with status 200, or a fault with status 500. Every operation
 * except login needs a session id that login stored. Checkout builds on a quote: lines, customer,
 * addresses, shipping and payment methods, totals, and then an order.
 */
class StubSoap {

	private final StubServer server;
	private final JSONObject state;

	StubSoap(StubServer server) {
		this.server = server;
		this.state = server.state();
	}

	/** A SOAP fault: faultcode and faultstring. */
	static class Fault extends Exception {
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Answers one request envelope: {HTTP status, response envelope}. */
	String[] call(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = f.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
			Element body = (Element) builder.parse(new InputSource(new StringReader(xml)))
					.getElementsByTagNameNS("*", "Body").item(0);
			List<Element> ops = body == null ? new ArrayList<Element>() : children(body);
			if (ops.isEmpty())
				throw new Fault("SOAP-ENV:Client", "Bad Request");
			String answer;
			synchronized (state) {
				answer = operation(ops.get(0));
			}
			return new String[] { "200", ENVELOPE + answer + END };
		} catch (Fault e) {
			return new String[] { "500", fault(e.code, e.getMessage()) };
		} catch (Exception e) {
			return new String[] { "500", fault("SOAP-ENV:Client", String.valueOf(e.getMessage())) };
		}
	}

	private String operation(Element op) throws Exception {
		String name = op.getLocalName();
		JSONObject sessions = state.getJSONObject("sessions");
		if (name.equals("login")) {
			// Login accepts any username and never reads the API key, unlike Magento, which
			// answers a fault for wrong credentials. A session id made here stays valid as long as
			// the state holds it.
			String session = server.hex(16);
			sessions.put(session, text(op, "username"));
			return response(name, "<loginReturn xsi:type=\"xsd:string\">" + session + "</loginReturn>");
		}
		if (!sessions.has(text(op, "sessionId")))
			throw new Fault("5", "Session expired. Try to relogin.");
		switch (name) {
		case "shoppingCartCreate": {
			String id = server.nextId("quotes", null);
			state.getJSONObject("quotes").put(id, newQuote(id, text(op, "storeId")));
			return response(name, "<quoteId xsi:type=\"xsd:int\">" + id + "</quoteId>");
		}
		case "shoppingCartProductAdd":
		case "shoppingCartProductUpdate":
		case "shoppingCartProductRemove":
			changeLines(name, quote(op), op);
			return done(name);
		case "customerAddressList":
			return response(name, addresses(customer(text(op, "customerId")).getJSONArray("addresses")));
		case "shoppingCartCustomerSet":
			setCustomer(quote(op), child(op, "customer"));
			return done(name);
		case "shoppingCartCustomerAddresses":
			setAddresses(quote(op), child(op, "customer"));
			return done(name);
		case "shoppingCartShippingMethod": {
			String method = method(op);
			if (!has(state.getJSONObject("settings").getJSONArray("shipping_methods"), method))
				throw new Fault("1062", "Shipping method is not available.");
			quote(op).put("shipping_method", method);
			return done(name);
		}
		case "shoppingCartPaymentMethod": {
			String method = method(op);
			if (!has(state.getJSONObject("settings").getJSONArray("payment_methods"), method))
				throw new Fault("1071", "Payment method is not available.");
			quote(op).put("payment_method", method);
			return done(name);
		}
		case "shoppingCartTotals":
			return response(name, totals(quote(op)));
		case "shoppingCartOrder":
			return response(name, "<result xsi:type=\"xsd:string\">" + order(quote(op)) + "</result>");
		case "salesOrderCancel": {
			JSONObject order = server.find("orders", "increment_id", text(op, "orderIncrementId"));
			if (order == null)
				throw new Fault("100", "Requested order not exists.");
			String status = order.getString("status");
			if (status.equals("paid") || status.equals("canceled"))
				throw new Fault("103", "Order status not changed.");
			order.put("status", "canceled");
			return done(name);
		}
		}
		throw new Fault("SOAP-ENV:Client", "Function (\"" + name + "\") is not a valid method for this service");
	}

	// ---------------------------------------------------------------- quotes and orders

	private JSONObject newQuote(String id, String storeId) throws JSONException {
		return new JSONObject().put("quote_id", id).put("store_id", storeId.isEmpty() ? "1" : storeId)
				.put("items", new JSONArray());
	}

	/** The request's quote; an unknown id gets a new empty quote under that id. */
	private JSONObject quote(Element op) throws JSONException {
		String id = text(op, "quoteId");
		JSONObject quotes = state.getJSONObject("quotes");
		// A quote id that is not known gets a new empty quote here, unlike Magento, which answers
		// a fault when the quote does not exist.
		if (!quotes.has(id))
			quotes.put(id, newQuote(id, "1"));
		return quotes.getJSONObject(id);
	}

	private JSONObject customer(String id) throws Exception {
		JSONObject c = server.find("customers", "customer_id", id);
		if (c == null)
			throw new Fault("102", "Customer not exists.");
		return c;
	}

	/** Add, update or remove the lines given in products (each item: product_id or sku, qty). */
	private void changeLines(String name, JSONObject quote, Element op) throws Exception {
		Element products = child(op, "products");
		List<Element> items = new ArrayList<Element>();
		if (products != null && (child(products, "product_id") != null || child(products, "sku") != null))
			items.add(products);
		else if (products != null)
			items.addAll(children(products));
		if (items.isEmpty())
			throw new Fault("1021", "Product's data is not valid.");
		JSONArray lines = quote.getJSONArray("items");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Element item : items) { // check every item before changing anything
			String id = text(item, "product_id");
			JSONObject p = id.isEmpty() ? server.find("products", "sku", text(item, "sku")) : server.find("products", "entity_id", id);
			if (p == null)
				throw new Fault("1021", "Product " + (id.isEmpty() ? text(item, "sku") : id) + " does not exist.");
			boolean inCart = StubServer.find(lines, "product_id", p.getString("entity_id")) != null;
			if (name.endsWith("Add") && !p.getString("is_in_stock").equals("1"))
				throw new Fault("1022", p.getString("name") + " is out of stock.");
			if (!name.endsWith("Add") && !inCart)
				throw new Fault("1022", p.getString("name") + " is not in the cart.");
			if (!name.endsWith("Remove") && StubServer.parseInt(text(item, "qty"), 1) < 1)
				throw new Fault("1022", "The quantity must be at least 1.");
			found.add(p);
		}
		for (int i = 0; i < items.size(); i++) {
			String id = found.get(i).getString("entity_id");
			int qty = StubServer.parseInt(text(items.get(i), "qty"), 1);
			JSONObject line = StubServer.find(lines, "product_id", id);
			if (name.endsWith("Remove"))
				removeLine(lines, id);
			else if (line == null)
				lines.put(new JSONObject().put("product_id", id).put("sku", found.get(i).getString("sku")).put("qty", qty));
			else
				line.put("qty", name.endsWith("Add") ? line.getInt("qty") + qty : qty);
		}
	}

	private static void removeLine(JSONArray lines, String productId) throws JSONException {
		for (int i = lines.length() - 1; i >= 0; i--)
			if (lines.getJSONObject(i).getString("product_id").equals(productId))
				lines.remove(i);
	}

	private void setCustomer(JSONObject quote, Element c) throws Exception {
		if (c == null)
			throw new Fault("1041", "Customer is not set.");
		String mode = text(c, "mode");
		JSONObject set = new JSONObject().put("mode", mode);
		if (mode.equals("customer")) {
			JSONObject known = customer(text(c, "customer_id"));
			for (String key : new String[] { "customer_id", "email", "firstname", "lastname" })
				set.put(key, known.getString(key));
		} else if (mode.equals("guest") || mode.equals("register")) {
			if (!text(c, "email").contains("@"))
				throw new Fault("1043", "Customer data is not valid.");
			for (String key : new String[] { "email", "firstname", "lastname" })
				set.put(key, text(c, key));
			set.put("customer_id", "");
		} else
			throw new Fault("1042", "Customer mode is unknown.");
		quote.put("customer", set);
	}

	private void setAddresses(JSONObject quote, Element customer) throws Exception {
		List<Element> entries = new ArrayList<Element>();
		if (customer != null && child(customer, "mode") != null)
			entries.add(customer);
		else if (customer != null)
			entries.addAll(children(customer));
		if (entries.isEmpty())
			throw new Fault("1052", "Customer address data is empty.");
		for (Element e : entries) {
			String mode = text(e, "mode");
			if (!mode.equals("billing") && !mode.equals("shipping"))
				throw new Fault("1053", "Customer address mode is unknown.");
			for (String key : new String[] { "firstname", "street", "city", "country_id" })
				if (text(e, key).isEmpty())
					throw new Fault("1054", "Customer address is not valid: " + key + " is empty.");
		}
		for (Element e : entries) {
			JSONObject address = new JSONObject();
			for (Element field : children(e))
				if (children(field).isEmpty())
					address.put(field.getLocalName(), field.getTextContent().trim());
			quote.put(text(e, "mode") + "_address", address);
		}
	}

	/** {subtotal, shipping, grand total, has printed books (1/0)} of the quote's lines. */
	private double[] sums(JSONObject quote) throws JSONException {
		double subtotal = 0;
		boolean printed = false;
		JSONArray lines = quote.getJSONArray("items");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject p = server.find("products", "entity_id", line.getString("product_id"));
			subtotal += Double.parseDouble(p.getString("final_price")) * line.getInt("qty");
			printed |= p.getString("type_id").equals("simple");
		}
		// Shipping is one flat fee from settings, charged when any line's product has type_id
		// simple, whatever shipping method was chosen. Magento takes the amount from the rate of
		// the chosen carrier.
		double shipping = printed ? Double.parseDouble(state.getJSONObject("settings").getString("flat_shipping")) : 0;
		return new double[] { subtotal, shipping, subtotal + shipping, printed ? 1 : 0 };
	}

	/**
	 * Only subtotal, shipping and grand total rows are returned, with no tax or discount rows,
	 * unlike Magento, whose totals come from its configured total collectors.
	 */
	private String totals(JSONObject quote) throws JSONException {
		double[] s = sums(quote);
		List<String> rows = new ArrayList<String>();
		rows.add(total("Subtotal", s[0]));
		if (s[3] == 1)
			rows.add(total("Shipping &amp; Handling", s[1]));
		rows.add(total("Grand Total", s[2]));
		return array("shoppingCartTotalsEntity", "shoppingCartTotalsEntityArray", rows);
	}

	private static String total(String title, double amount) {
		return "<title xsi:type=\"xsd:string\">" + title + "</title><amount xsi:type=\"xsd:double\">" + money(amount) + "</amount>";
	}

	static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	/** Places the quote's order and empties the quote; returns the new increment id. */
	private String order(JSONObject quote) throws Exception {
		JSONArray lines = quote.getJSONArray("items");
		double[] s = sums(quote);
		String missing = lines.length() == 0 ? "the cart is empty"
				: !quote.has("customer") ? "no customer is set"
				: !quote.has("billing_address") ? "no billing address is set"
				: s[3] == 1 && !quote.has("shipping_address") ? "no shipping address is set"
				: !quote.has("payment_method") ? "no payment method is set" : null;
		if (missing != null)
			throw new Fault("1075", "Can not create an order: " + missing + ".");
		JSONArray orders = state.getJSONArray("orders");
		long itemId = 0, increment = 100000000;
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			increment = Math.max(increment, StubServer.parseLong(o.getString("increment_id")));
			JSONArray items = o.getJSONArray("items");
			for (int j = 0; j < items.length(); j++)
				itemId = Math.max(itemId, StubServer.parseLong(items.getJSONObject(j).getString("order_item_id")));
		}
		JSONArray items = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject p = server.find("products", "entity_id", line.getString("product_id"));
			items.put(new JSONObject().put("order_item_id", String.valueOf(++itemId)).put("product_id", p.getString("entity_id"))
					.put("sku", p.getString("sku")).put("name", p.getString("name")).put("price", p.getString("final_price"))
					.put("qty", line.getInt("qty")));
		}
		String method = quote.getString("payment_method");
		String incrementId = String.valueOf(increment + 1);
		JSONObject order = new JSONObject().put("order_id", server.nextId("orders", "order_id")).put("increment_id", incrementId)
				.put("customer_id", quote.getJSONObject("customer").getString("customer_id"))
				.put("status", method.equals("cashondelivery") ? "pending" : "pending_payment").put("payment_method", method)
				.put("grand_total", money(s[2])).put("items", items)
				.put("billing_address", quote.getJSONObject("billing_address"));
		if (quote.has("shipping_address"))
			order.put("shipping_address", quote.getJSONObject("shipping_address"));
		orders.put(order);
		quote.put("items", new JSONArray());
		quote.remove("payment_method");
		return incrementId;
	}

	private static String addresses(JSONArray list) throws JSONException {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			StringBuilder row = new StringBuilder("<customer_address_id xsi:type=\"xsd:int\">")
					.append(esc(a.getString("customer_address_id"))).append("</customer_address_id>");
			for (String key : new String[] { "firstname", "lastname", "street", "city", "country_id", "postcode", "telephone" })
				row.append("<").append(key).append(" xsi:type=\"xsd:string\">").append(esc(a.optString(key)))
						.append("</").append(key).append(">");
			for (String key : new String[] { "is_default_billing", "is_default_shipping" })
				row.append("<").append(key).append(" xsi:type=\"xsd:boolean\">").append(a.optBoolean(key))
						.append("</").append(key).append(">");
			rows.add(row.toString());
		}
		return array("customerAddressEntityItem", "customerAddressEntityArray", rows);
	}

	// ---------------------------------------------------------------- XML

	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:Magento\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
			+ " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>";
	private static final String END = "</SOAP-ENV:Body></SOAP-ENV:Envelope>\n";

	private static String response(String op, String part) {
		return "<ns1:" + op + "Response>" + part + "</ns1:" + op + "Response>";
	}

	private static String done(String op) {
		return response(op, "<result xsi:type=\"xsd:boolean\">true</result>");
	}

	private static String array(String itemType, String arrayType, List<String> rows) {
		StringBuilder s = new StringBuilder("<result SOAP-ENC:arrayType=\"ns1:" + itemType + "[" + rows.size()
				+ "]\" xsi:type=\"ns1:" + arrayType + "\">");
		for (String row : rows)
			s.append("<item xsi:type=\"ns1:").append(itemType).append("\">").append(row).append("</item>");
		return s.append("</result>").toString();
	}

	private static String fault(String code, String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<SOAP-ENV:Fault><faultcode>" + esc(code) + "</faultcode><faultstring>" + esc(message)
				+ "</faultstring></SOAP-ENV:Fault>" + END;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) n);
		return list;
	}

	private static Element child(Element parent, String localName) {
		for (Element e : children(parent))
			if (localName.equals(e.getLocalName()))
				return e;
		return null;
	}

	/** Text of the named child element, trimmed; "" when absent. */
	private static String text(Element parent, String localName) {
		Element e = child(parent, localName);
		return e == null ? "" : e.getTextContent().trim();
	}

	/** The method code: a plain string, or a nested {method: code}. */
	private static String method(Element op) {
		Element m = child(op, "method");
		if (m == null)
			return "";
		return child(m, "method") != null ? text(m, "method") : m.getTextContent().trim();
	}

	private static boolean has(JSONArray list, String value) throws JSONException {
		return StubServer.indexOf(list, value) >= 0;
	}
}
