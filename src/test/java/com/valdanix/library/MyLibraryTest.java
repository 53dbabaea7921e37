/*
 * Drives the My Library tab against the test server. It signs a customer in through shared
 * preferences and lists their two e-books. It downloads one into /sdcard/PublisherBooks as an .enc
 * file, opens it in the EPUB reader or the PDF viewer, and deletes it. It also covers a download
 * the server refuses, a download that breaks off, a kept list being refreshed, and failed
 * sign-ins. The open, download, button and shows helpers are shared by the tests. The server's
 * state is always read and edited under a lock on server.state().
 */
package com.valdanix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanix.commonsutils.Products_Details;
import com.valdanix.rkp.Host;
import com.valdanix.rkp.R;
import com.valdanix.rkp.ServerTest;
import com.valdanix.rkp.SplashActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 22-25: My Library lists the bought e-books, downloads, reads and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest extends ServerTest {

	/**
	 * Real device paths the app writes books to; a finished download leaves the .enc name.
	 */
	private static final File SDCARD = new File("/sdcard"), BOOKS = new File("/sdcard/PublisherBooks");
	private static final File EPUB = new File(BOOKS, "book-104.epub.enc"), PDF = new File(BOOKS, "book-105.pdf.enc");

	/**
	 * These record whether the folders existed before the test, so that tearDown removes only
	 * folders the test's downloads created.
	 */
	private boolean hadSdcard, hadBooks;

	@Before
	public void setUp() {
		hadSdcard = SDCARD.exists();
		hadBooks = BOOKS.exists();
	}

	@After
	public void tearDown() {
		// Removes every plain, encrypted and decrypted copy of both books, since each test writes
		// into the same real folder. Files go first because a folder can only be deleted once it
		// is empty.
		for (String name : new String[] { "book-104.epub", "book-105.pdf" }) {
			for (String end : new String[] { "", ".enc", ".enc.dec" }) {
				new File(BOOKS, name + end).delete();
			}
		}
		if (!hadBooks) {
			BOOKS.delete();
		}
		if (!hadSdcard) {
			SDCARD.delete();
		}
		// Clears the Facebook account set by the sign-in test so that it cannot reach later tests.
		System.clearProperty("rkp.facebook.account");
	}

	@Test
	public void listsThePaidEbooksOfTheSignedInCustomer() {
		Activity library = open("reader@example.com");
		String screen = Host.screenText(library);
		assertTrue(screen, screen.contains("The Lamp-Maker of Tessaly"));
		assertTrue(screen, screen.contains("Nine Evenings in Marlow Lane"));
		assertTrue(screen, screen.contains("Clara Dunn | "));
		assertEquals(View.GONE, library.findViewById(R.id.nodatafound).getVisibility());
		// Row 0 is the EPUB; before any download its button shows the download image.
		assertTrue(shows(button(library, 0, R.id.download_btn), R.drawable.btndownloadbook));
	}

	@Test
	public void showsTheAccountPanelOrNoBooksWhenThereAreNone() {
		// With no e-mail in preferences, the tab shows the Account panel in place of the list.
		Activity library = Host.selectTab(Host.launch(), 3);
		assertEquals("Account", ((TextView) library.findViewById(R.id.activity_main_content_title)).getText().toString());
		assertEquals(View.VISIBLE, library.findViewById(R.id.account_ll).getVisibility());
		assertEquals(View.GONE, library.findViewById(R.id.library_listview).getVisibility());

		// User 99 gets no books from the server, so the tab shows the no-data view over an adapter
		// with zero rows.
		SplashActivity.prefs.edit().putString("email", "nobody@example.com").putString("user_id", "99").commit();
		Activity empty = Host.selectTab(Host.launch(), 3);
		Host.waitFor("the empty library", () -> empty.findViewById(R.id.nodatafound).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) empty.findViewById(R.id.library_listview)).getAdapter().getCount());
	}

	@Test
	public void downloadsABoughtEbookEncrypted() throws Exception {
		Activity library = open("reader@example.com");
		download(library, 0, EPUB);
		// The server counts one download for order item "1", the item of row 0.
		assertEquals(1, downloads("1"));
		assertTrue(shows(button(library, 0, R.id.download_btn), R.drawable.btnreadnow));
		assertEquals(View.VISIBLE, button(library, 0, R.id.delete_btn).getVisibility());
		byte[] bytes = Files.readAllBytes(EPUB.toPath());
		assertTrue(bytes.length > 100);
		// An EPUB is a zip, whose bytes start with "PK". Bytes that start otherwise show the file
		// was written encrypted, and the plain name must not be left beside it.
		assertFalse("not a plain EPUB (zip)", bytes[0] == 'P' && bytes[1] == 'K');
		assertFalse(new File(BOOKS, "book-104.epub").exists());
	}

	@Test
	public void refusesADownloadPastTheServersLimit() throws Exception {
		synchronized (server.state()) {
			// Puts the PDF in row 1 (order item "2") at 3 downloads, so the server refuses the
			// next one with the message below.
			server.state().getJSONObject("downloads").put("2", 3);
		}
		Activity library = open("reader@example.com");
		Host.click(button(library, 1, R.id.download_btn));
		Host.waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Download limit reached: this book is already on 3 devices.", ShadowToast.getTextOfLatestToast());
		// On a refusal, the row keeps its download button, nothing is written, and the counter
		// stays at 3.
		assertEquals(View.VISIBLE, button(library, 1, R.id.download_btn).getVisibility());
		assertTrue(shows(button(library, 1, R.id.download_btn), R.drawable.btndownloadbook));
		assertFalse(PDF.exists());
		assertEquals(3, downloads("2"));
	}

	@Test
	public void readsADownloadedEpubChapterByChapter() throws Exception {
		Activity library = open("reader@example.com");
		download(library, 0, EPUB);
		// After the download, the same button reads the book, so a second click starts the reader.
		Host.click(button(library, 0, R.id.download_btn));
		Intent open = waitForStart(library);
		assertEquals(com.valdanix.epub3reader.MainActivity.class.getName(), open.getComponent().getClassName());
		Activity reader = Host.build(open, null);
		WebView page = (WebView) reader.findViewById(R.id.webview);
		// Robolectric's WebView shadow records the last HTML loaded: first the opening chapter,
		// then the next one after next_btn.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>The Workshop</h2>"));
		Host.click(reader.findViewById(R.id.next_btn));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>The Apprentice</h2>"));

		File plain = new File(BOOKS, "book-104.epub");
		// While the reader is open, the EPUB is decrypted to its plain name.
		assertTrue(plain.exists());
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		// The reader's cancel result is handed to the library directly. Getting that result is
		// what makes the library delete the plain copy and keep the encrypted one.
		shadowOf(library).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertFalse("the decrypted copy is deleted", plain.exists());
		assertTrue(EPUB.exists());
	}

	@Test
	public void opensADownloadedPdfInTheViewer() throws Exception {
		Activity library = open("reader@example.com");
		download(library, 1, PDF);
		Host.click(button(library, 1, R.id.download_btn));
		Intent open = waitForStart(library);
		Activity viewer = Host.build(open, null);
		String screen = Host.screenText(viewer);
		// The viewer's screen starts with the decrypted file's name, ending .enc.dec, and includes
		// a byte count.
		assertTrue(screen, screen.startsWith("book-105.pdf.enc.dec\n") && screen.contains(" bytes"));

		viewer.onBackPressed();
		shadowOf(library).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertFalse(new File(BOOKS, "book-105.pdf.enc.dec").exists());
		assertTrue(PDF.exists());
	}

	@Test
	public void deletesADownloadedEbookAfterConfirming() throws Exception {
		Activity library = open("reader@example.com");
		download(library, 0, EPUB);
		Host.click(button(library, 0, R.id.delete_btn));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete this book from your device?", shadowOf(confirm).getMessage().toString());
		// Answering no keeps the file; idle runs any queued work before the check.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EPUB.exists());

		Host.click(button(library, 0, R.id.delete_btn));
		// Answering yes removes the file, sets the server's counter for item "1" back to 0, and
		// returns the row to its download button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the deletion", () -> "File has been deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(EPUB.exists());
		assertEquals(0, downloads("1"));
		assertTrue(shows(button(library, 0, R.id.download_btn), R.drawable.btndownloadbook));
		assertEquals(View.GONE, button(library, 0, R.id.delete_btn).getVisibility());
	}

	/** The connection drops in the middle of the book: no copy is kept, the row offers the download again, the download is released. */
	@Test
	public void keepsNoCopyOfABookWhoseDownloadBreaksOff() throws Exception {
		// a host that sends the first 4 KB of the book and then closes the connection
		ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Each connection gets a chunked reply announcing one chunk of 0x1000 bytes, which is the
		// 4096 bytes written. The connection is then closed with no closing zero chunk, so the
		// client's read of the body fails partway. Closing the server socket makes accept throw;
		// the empty catch swallows that, and the loop ends on isClosed.
		new Thread(() -> {
			while (!host.isClosed()) {
				try (Socket s = host.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads the request headers up to the blank line, so the reply is sent only
					// after the whole request has arrived.
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
					}
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes("US-ASCII"));
					out.write(new byte[4096]);
					out.flush();
				} catch (Exception e) {
				}
			}
		}).start();
		try {
			Activity library = open("reader@example.com");
			// Points row 0's download at this host by editing the activity's private category list
			// in place.
			ArrayList<Products_Details> books = ReflectionHelpers.getField(library, "category");
			books.get(0).getDownloadable().setFile_path("http://127.0.0.1:" + host.getLocalPort() + "/book-104.epub");
			Host.click(button(library, 0, R.id.download_btn));
			// The server's counter for item "1" going back to 0 shows the download was released.
			Host.waitFor("the broken download", () -> downloads("1") == 0
					&& button(library, 0, R.id.download_btn).getVisibility() == View.VISIBLE);
			assertFalse(EPUB.exists());
			assertFalse(new File(BOOKS, "book-104.epub").exists());
			assertTrue(shows(button(library, 0, R.id.download_btn), R.drawable.btndownloadbook));
			assertEquals(View.GONE, button(library, 0, R.id.delete_btn).getVisibility());
		} finally {
			host.close();
		}
	}

	/** The list kept from the last visit shows until the refresh's rows replace it, and the list is told of them when they do. */
	@Test
	public void refreshesTheKeptLibraryTellingTheList() throws Exception {
		open("reader@example.com");
		// the order of both books is canceled before the next visit; its refresh waits until the kept list shows
		synchronized (server.state()) {
			// With the order canceled, the server's answer holds no books, so the refresh yields
			// an empty list.
			server.state().getJSONArray("orders").getJSONObject(0).put("status", "canceled");
		}
		com.valdanix.rkp.MainActivity main = Host.launch();
		CountDownLatch go = new CountDownLatch(1);
		// This task blocks the serial AsyncTask executor, holding back any task queued after it,
		// the refresh among them, until the kept list shows two rows. Counting down in finally
		// releases it even if that wait fails.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				go.await();
			} catch (InterruptedException e) {
			}
		});
		Activity library = Host.selectTab(main, 3);
		ListView list = (ListView) library.findViewById(R.id.library_listview);
		try {
			Host.waitFor("the kept library", () -> list.getChildCount() == 2);
		} finally {
			go.countDown();
		}
		CountDownLatch fetched = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this task runs only after the
		// refresh; 30 seconds bounds the wait.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		assertTrue(fetched.await(30, TimeUnit.SECONDS));
		// ListView keeps the item count from the last change it was told of, so matching the
		// adapter's count shows it was notified.
		assertEquals("rows the list was not told of", list.getCount(), list.getAdapter().getCount());
		Host.waitFor("the refreshed library", () -> list.getChildCount() == 0);
		assertEquals(View.VISIBLE, library.findViewById(R.id.nodatafound).getVisibility());
	}

	/** A sign-in whose request fails leaves the account panel up and no dialog over it; once the server answers, it opens the library. */
	@Test
	public void keepsTheAccountPanelWhenASignInFails() throws Exception {
		Activity library = Host.selectTab(Host.launch(), 3);
		JSONObject tokens;
		synchronized (server.state()) {
			tokens = server.state().getJSONObject("tokens");
			// An empty tokens object makes the server refuse the app's token, so both sign-ins
			// below fail until the old tokens are put back.
			server.state().put("tokens", new JSONObject());
		}
		((EditText) library.findViewById(R.id.email_edt)).setText("reader@example.com");
		((EditText) library.findViewById(R.id.pass_edt)).setText("readbooks1");
		// Starts the e-mail sign-in with the address and password typed above.
		Host.click(library.findViewById(R.id.google_img));
		Host.waitFor("the e-mail sign-in", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, library.findViewById(R.id.account_ll).getVisibility());

		// Gives the Facebook sign-in an account to use without a real Facebook login.
		System.setProperty("rkp.facebook.account", "reader@example.com,Rhea,Reader");
		Host.click(library.findViewById(R.id.facebook_img));
		Host.waitFor("the Facebook sign-in", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, library.findViewById(R.id.account_ll).getVisibility());
		// A failed sign-in saves no e-mail to preferences.
		assertEquals("", SplashActivity.prefs.getString("email", ""));

		synchronized (server.state()) {
			server.state().put("tokens", tokens);
		}
		// With the tokens restored, the same Facebook sign-in succeeds and the list replaces the
		// account panel.
		Host.click(library.findViewById(R.id.facebook_img));
		ListView list = (ListView) library.findViewById(R.id.library_listview);
		Host.waitFor("the library", () -> list.getChildCount() == 2);
		assertEquals(View.GONE, library.findViewById(R.id.account_ll).getVisibility());
	}

	/** Signs the customer in as the login does, starts the My Library tab and waits for its two books. */
	private Activity open(String email) {
		com.valdanix.rkp.MainActivity main = Host.launch();
		// The e-mail and user id are written after launch but before the tab is selected, so the
		// tab reads them when it starts.
		SplashActivity.prefs.edit().putString("email", email).putString("user_id", "1").commit();
		Activity library = Host.selectTab(main, 3);
		ListView list = (ListView) library.findViewById(R.id.library_listview);
		Host.waitFor("the library", () -> list.getChildCount() == 2);
		return library;
	}

	private void download(Activity library, int row, File enc) {
		Host.click(button(library, row, R.id.download_btn));
		// The download counts as done once the encrypted file exists and the row shows its delete
		// button.
		Host.waitFor("the download", () -> enc.exists() && button(library, row, R.id.delete_btn).getVisibility() == View.VISIBLE);
	}

	private Intent waitForStart(Activity library) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found is kept in the
		// array to be returned.
		Host.waitFor("the reader", () -> (started[0] = shadowOf(library).getNextStartedActivity()) != null);
		return started[0];
	}

	private int downloads(String orderItem) throws Exception {
		synchronized (server.state()) {
			// An item the server never counted reads as 0.
			return server.state().getJSONObject("downloads").optInt(orderItem, 0);
		}
	}

	private static Button button(Activity library, int row, int id) {
		ListView list = (ListView) library.findViewById(R.id.library_listview);
		// getChildAt indexes only the visible rows, so the position is offset by the first visible
		// one.
		return (Button) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static boolean shows(Button button, int drawable) {
		// Compares the resource id that Robolectric's drawable shadow records for the background.
		return shadowOf(button.getBackground()).getCreatedFromResId() == drawable;
	}
}
