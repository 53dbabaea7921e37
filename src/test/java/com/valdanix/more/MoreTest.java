/*
 * Robolectric tests drive the More tab of a freshly launched app against the shared test server.
 * Each test opens the tab through Host, clicks views by resource id, and checks the title, the
 * login label, toasts and started intents. Replies arrive asynchronously, so the sign-in and
 * feedback checks wait on toast text or a closing dialog instead of asserting right after a click.
 * The server-down variants stop the server before the request. The log-out test seeds preferences,
 * a cart row and two shelf files before opening the tab, so the badge and the cleanup can be
 * observed.
 */
package com.valdanix.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanix.commonsutils.Products_Details;
import com.valdanix.commonsutils.RKPDatabase;
import com.valdanix.rkp.Host;
import com.valdanix.rkp.MainActivity;
import com.valdanix.rkp.R;
import com.valdanix.rkp.ServerTest;
import com.valdanix.rkp.SplashActivity;
import com.valdanix.webservices.Webservice;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab: sign-in panel (15), log out (18), Help (26), About (27), News (28), feedback (29), e-mail (30), website (31). */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends ServerTest {

	/**
	 * Launches the main activity and selects the tab at index 4, which every test here treats as
	 * More.
	 */
	private static Activity moreTab() {
		return Host.selectTab(Host.launch(), 4);
	}

	/** What a login leaves in the preferences. */
	private static void signedIn() {
		// Writes the two keys the tab checks for a signed-in state. commit() is synchronous, so
		// the values are in place before the next view is read.
		SplashActivity.prefs.edit().putString("email", "reader@example.com").putString("user_id", "1").commit();
	}

	private static String title(Activity more) {
		return ((TextView) more.findViewById(R.id.activity_main_content_title)).getText().toString();
	}

	private static String loginLabel(Activity more) {
		return ((TextView) more.findViewById(R.id.more_login_txt)).getText().toString();
	}

	@Test
	public void signsInOnTheAccountPanel() {
		Activity more = moreTab();
		// While signed out, rl6 opens the account panel, and the panel must be visible before its
		// fields are filled.
		Host.click(more.findViewById(R.id.rl6));
		assertEquals(View.VISIBLE, more.findViewById(R.id.account_ll).getVisibility());
		((EditText) more.findViewById(R.id.email_edt)).setText("reader@example.com");
		((EditText) more.findViewById(R.id.pass_edt)).setText("wrongpass1");
		// google_img submits the typed e-mail and password. The wrong password first must leave
		// the label at Login.
		Host.click(more.findViewById(R.id.google_img));
		Host.waitFor("the refusal", () -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Login", loginLabel(more));

		// The panel is reopened for the second try. The e-mail field keeps its text, so only the
		// password is replaced.
		Host.click(more.findViewById(R.id.rl6));
		((EditText) more.findViewById(R.id.pass_edt)).setText("readbooks1");
		Host.click(more.findViewById(R.id.google_img));
		Host.waitFor("the login", () -> "Login successful".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Logout", loginLabel(more));
		// A successful login returns the content area to the More title, and user_id holds the
		// seeded customer's id.
		assertEquals("More", title(more));
		assertEquals("1", SplashActivity.prefs.getString("user_id", ""));
	}

	@Test
	public void signInWhileTheServerIsDownEndsWithAMessage() {
		Activity more = moreTab();
		Host.click(more.findViewById(R.id.rl6));
		((EditText) more.findViewById(R.id.email_edt)).setText("reader@example.com");
		((EditText) more.findViewById(R.id.pass_edt)).setText("readbooks1");
		// The server is stopped after the form is filled but before submission, so only the login
		// request itself fails.
		server.stop();
		Host.click(more.findViewById(R.id.google_img));
		// The progress dialog closing marks the end of the request. Only then is the toast
		// checked.
		Host.waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals("Login", loginLabel(more));
	}

	@Test
	public void socialSignInWhileTheServerIsDownEndsWithAMessage() {
		Activity more = moreTab();
		// Here the server stops before the panel opens, and both social buttons are tried in turn
		// on the same panel.
		server.stop();
		Host.click(more.findViewById(R.id.rl6));
		socialSignInFails(more, R.id.facebook_img, "rkp.facebook.account");
		socialSignInFails(more, R.id.googleplus_ll, "rkp.google.account");
	}

	private static void socialSignInFails(Activity more, int button, String property) {
		// The dialog seen before the click is kept so the wait cannot end on an older, already
		// closed dialog. It must see a new dialog that has closed.
		final Dialog before = ShadowDialog.getLatestDialog();
		// Sets the property named for this button to a comma-separated account value. The finally
		// block clears it, so the second call and later tests do not inherit it.
		System.setProperty(property, "reader@example.com,Reader,Page");
		try {
			Host.click(more.findViewById(button));
			Host.waitFor("the dialog to close", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.clearProperty(property);
		}
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals("Login", loginLabel(more));
		// A failed social sign-in must not leave an e-mail in the preferences.
		assertEquals("", SplashActivity.prefs.getString("email", ""));
	}

	@Test
	public void logsOut() {
		MainActivity main = Host.launch();
		// Preferences, one cart row with entity id 101 and two shelf files are prepared after
		// launch but before the tab is selected. The tab therefore shows badge 1, and logout has
		// something to clear.
		signedIn();
		Products_Details book = new Products_Details();
		book.setEntity_id("101");
		new RKPDatabase(main).AddToCart(book);
		Webservice.generateNoteOnSD("wishlists", "[]");
		Webservice.generateNoteOnSD("librarybook", "[]");
		// The ReaderShelf directory under external storage is where the final checks look for the
		// two files.
		File shelf = new File(Environment.getExternalStorageDirectory(), "ReaderShelf");
		Activity more = Host.selectTab(main, 4);
		assertEquals("Logout", loginLabel(more));
		assertEquals("1", ((TextView) more.findViewById(R.id.notification_count_txt)).getText().toString());

		Host.click(more.findViewById(R.id.rl6));
		// When signed in, the same row asks for confirmation in an alert dialog instead of opening
		// the panel.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to Logout?", shadowOf(dialog).getMessage().toString());
		Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Login", loginLabel(more));
		// With "x" as the default, an empty result proves the keys were set to empty strings
		// rather than removed.
		assertEquals("", SplashActivity.prefs.getString("email", "x"));
		assertEquals("", SplashActivity.prefs.getString("user_id", "x"));
		// Logout also empties the local cart table, resets the badge to 0 and deletes both shelf
		// files.
		assertEquals(0, new RKPDatabase(more).getAllProduct().size());
		assertEquals("0", ((TextView) more.findViewById(R.id.notification_count_txt)).getText().toString());
		assertFalse(new File(shelf, "wishlists").exists());
		assertFalse(new File(shelf, "librarybook").exists());
	}

	@Test
	public void readsHelp() {
		Activity more = moreTab();
		// rl1 opens Help in place: the title changes and the help text joins the screen. Back
		// restores the More title and removes that text.
		Host.click(more.findViewById(R.id.rl1));
		assertEquals("Help", title(more));
		assertTrue(Host.screenText(more).contains("Sign in under More to use your wishlist and library."));
		Host.click(more.findViewById(R.id.backButton));
		assertEquals("More", title(more));
		assertFalse(Host.screenText(more).contains("Sign in under More"));
	}

	@Test
	public void readsAbout() {
		Activity more = moreTab();
		Host.click(more.findViewById(R.id.rl4));
		final WebView about = (WebView) more.findViewById(R.id.aboutweb_view);
		// The About page is loaded into the WebView asynchronously, so the test waits until the
		// shadow records loaded data.
		Host.waitFor("the About page", () -> shadowOf(about).getLastLoadData() != null);
		assertEquals(View.VISIBLE, more.findViewById(R.id.desc_ll).getVisibility());
		assertTrue(shadowOf(about).getLastLoadData().data.contains("We are a small bookstore"));
	}

	@Test
	public void readsNewsAndEvents() {
		Activity more = moreTab();
		Host.click(more.findViewById(R.id.rl3));
		final ListView list = (ListView) more.findViewById(R.id.allwishlist_listview);
		// The adapter must hold exactly three news items. populateItems then creates the row
		// views, so their text reaches screenText and getChildAt(1) exists.
		Host.waitFor("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		shadowOf(list).populateItems();
		String screen = Host.screenText(more);
		// An item's title and its date appear on consecutive lines of the screen text.
		assertTrue(screen, screen.contains("Evening readings return\n2016-04-02"));
		assertTrue(screen, screen.contains("Summer opening hours"));

		// Row 1 is the second item. Its detail shows the title and loads the article through
		// loadDataWithBaseURL.
		Host.click(list.getChildAt(1).findViewById(R.id.news_row_ll));
		assertEquals("New e-books every week", ((TextView) more.findViewById(R.id.newsdetail_title)).getText().toString());
		WebView article = (WebView) more.findViewById(R.id.news_web_view);
		assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("can now be read in the app"));

		Host.click(more.findViewById(R.id.backButton));
		// Back closes the detail layout and shows the list again instead of leaving the tab.
		assertEquals(View.GONE, more.findViewById(R.id.news_details_ll).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void sendsFeedback() throws Exception {
		Activity more = moreTab();
		LinearLayout box = (LinearLayout) more.findViewById(R.id.feed_ll);
		// The child count of feed_ll is taken before the form opens. Tapping the description field
		// adds one view, and back at the end must remove it again.
		int views = box.getChildCount();
		Host.click(more.findViewById(R.id.rl5));
		Host.tap(more.findViewById(R.id.description_edt));
		assertEquals(views + 1, box.getChildCount());
		((EditText) more.findViewById(R.id.description_edt)).setText("More poetry, please.");
		Host.click(more.findViewById(R.id.sendfeedback_ll));
		// Sending while signed out is refused with a toast, before any server check.
		assertEquals("Please Login in this app.", ShadowToast.getTextOfLatestToast());

		signedIn();
		((EditText) more.findViewById(R.id.description_edt)).setText(" ");
		Host.click(more.findViewById(R.id.sendfeedback_ll));
		assertEquals("Please fill in your feedback to send.", ShadowToast.getTextOfLatestToast());
		((EditText) more.findViewById(R.id.description_edt)).setText("More poetry, please.");
		Host.click(more.findViewById(R.id.sendfeedback_ll));
		Host.waitFor("the answer", () -> "Feedback successfully send".equals(ShadowToast.getTextOfLatestToast()));
		// The server appends each feedback to the state's feedback array. The last entry must
		// carry the signed-in e-mail and the text sent.
		synchronized (server.state()) {
			JSONArray feedback = server.state().getJSONArray("feedback");
			JSONObject last = feedback.getJSONObject(feedback.length() - 1);
			assertEquals("reader@example.com", last.getString("email"));
			assertEquals("More poetry, please.", last.getString("description"));
		}
		// The form is opened again and left with back, to check that the added view is gone.
		Host.click(more.findViewById(R.id.rl5));
		Host.click(more.findViewById(R.id.backButton));
		assertEquals(views, box.getChildCount());
	}

	@Test
	public void emailsTheStore() {
		Activity more = moreTab();
		Host.click(more.findViewById(R.id.email_txt));
		// The e-mail row starts a chooser whose wrapped intent is a send with the store address as
		// its only recipient.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void opensTheStoreWebsite() {
		Activity more = moreTab();
		Host.click(more.findViewById(R.id.webview_txt));
		// The website row starts a view intent for the store's site.
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example", web.getDataString());
	}
}
