package com.valdanix.rkp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.valdanix.authors.AuthorsActivity;
import com.valdanix.categories.CategoryActivity;
import com.valdanix.library.MyLibraryActivity;
import com.valdanix.more.MoreActivity;

/**
 * Tab host: Home (0), Categories (1), Authors, My Library and More. The tabs cast their parent to
 * TabActivity. The boolean extra "tab" (OrderActivity's "View library") opens My Library.
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tabs read SplashActivity.prefs; it is unset when the process starts here.
		if (SplashActivity.prefs == null) {
			SplashActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		TabHost tabHost = getTabHost();
		addTab(tabHost, "Home", new Intent(this, HomeActivity.class));
		// Home hands a category over through static fields that CategoryActivity reads only when it
		// is created, so this tab's activity is started afresh each time it is selected.
		addTab(tabHost, "Categories", new Intent(this, CategoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(tabHost, "Authors", new Intent(this, AuthorsActivity.class));
		addTab(tabHost, "My Library", new Intent(this, MyLibraryActivity.class));
		addTab(tabHost, "More", new Intent(this, MoreActivity.class));
		if (getIntent().getBooleanExtra("tab", false)) {
			tabHost.setCurrentTab(3);
		}
	}

	private void addTab(TabHost tabHost, String label, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
	}
}
