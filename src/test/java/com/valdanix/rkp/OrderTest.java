/*
 * Opens the order confirmation screen with an "orderid" extra. It checks the shown order number,
 * that back is ignored, and where each of the two buttons leads. Each button finishes the screen
 * and starts MainActivity, whose selected tab decides what Host.currentTab builds.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valdanix.library.MyLibraryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the order confirmation shows the order number and leads to My Library or back to the shop. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ServerTest {

	private Activity order;

	@Before
	public void setUp() {
		Host.launch(); // the shop was opened before the order
		order = Host.build(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
				.putExtra("orderid", "100000007"), null);
	}

	@Test
	public void showsTheOrderNumberAndViewLibraryOpensMyLibrary() {
		assertEquals("Your order # is : 100000007", ((TextView) order.findViewById(R.id.orderid_txt)).getText().toString());
		order.onBackPressed(); // the back key does nothing here
		// The screen must still be open after back is pressed.
		assertFalse(order.isFinishing());

		Host.click(order.findViewById(R.id.viewlibrary_ll));
		assertTrue(order.isFinishing());
		MainActivity main = (MainActivity) Host.next(order);
		// The library button selects tab index 3, whose content must be MyLibraryActivity.
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertTrue(Host.currentTab(main) instanceof MyLibraryActivity);
	}

	@Test
	public void continueShoppingOpensHome() {
		Host.click(order.findViewById(R.id.continueshopping_ll));
		assertTrue(order.isFinishing());
		MainActivity main = (MainActivity) Host.next(order);
		// Continue shopping selects index 0, the Home tab.
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(Host.currentTab(main) instanceof HomeActivity);
	}
}
