/*
 * Groups products under a category name: a title plus a list of Products_Details.
 */
package com.valdanix.commonsutils;

import java.util.ArrayList;

public class Home_Products_by_Category {

	String name;
	/**
	 * Starts empty, so getArrayList returns null only if setArrayList was given null.
	 */
	ArrayList<Products_Details> arrayList = new ArrayList<Products_Details>();
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Products_Details> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<Products_Details> arrayList) {
		this.arrayList = arrayList;
	}
}
