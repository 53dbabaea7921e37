// Stands in for Google Play services' Plus Person: its toString() is the person as JSON,
// {"name":{"givenName":...,"familyName":...}}.
package com.google.android.gms.plus.model.people;

import org.json.JSONException;
import org.json.JSONObject;

public class Person {

	private final String givenName;
	private final String familyName;

	public Person(String givenName, String familyName) {
		this.givenName = givenName;
		this.familyName = familyName;
	}

	@Override
	public String toString() {
		try {
			JSONObject name = new JSONObject().put("givenName", givenName).put("familyName",
					familyName);
			return new JSONObject().put("name", name).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
