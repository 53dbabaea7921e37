package com.valdanix.commonsutils;

public class Constants {

	public static String SESSIONID = "";
	public static String SHOPPINGID = "";

	// Paytm order parameters: placeholders, to be replaced by the merchant's own values.
	public static final String PAYTM_MERCHANT_ID = "YOUR_MERCHANT_ID";
	public static final String PAYTM_CUSTOMER_ID = "YOUR_CUSTOMER_ID";
	public static final String PAYTM_CHANNEL_ID = "WAP";
	public static final String INDUSTRY_TYPE_ID = "Retail";
	public static final String WEBSITE = "YOUR_WEBSITE";
	public static final String THEME = "merchant";
}
