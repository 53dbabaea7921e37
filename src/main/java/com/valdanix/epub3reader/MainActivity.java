/*
 * Opens an EPUB file from the path given in the intent and shows its chapters one at a time in a
 * WebView, with previous and next buttons. onCreate reads container.xml first, because that read
 * is what sets opf, and then reads the OPF, which fills the id-to-href map and the ordered spine
 * ids. The ids are then rewritten into entry paths inside the zip. Any failure while opening
 * closes the activity with a toast, and onDestroy closes the zip.
 */
package com.valdanix.epub3reader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.valdanix.rkp.R;

/**
 * E-book reader: opens the EPUB named by the extra "filename" (META-INF/container.xml names the
 * OPF, whose spine orders the chapters) and shows one chapter at a time. Back returns to the caller.
 */
public class MainActivity extends Activity {

	private ZipFile book;
	private String opf;
	/**
	 * Maps each manifest item id to its href, which is relative to the OPF's folder.
	 */
	private HashMap<String, String> items = new HashMap<String, String>();
	/**
	 * Holds the spine ids in reading order until onCreate rewrites each one into a full zip entry
	 * path.
	 */
	private ArrayList<String> chapters = new ArrayList<String>();
	private int current;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader);
		webview = (WebView) findViewById(R.id.webview);
		findViewById(R.id.prev_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChapter(current - 1);
			}
		});
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChapter(current + 1);
			}
		});
		try {
			// A missing "filename" extra gives ZipFile a null path, which throws and lands in the
			// catch below.
			book = new ZipFile(getIntent().getStringExtra("filename"));
			read("META-INF/container.xml");
			read(opf);
			// Entry paths are taken relative to the OPF. For "OEBPS/content.opf" the folder is
			// "OEBPS/", so an href "ch1.xhtml" becomes "OEBPS/ch1.xhtml". An OPF at the zip root
			// has no '/', so lastIndexOf gives -1 and the folder is empty.
			String folder = opf.substring(0, opf.lastIndexOf('/') + 1);
			for (int i = 0; i < chapters.size(); i++) {
				chapters.set(i, folder + items.get(chapters.get(i)));
			}
			showChapter(0);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "This book can't be opened", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	// Takes what names the book's parts: the OPF's path from container.xml, then the OPF's
	// manifest items (id to href) and its spine (the chapters' ids, in reading order).
	private void read(String entry) throws Exception {
		InputStream in = book.getInputStream(book.getEntry(entry));
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		// The same loop handles both files and only adds to items and chapters, so tags from
		// either read accumulate.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("rootfile")) {
				opf = parser.getAttributeValue(null, "full-path");
			} else if (parser.getName().equals("item")) {
				items.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
			} else if (parser.getName().equals("itemref")) {
				chapters.add(parser.getAttributeValue(null, "idref"));
			}
		}
		in.close();
	}

	private void showChapter(int index) {
		// Out-of-range indexes are ignored, so Previous on the first chapter and Next on the last
		// do nothing.
		if (index < 0 || index >= chapters.size()) {
			return;
		}
		current = index;
		try {
			// The "\\A" delimiter matches only at the start of input, so the scanner's single
			// token is the whole entry; an empty entry has no token and loads "".
			Scanner scanner = new Scanner(book.getInputStream(book.getEntry(chapters.get(index))), "UTF-8").useDelimiter("\\A");
			webview.loadDataWithBaseURL(null, scanner.hasNext() ? scanner.next() : "", "text/html", "UTF-8", null);
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// book is still null when opening the zip failed in onCreate.
			if (book != null) {
				book.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
