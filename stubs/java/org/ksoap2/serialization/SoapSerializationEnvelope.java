// Stands in for ksoap2-android's SoapSerializationEnvelope: writes an RPC-style SOAP 1.1 request and reads the
// answer (xsd:string -> String, xsd:int -> Integer, xsd:boolean -> Boolean, element with children -> SoapObject,
// anything else -> SoapPrimitive; a Fault -> SoapFault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSD = "http://www.w3.org/2001/XMLSchema";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private SoapObject request;
	private Object answer;

	/**
	 * The version is ignored: requests are written and answers read with SOAP 1.1 namespaces only,
	 * while ksoap2 chooses the envelope namespaces by version.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	/** The single part of the answer's body element; throws the Fault the server sent. */
	public Object getResponse() throws SoapFault {
		if (answer instanceof SoapFault)
			throw (SoapFault) answer;
		// An answer of two or more parts gives only its first part here; ksoap2 returns them all,
		// in a Vector.
		if (answer instanceof SoapObject && ((SoapObject) answer).getPropertyCount() > 0)
			return ((SoapObject) answer).getProperty(0);
		return null;
	}

	/** The request document, UTF-8. */
	public byte[] toBytes() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(ENV).append("\"><v:Body>");
		sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		write(sb, request);
		sb.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void write(StringBuilder sb, SoapObject o) {
		for (int i = 0; i < o.getPropertyCount(); i++) {
			String name = o.names.get(i);
			Object v = o.getProperty(i);
			sb.append('<').append(name);
			if (v == null) {
				sb.append(" i:nil=\"true\" />");
				continue;
			}
			if (v instanceof SoapObject) {
				sb.append('>');
				write(sb, (SoapObject) v);
			} else {
				String type = v instanceof Integer ? "int" : v instanceof Boolean ? "boolean" : "string";
				sb.append(" i:type=\"d:").append(type).append("\">").append(escape(v.toString()));
			}
			sb.append("</").append(name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads the answer document: the first element inside the Body. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		while (!(p.getEventType() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace())
				&& "Body".equals(p.getName()))) {
			if (p.next() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("No SOAP Body in the answer");
		}
		answer = null;
		if (p.nextTag() != XmlPullParser.START_TAG)
			return;
		boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
		answer = read(p);
		if (fault) {
			SoapObject f = answer instanceof SoapObject ? (SoapObject) answer : new SoapObject(ENV, "Fault");
			answer = new SoapFault(text(f.getProperty("faultcode")), text(f.getProperty("faultstring")));
		}
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	/** Reads the element the parser is on, up to its end tag. */
	private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		String type = p.getAttributeValue(XSI, "type");
		String xsdType = null;
		if (type != null && type.indexOf(':') > 0
				&& XSD.equals(p.getNamespace(type.substring(0, type.indexOf(':')))))
			xsdType = type.substring(type.indexOf(':') + 1);
		SoapObject o = null;
		StringBuilder text = new StringBuilder();
		String namespace = p.getNamespace(), name = p.getName();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				if (o == null)
					o = new SoapObject(namespace, name);
				String child = p.getName();
				o.addProperty(child, read(p));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		if (o != null)
			return o;
		String s = text.toString();
		if ("string".equals(xsdType))
			return s;
		if ("int".equals(xsdType))
			return Integer.valueOf(s.trim());
		if ("boolean".equals(xsdType))
			return Boolean.valueOf(s.trim().equals("true") || s.trim().equals("1"));
		return new SoapPrimitive(s);
	}
}
