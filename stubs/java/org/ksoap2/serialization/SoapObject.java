// Stands in for ksoap2-android's SoapObject: a named SOAP element holding its properties (name, value) in order;
// the same name may repeat.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** The first property of that name, or null when there is none. */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getName() {
		return name;
	}
}
