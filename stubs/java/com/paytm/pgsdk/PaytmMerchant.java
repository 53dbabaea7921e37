// Stands in for the Paytm PG SDK's PaytmMerchant: the merchant's checksum URLs.
package com.paytm.pgsdk;

public class PaytmMerchant {

	final String checksumGenerationUrl;
	final String checksumVerificationUrl;

	public PaytmMerchant(String checksumGenerationUrl, String checksumVerificationUrl) {
		this.checksumGenerationUrl = checksumGenerationUrl;
		this.checksumVerificationUrl = checksumVerificationUrl;
	}
}
