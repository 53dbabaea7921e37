/*
 * Tests the sign-up screen. It is reached by opening the More tab's account panel and tapping its
 * sign-up link. fill always types the same names, takes the e-mail and both passwords as
 * arguments, and taps register. answer waits for the first alert dialog that is not the progress
 * dialog, reads its message and confirms it. The cases are: a new account that then signs in on
 * the More tab, a known e-mail, a server refusing the app's token, and field checks that stop the
 * request.
 */
package com.valdanix.rkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: register an account (reached from the More tab's account panel). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ServerTest {

	private Activity more;

	@Before
	public void setUp() {
		// Index 4 is the More tab. The activity is kept so its account panel and login fields can
		// be used again after registering.
		more = Host.selectTab(Host.launch(), 4);
	}

	private Activity registerScreen() {
		// rl6 opens the account panel, whose sign-up link starts the register screen.
		Host.click(more.findViewById(R.id.rl6));
		Host.click(more.findViewById(R.id.signup_txt));
		return Host.next(more);
	}

	private static String error(Activity register, int id) {
		// String.valueOf turns a missing error into "null", so an unset error fails the comparison
		// instead of throwing.
		return String.valueOf(((EditText) register.findViewById(id)).getError());
	}

	private static void fill(Activity register, String email, String password, String confirm) {
		((EditText) register.findViewById(R.id.fname_edt)).setText("Rita");
		((EditText) register.findViewById(R.id.lname_edt)).setText("Reyes");
		((EditText) register.findViewById(R.id.emailaddress_edt)).setText(email);
		((EditText) register.findViewById(R.id.password_edt)).setText(password);
		((EditText) register.findViewById(R.id.confirm_edt)).setText(confirm);
		// Host.click idles the main looper, so errors from the field checks are set before fill
		// returns.
		Host.click(register.findViewById(R.id.register_ll));
	}

	/** The message of the dialog the sign-up answer opens; the dialog is then confirmed. */
	private static String answer() {
		// A ProgressDialog is also an AlertDialog and is shown while the request runs. The wait
		// skips it until the answer's dialog becomes the latest.
		Host.waitFor("the sign-up answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		// Clicking the positive button idles the looper, so whatever confirming triggers has run
		// by the time answer returns.
		Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		return message;
	}

	@Test
	public void registersAnAccountThatCanSignIn() {
		Activity register = registerScreen();
		fill(register, "rita@example.com", "rita12345", "rita12345");
		assertEquals("Thank you for registering. You can now sign in.", answer());
		assertTrue(register.isFinishing());
		// A successful sign-up reports result code 300 to the screen that started it.
		assertEquals(300, shadowOf(register).getResultCode());

		((EditText) more.findViewById(R.id.email_edt)).setText("rita@example.com");
		((EditText) more.findViewById(R.id.pass_edt)).setText("rita12345");
		// The More tab's own fields then sign in with the new account, and its login label must
		// turn to Logout.
		Host.click(more.findViewById(R.id.google_img));
		Host.waitFor("the login", () -> "Login successful".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Logout", ((TextView) more.findViewById(R.id.more_login_txt)).getText().toString());
		assertEquals("rita@example.com", SplashActivity.prefs.getString("email", ""));
	}

	@Test
	public void refusesAKnownEmail() {
		Activity register = registerScreen();
		fill(register, "reader@example.com", "another12", "another12");
		assertEquals("There is already an account with this e-mail address.", answer());
		// A refused e-mail keeps the screen open.
		assertFalse(register.isFinishing());
	}

	/** A failed call (the server has forgotten the app's token) is told in the answer's dialog; the screen stays. */
	@Test
	public void saysWhenTheServerGivesNoAnswer() throws Exception {
		synchronized (server.state()) {
			// With an empty token map, the server refuses the app's signed sign-up call.
			server.state().put("tokens", new JSONObject());
		}
		Activity register = registerScreen();
		fill(register, "rita@example.com", "rita12345", "rita12345");
		assertEquals("No valid answer from the server. Please try again.", answer());
		assertFalse(register.isFinishing());
	}

	@Test
	public void checksTheFieldsBeforeSigningUp() {
		Activity register = registerScreen();
		// Records the latest dialog before any tap. A request that got past the field checks would
		// show a progress dialog and replace it.
		Dialog before = ShadowDialog.getLatestDialog();
		// Each fill below corrects the field that failed before, so the next check is reached. For
		// example, a six-character password then fails the seven-character minimum.
		fill(register, "", "rita12345", "rita12345");
		assertEquals("Please enter your email address", error(register, R.id.emailaddress_edt));
		fill(register, "rita.example.com", "rita12345", "rita12345");
		assertEquals("Please enter your valid email address", error(register, R.id.emailaddress_edt));
		fill(register, "rita@example.com", "rita12", "rita12");
		assertEquals("Please enter your password minimum 7 charactor", error(register, R.id.password_edt));
		fill(register, "rita@example.com", "rita12345", "rita54321");
		assertEquals("password mismatch.", error(register, R.id.confirm_edt));
		assertSame("nothing was sent", before, ShadowDialog.getLatestDialog());
	}
}
