// Stands in for the Paytm PG SDK's PaytmPGService. There is no payment gateway here, so no
// payment is ever made: every transaction is reported failed (posted on the main thread).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

	private static final String NOT_PAID = "No payment was made: there is no payment gateway.";

	private PaytmOrder order;

	public static PaytmPGService getStagingService() {
		return new PaytmPGService();
	}

	/** certificate: the client certificate, unused here. */
	public void initialize(PaytmOrder order, PaytmMerchant merchant, Object certificate) {
		this.order = order;
	}

	public void startPaymentTransaction(Context context, boolean hideHeader,
			boolean sendAllChecksumResponseParams,
			final PaytmPaymentTransactionCallback callback) {
		final Bundle response = new Bundle();
		if (order != null) {
			response.putString("ORDERID", order.params.get("ORDER_ID"));
		}
		response.putString("STATUS", "TXN_FAILURE");
		response.putString("RESPMSG", NOT_PAID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onTransactionFailure(NOT_PAID, response);
			}
		});
	}
}
