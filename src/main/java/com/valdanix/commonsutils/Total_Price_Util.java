/*
 * Holds one line of the cart totals as text: its title and its amount.
 */
package com.valdanix.commonsutils;

public class Total_Price_Util {

	String title;
	String price;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
