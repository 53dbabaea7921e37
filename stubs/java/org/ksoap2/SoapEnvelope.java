// Stands in for ksoap2-android's SoapEnvelope: only the SOAP 1.1 version constant the app uses.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
}
