// Stands in for ksoap2-android's SoapPrimitive: a simple answer value of a type not mapped to a Java type.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String text;

	SoapPrimitive(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
