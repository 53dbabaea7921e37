/*
 * Drives the checkout's login screen against the stub server: e-mail sign-in and its field checks,
 * Facebook and Google sign-in, and the forgotten-password screen. loginScreen launches the app
 * first, then builds LoginActivity on its own. Tests read or change the server's data only while
 * holding the lock on server.state(). A successful login shows up as the screen finishing and
 * starting ShowAllAddressActivity.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valdanix.commonsutils.AddressDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15 (sign in on the checkout's login screen: e-mail, Facebook, Google+) and job 17 (forgotten password). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

	@After
	public void tearDown() {
		// The social sign-in buttons take their account from these properties, so clearing them
		// keeps one test's account from signing in during the next.
		System.clearProperty("rkp.facebook.account");
		System.clearProperty("rkp.google.account");
	}

	/** The login screen as the cart's checkout starts it for a shopper who has not signed in. */
	private LoginActivity loginScreen() {
		// Launching first waits until SplashActivity.prefs holds the OAuth token, which the login
		// requests need.
		MainActivity main = Host.launch();
		// The screen is not a tab here, so it is built with no parent.
		return Host.build(new Intent(main, LoginActivity.class).putExtra("isDownloadable", false), null);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits until the login screen closes and returns the address list it then opened. */
	private static ArrayList<AddressDetail> addressesAfterLogin(final Activity login) {
		// A refused login keeps the screen open, so reaching this after a failure times out after
		// Host.waitFor's 30 seconds.
		Host.waitFor("the login to finish", () -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		// The next started activity must be the address list, and its "alladdress" extra carries
		// the addresses the login returned.
		assertEquals(ShowAllAddressActivity.class.getName(), next.getComponent().getClassName());
		return next.getParcelableArrayListExtra("alladdress");
	}

	/**
	 * Searches the server's customers in order for an exact e-mail match, under the state lock;
	 * returns null when none has it.
	 */
	private JSONObject customer(String email) throws Exception {
		synchronized (server.state()) {
			JSONArray customers = server.state().getJSONArray("customers");
			for (int i = 0; i < customers.length(); i++) {
				if (customers.getJSONObject(i).getString("email").equals(email)) {
					return customers.getJSONObject(i);
				}
			}
			return null;
		}
	}

	/** Makes the server refuse every signed call, as it forgets the tokens it issued; returns them to put back. */
	private JSONObject forgetTokens() throws Exception {
		synchronized (server.state()) {
			JSONObject tokens = server.state().getJSONObject("tokens");
			// Swapping in an empty map makes every token the app holds unknown. The caller must
			// put the returned map back before later calls can pass.
			server.state().put("tokens", new JSONObject());
			return tokens;
		}
	}

	/** The password goes in the request's body: one with a space, '/', '?' and '#' signs in too. */
	@Test
	public void signsInWithEmailAndPassword() throws Exception {
		// Changes this customer's password on the server before launching. The typed value must
		// arrive unchanged for the second attempt to succeed.
		customer("reader@example.com").put("password", "read books/1?#");
		LoginActivity login = loginScreen();
		type(login, R.id.email_edt, "reader@example.com");
		type(login, R.id.pass_edt, "wrongpass1");
		// Clicking R.id.google_img submits the typed e-mail and password, as the refusal toast
		// below shows.
		Host.click(login.findViewById(R.id.google_img));
		Host.waitFor("the refusal", () -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login stores no e-mail and starts nothing.
		assertEquals("", SplashActivity.prefs.getString("email", ""));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.pass_edt, "read books/1?#");
		Host.click(login.findViewById(R.id.google_img));
		ArrayList<AddressDetail> addresses = addressesAfterLogin(login);
		assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
		assertEquals("reader@example.com", SplashActivity.prefs.getString("email", ""));
		// The stored user_id must match this customer's id, which is 1.
		assertEquals("1", SplashActivity.prefs.getString("user_id", ""));
		assertEquals(3, addresses.size());
	}

	@Test
	public void asksForAValidEmailAndAPassword() {
		LoginActivity login = loginScreen();
		type(login, R.id.email_edt, "reader.example.com");
		type(login, R.id.pass_edt, "readbooks1");
		Host.click(login.findViewById(R.id.google_img));
		assertEquals("Please Enter your Email Address.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.email_edt, "reader@example.com");
		type(login, R.id.pass_edt, "");
		Host.click(login.findViewById(R.id.google_img));
		assertEquals("Please Enter your Password.", ShadowToast.getTextOfLatestToast());
		assertEquals("", SplashActivity.prefs.getString("email", ""));
	}

	@Test
	public void signsInWithFacebook() throws Exception {
		signsInWith(R.id.facebook_img, "rkp.facebook.account", "fay@example.com", "Fenwick");
	}

	@Test
	public void signsInWithGoogle() throws Exception {
		signsInWith(R.id.googleplus_ll, "rkp.google.account", "gil@example.com", "Garner");
	}

	/**
	 * With no account the button logs nothing in; with the stand-in's account set, a failed call to the server says so
	 * and keeps the screen, and then the server holds that customer.
	 */
	private void signsInWith(int button, String account, String email, String lastName) throws Exception {
		LoginActivity login = loginScreen();
		Host.click(login.findViewById(button));
		// Idles once more so that work posted during the click's own idle also runs before
		// checking that nothing started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no account, no login", shadowOf(login).getNextStartedActivity());
		assertEquals("", SplashActivity.prefs.getString("email", ""));

		// The property holds the e-mail, first name and last name, separated by commas.
		System.setProperty(account, email + ",First," + lastName);
		// With the tokens gone, the server refuses the sign-in call, so the error path is checked
		// before the success path.
		JSONObject tokens = forgetTokens();
		Host.click(login.findViewById(button));
		Host.waitFor("the failure", () -> "No valid answer from the server. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the loading dialog shown during the call, and it must be dismissed
		// once the call fails.
		assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
		assertNull("a failed login opens nothing", shadowOf(login).getNextStartedActivity());
		assertEquals("", SplashActivity.prefs.getString("email", ""));
		synchronized (server.state()) {
			// Restoring the saved tokens lets the button's third click succeed.
			server.state().put("tokens", tokens);
		}
		Host.click(login.findViewById(button));
		addressesAfterLogin(login);
		assertEquals(email, SplashActivity.prefs.getString("email", ""));
		JSONObject customer = customer(email);
		// The server's record for this account must carry the last name from the property, and its
		// id must be the one the app stored.
		assertEquals(lastName, customer.getString("lastname"));
		assertEquals(customer.getString("customer_id"), SplashActivity.prefs.getString("user_id", ""));
	}

	@Test
	public void resetsAForgottenPassword() {
		LoginActivity login = loginScreen();
		Host.click(login.findViewById(R.id.forget_pass_txt));
		// The forgotten-password link starts its own screen, which Host.next builds with no
		// parent.
		Activity forget = Host.next(login);
		type(forget, R.id.forgetpass_edit, "reader.example.com");
		Host.click(forget.findViewById(R.id.forgetpass_ll));
		// A malformed address is refused on the device: the toast already exists when the click's
		// idle ends, so no wait is needed.
		assertEquals("InValid Email Address.", ShadowToast.getTextOfLatestToast());

		type(forget, R.id.forgetpass_edit, "nobody@example.com");
		Host.click(forget.findViewById(R.id.forgetpass_ll));
		// A well-formed but unknown address goes to the server, so the test waits for the refusal.
		Host.waitFor("the refusal", () -> "Unregister Email ID".equals(ShadowToast.getTextOfLatestToast()));

		type(forget, R.id.forgetpass_edit, "reader@example.com");
		Host.click(forget.findViewById(R.id.forgetpass_ll));
		// String.valueOf turns a missing toast into "null" while the request runs, so the
		// comparison never calls equals on null.
		Host.waitFor("the server's message", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.equals("Instructions to reset your password have been sent to reader@example.com."));
	}
}
