// Stands in for the Facebook Android SDK's GraphResponse (the app only receives it).
package com.facebook;

public class GraphResponse {

	GraphResponse() {
	}
}
