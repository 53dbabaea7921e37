/*
 * Immutable pair of a country's display name and id, both set only in the constructor.
 */
package com.valdanix.commonsutils;

public class CountryID {

	private String countryname;
	private String countryid;

	public CountryID(String countryname, String countryid) {
		this.countryname = countryname;
		this.countryid = countryid;
	}

	public String getCounteryname() {
		return countryname;
	}

	public String getCountryid() {
		return countryid;
	}
}
