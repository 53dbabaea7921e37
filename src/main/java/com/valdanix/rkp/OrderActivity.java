/*
 * Shows the order number from the "orderid" extra and offers two buttons back to MainActivity,
 * each starting it in a cleared task and finishing this screen. The library button also sets the
 * "tab" extra to true. Back presses are ignored, so those buttons are the only way out.
 */
package com.valdanix.rkp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.splunk.mint.Mint;

public class OrderActivity extends Activity {
	private LinearLayout continueshopping_ll,viewlibrary_ll;
	private TextView orderid_txt;
	String orderid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Mint.initAndStartSession(OrderActivity.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.orderactivity);
		
		orderid_txt   = (TextView)findViewById(R.id.orderid_txt);
		continueshopping_ll= (LinearLayout)findViewById(R.id.continueshopping_ll);
		viewlibrary_ll= (LinearLayout)findViewById(R.id.viewlibrary_ll);
		orderid=getIntent().getStringExtra("orderid");
		// The id is wrapped in a coloured font tag for Html.fromHtml; a missing extra shows as
		// "null".
		String id="<font color='"+"#263242"+"'>"+orderid+"</font>";
		orderid_txt.setText(Html.fromHtml("Your order # is : "+id));
		continueshopping_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderActivity.this,MainActivity.class);
				// NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, dropping
				// the checkout screens behind this one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				OrderActivity.this.finish();
			}
		});
		
		viewlibrary_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderActivity.this,MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("tab", true);
				startActivity(i);
				OrderActivity.this.finish();
			}
		});
		
	}
	/**
	 * Left empty on purpose so that back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
