/*
 * Calls the server through the app's Webservice and checks two server rules by reading its shared
 * state. The first is a per-book download limit that a delete frees again. The second is one
 * customer record per e-mail, whether the account comes from signup or from social sign-in with
 * any provider.
 */
package com.valdanix.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oauth.signpost.OAuthConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;

import com.valdanix.rkp.ServerTest;
import com.valdanix.webservices.Webservice;

/** The stub server's rules that the library and account jobs see, through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest extends ServerTest {

	private final Webservice ws = new Webservice();

	private JSONObject count(String action) throws Exception {
		// An unsigned download-count call: action is download or delete and the rest of the path
		// is fixed, so every call in a test hits the same counter.
		return new JSONObject(ws.callWebservice("http://publisher.example/api/rest/get_download_count/" + action + "/reader@example.com/2"));
	}

	@Test
	public void aBookDownloadsOnAsManyDevicesAsTheLimitAndADeleteFreesOne() throws Exception {
		// Three downloads succeed, so the limit here is three; the fourth is refused with a
		// message that names the limit.
		for (int i = 0; i < 3; i++)
			assertEquals("1", count("download").getString("success"));
		JSONObject refused = count("download");
		assertEquals("0", refused.getString("success"));
		assertTrue(refused.getString("msg"), refused.getString("msg").contains("limit"));
		assertEquals("1", count("delete").getString("success"));
		assertEquals("1", count("download").getString("success"));
	}

	private int customers(String email) throws Exception {
		int n = 0;
		// The count is taken under the state's lock, as every read of the server state in these
		// tests is.
		synchronized (server.state()) {
			JSONArray list = server.state().getJSONArray("customers");
			for (int i = 0; i < list.length(); i++)
				n += list.getJSONObject(i).getString("email").equals(email) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void anEmailHasOneAccountWhicheverWayItSignsIn() throws Exception {
		JSONObject token = new JSONObject(ws.callWebservice("http://api.bookstore.example/api/rest/getoauthcredentials"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
		prefs.edit().putString("oauth_token", token.getString("access_token"))
				.putString("oauth_token_secret", token.getString("access_secret")).commit();
		OAuthConsumer consumer = Webservice.getConsumer(prefs);

		JSONObject signup = new JSONObject(Webservice.getJSONFromUrl("https://publisher.example/api/rest/signup",
				new JSONObject().put("email", "reader@example.com").put("password", "another1").put("firstname", "R"), consumer));
		// Signing up an e-mail that already has an account fails and adds no second record.
		assertEquals("0", signup.getString("success"));
		assertEquals(1, customers("reader@example.com"));

		String first = new JSONObject(Webservice.callLoginSocial("/new@example.com/Ann/Lee/facebook", consumer)).getString("user_id");
		String again = new JSONObject(Webservice.callLoginSocial("/new@example.com/Ann/Lee/google+", consumer)).getString("user_id");
		assertEquals(first, again);
		assertEquals(1, customers("new@example.com"));
		// Social sign-in with an existing e-mail returns that account's id, 1, instead of a new
		// one.
		assertEquals("1", new JSONObject(Webservice.callLoginSocial("/reader@example.com/R/D/facebook", consumer)).getString("user_id"));
	}
}
