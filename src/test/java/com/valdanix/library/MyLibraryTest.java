package com.valdanix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valdanix.rkp.Host;
import com.valdanix.rkp.R;
import com.valdanix.rkp.ServerTest;
import com.valdanix.rkp.SplashActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22-25: My Library lists the bought e-books, downloads, reads and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest extends ServerTest {

	private static final File SDCARD = new File("/sdcard"), BOOKS = new File("/sdcard/PublisherBooks");
	private static final File EPUB = new File(BOOKS, "book-104.epub.enc"), PDF = new File(BOOKS, "book-105.pdf.enc");

	private boolean hadSdcard, hadBooks;

	@Before
	public void setUp() {
		hadSdcard = SDCARD.exists();
		hadBooks = BOOKS.exists();
	}

	@After
	public void tearDown() {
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
	}

	@Test
	public void listsThePaidEbooksOfTheSignedInCustomer() {
		Activity library = open("reader@example.com");
		String screen = Host.screenText(library);
		assertTrue(screen, screen.contains("The Lamp-Maker of Tessaly"));
		assertTrue(screen, screen.contains("Nine Evenings in Marlow Lane"));
		assertTrue(screen, screen.contains("Clara Dunn | "));
		assertEquals(View.GONE, library.findViewById(R.id.nodatafound).getVisibility());
		assertTrue(shows(button(library, 0, R.id.download_btn), R.drawable.btndownloadbook));
	}

	@Test
	public void showsTheAccountPanelOrNoBooksWhenThereAreNone() {
		Activity library = Host.selectTab(Host.launch(), 3);
		assertEquals("Account", ((TextView) library.findViewById(R.id.activity_main_content_title)).getText().toString());
		assertEquals(View.VISIBLE, library.findViewById(R.id.account_ll).getVisibility());
		assertEquals(View.GONE, library.findViewById(R.id.library_listview).getVisibility());

		SplashActivity.prefs.edit().putString("email", "nobody@example.com").putString("user_id", "99").commit();
		Activity empty = Host.selectTab(Host.launch(), 3);
		Host.waitFor("the empty library", () -> empty.findViewById(R.id.nodatafound).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) empty.findViewById(R.id.library_listview)).getAdapter().getCount());
	}

	@Test
	public void downloadsABoughtEbookEncrypted() throws Exception {
		Activity library = open("reader@example.com");
		download(library, 0, EPUB);
		assertEquals(1, downloads("1"));
		assertTrue(shows(button(library, 0, R.id.download_btn), R.drawable.btnreadnow));
		assertEquals(View.VISIBLE, button(library, 0, R.id.delete_btn).getVisibility());
		byte[] bytes = Files.readAllBytes(EPUB.toPath());
		assertTrue(bytes.length > 100);
		assertFalse("not a plain EPUB (zip)", bytes[0] == 'P' && bytes[1] == 'K');
		assertFalse(new File(BOOKS, "book-104.epub").exists());
	}

	@Test
	public void refusesADownloadPastTheServersLimit() throws Exception {
		synchronized (server.state()) {
			server.state().getJSONObject("downloads").put("2", 3);
		}
		Activity library = open("reader@example.com");
		Host.click(button(library, 1, R.id.download_btn));
		Host.waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Download limit reached: this book is already on 3 devices.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, button(library, 1, R.id.download_btn).getVisibility());
		assertTrue(shows(button(library, 1, R.id.download_btn), R.drawable.btndownloadbook));
		assertFalse(PDF.exists());
		assertEquals(3, downloads("2"));
	}

	@Test
	public void readsADownloadedEpubChapterByChapter() throws Exception {
		Activity library = open("reader@example.com");
		download(library, 0, EPUB);
		Host.click(button(library, 0, R.id.download_btn));
		Intent open = waitForStart(library);
		assertEquals(com.valdanix.epub3reader.MainActivity.class.getName(), open.getComponent().getClassName());
		Activity reader = Host.build(open, null);
		WebView page = (WebView) reader.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>The Workshop</h2>"));
		Host.click(reader.findViewById(R.id.next_btn));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>The Apprentice</h2>"));

		File plain = new File(BOOKS, "book-104.epub");
		assertTrue(plain.exists());
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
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
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EPUB.exists());

		Host.click(button(library, 0, R.id.delete_btn));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the deletion", () -> "File has been deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(EPUB.exists());
		assertEquals(0, downloads("1"));
		assertTrue(shows(button(library, 0, R.id.download_btn), R.drawable.btndownloadbook));
		assertEquals(View.GONE, button(library, 0, R.id.delete_btn).getVisibility());
	}

	/** Signs the customer in as the login does, starts the My Library tab and waits for its two books. */
	private Activity open(String email) {
		com.valdanix.rkp.MainActivity main = Host.launch();
		SplashActivity.prefs.edit().putString("email", email).putString("user_id", "1").commit();
		Activity library = Host.selectTab(main, 3);
		ListView list = (ListView) library.findViewById(R.id.library_listview);
		Host.waitFor("the library", () -> list.getChildCount() == 2);
		return library;
	}

	private void download(Activity library, int row, File enc) {
		Host.click(button(library, row, R.id.download_btn));
		Host.waitFor("the download", () -> enc.exists() && button(library, row, R.id.delete_btn).getVisibility() == View.VISIBLE);
	}

	private Intent waitForStart(Activity library) {
		Intent[] started = new Intent[1];
		Host.waitFor("the reader", () -> (started[0] = shadowOf(library).getNextStartedActivity()) != null);
		return started[0];
	}

	private int downloads(String orderItem) throws Exception {
		synchronized (server.state()) {
			return server.state().getJSONObject("downloads").optInt(orderItem, 0);
		}
	}

	private static Button button(Activity library, int row, int id) {
		ListView list = (ListView) library.findViewById(R.id.library_listview);
		return (Button) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static boolean shows(Button button, int drawable) {
		return shadowOf(button.getBackground()).getCreatedFromResId() == drawable;
	}
}
