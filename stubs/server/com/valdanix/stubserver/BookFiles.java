// Stand-in for the book files of the bookstore's Magento server (downloadable products): builds a real EPUB
// and a real PDF from the chapter text that store.json gives each e-book.
package com.valdanix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All methods are static and work only from the product JSON: build picks epub or pdf by the same
 * isEpub test that baseName and fileName use, so a product's served name always matches its
 * format. Both formats are built fully in memory.
 */
class BookFiles {

	/** Fixed entry time (2016-01-01), so that a book's bytes are the same on every start. */
	private static final long TIME = 1451606400000L;

	/** Local file name the app keeps: EPUBs carry ".epub", PDFs no extension (the app appends ".pdf"). */
	static String baseName(JSONObject product) {
		// optString gives "" for a missing entity_id, which yields "book-". With entity_id 42, an
		// EPUB is "book-42.epub" and a PDF is "book-42".
		String id = product.optString("entity_id");
		return isEpub(product) ? "book-" + id + ".epub" : "book-" + id;
	}

	/** Name the file is served under, below /media/downloadable/. */
	static String fileName(JSONObject product) {
		// For a PDF with entity_id 42 this is "book-42.pdf", which is the app's local name plus
		// the ".pdf" it appends.
		return isEpub(product) ? baseName(product) : baseName(product) + ".pdf";
	}

	static boolean isEpub(JSONObject product) {
		// A product with no file object throws NullPointerException here. Any format other than
		// exactly "epub", a missing one included, counts as PDF.
		return "epub".equals(product.optJSONObject("file").optString("format"));
	}

	/** The book file of a downloadable product of store.json, by the author named. */
	static byte[] build(JSONObject product, String authorName) throws IOException {
		return isEpub(product) ? epub(product, authorName) : pdf(product, authorName);
	}

	// ---------------------------------------------------------------- EPUB

	static byte[] epub(JSONObject p, String authorName) throws IOException {
		// The file object must hold a chapters array, or chapters.length() below throws
		// NullPointerException.
		JSONArray chapters = p.optJSONObject("file").optJSONArray("chapters");
		String title = esc(p.optString("name"));
		String author = esc(authorName);
		// A missing isbn13 leaves just "urn:isbn:". The same id goes into both content.opf and
		// toc.ncx.
		String id = "urn:isbn:" + p.optString("isbn13");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);

		// EPUB readers expect "mimetype" as the first entry, stored uncompressed. A STORED entry
		// needs its size and CRC set before putNextEntry, or ZipOutputStream throws ZipException.
		byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
		ZipEntry first = new ZipEntry("mimetype");
		first.setMethod(ZipEntry.STORED);
		first.setSize(mimetype.length);
		CRC32 crc = new CRC32();
		crc.update(mimetype);
		first.setCrc(crc.getValue());
		first.setTime(TIME);
		zip.putNextEntry(first);
		zip.write(mimetype);
		zip.closeEntry();

		// Readers open container.xml to find the package file, so its path must match the
		// OEBPS/content.opf entry written below.
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
				+ " <rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
				+ "</container>\n");

		StringBuilder manifest = new StringBuilder();
		StringBuilder spine = new StringBuilder();
		StringBuilder navList = new StringBuilder();
		StringBuilder ncxPoints = new StringBuilder();
		// Chapter i gets the file chapter(i+1).xhtml, manifest id c(i+1) and navPoint n(i+1) with
		// playOrder i+1. For example, i=0 gives chapter1.xhtml, c1 and playOrder 1. These ids tie
		// the manifest, spine, nav list and NCX together.
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject ch = chapters.optJSONObject(i);
			String file = "chapter" + (i + 1) + ".xhtml";
			// The title is escaped once here and reused unchanged in every place below, so it is
			// never escaped twice.
			String chTitle = esc(ch.optString("title"));
			manifest.append("  <item id=\"c").append(i + 1).append("\" href=\"").append(file)
					.append("\" media-type=\"application/xhtml+xml\"/>\n");
			spine.append("  <itemref idref=\"c").append(i + 1).append("\"/>\n");
			navList.append("   <li><a href=\"").append(file).append("\">").append(chTitle).append("</a></li>\n");
			ncxPoints.append("  <navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1)
					.append("\"><navLabel><text>").append(chTitle).append("</text></navLabel><content src=\"")
					.append(file).append("\"/></navPoint>\n");
			StringBuilder body = new StringBuilder();
			// Each line of the chapter text becomes one paragraph. An empty line gives an empty
			// <p>, and split drops trailing empty lines.
			for (String para : ch.optString("text").split("\n"))
				body.append("  <p>").append(esc(para)).append("</p>\n");
			put(zip, "OEBPS/" + file, xhtml(chTitle, " <h2>" + chTitle + "</h2>\n" + body));
		}

		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\">\n"
				+ " <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
				+ "  <dc:identifier id=\"bookid\">" + id + "</dc:identifier>\n"
				+ "  <dc:title>" + title + "</dc:title>\n"
				+ "  <dc:creator>" + author + "</dc:creator>\n"
				+ "  <dc:language>en</dc:language>\n"
				+ "  <meta property=\"dcterms:modified\">2016-01-01T00:00:00Z</meta>\n"
				+ " </metadata>\n <manifest>\n"
				+ "  <item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
				+ "  <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
				+ manifest + " </manifest>\n <spine toc=\"ncx\">\n" + spine + " </spine>\n</package>\n");
		put(zip, "OEBPS/nav.xhtml", xhtml(title, " <nav xmlns:epub=\"http://www.idpf.org/2007/ops\" epub:type=\"toc\">\n"
				+ "  <h1>" + title + "</h1>\n  <ol>\n" + navList + "  </ol>\n </nav>\n"));
		put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
				+ " <head><meta name=\"dtb:uid\" content=\"" + id + "\"/></head>\n"
				+ " <docTitle><text>" + title + "</text></docTitle>\n <navMap>\n" + ncxPoints + " </navMap>\n</ncx>\n");
		// Closing writes the zip's central directory, so the bytes are only complete after this
		// call.
		zip.close();
		return bytes.toByteArray();
	}

	private static String xhtml(String title, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head><title>" + title + "</title></head>\n<body>\n"
				+ body + "</body>\n</html>\n";
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(TIME);
		zip.putNextEntry(entry);
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/**
	 * "&" is replaced first so that the entities added by the later replacements are not escaped
	 * again. For example, "A<B & C" becomes "A&lt;B &amp; C".
	 */
	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- PDF

	/** A PDF 1.4 with the title page and one page per chapter, Helvetica text, and an exact xref table. */
	static byte[] pdf(JSONObject p, String authorName) {
		// Page 0 is the title page; chapter i becomes page i+1.
		JSONArray chapters = p.optJSONObject("file").optJSONArray("chapters");
		List<String> pages = new ArrayList<String>();
		pages.add(page(p.optString("name"), "by " + authorName));
		for (int i = 0; i < chapters.length(); i++) {
			JSONObject ch = chapters.optJSONObject(i);
			pages.add(page(ch.optString("title"), ch.optString("text")));
		}
		// objects: 1 catalog, 2 pages, 3 font, then per page: page object, content stream
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++)
			kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages.size(); i++) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			String stream = pages.get(i);
			// stream.length() counts characters, which equal bytes here because pdfText turns
			// every non-ASCII character into '?'.
			objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		// Each offset is where that object's "n 0 obj" line starts, as the xref table requires.
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = out.length(); // ASCII only, so characters = bytes
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		// The table has one more entry than there are objects, because entry 0 is the free-list
		// head. Every entry is exactly 20 bytes: 10 digits, a space, 5 digits, a space, the type
		// letter, a space and a newline.
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
		// startxref gives the byte offset of the "xref" keyword, recorded before the table was
		// appended.
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		// US_ASCII loses nothing, since all text from the product, the author name included,
		// passed through pdfText.
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** Content stream of one page: a heading and the text wrapped at about 60 characters. */
	private static String page(String heading, String text) {
		// Text starts at (40, 540) on the 420×595 page with a 16-point heading. Td is relative, so
		// each later move of 30, 16 or 24 units goes down from the previous line.
		StringBuilder s = new StringBuilder("BT\n/F1 16 Tf\n40 540 Td\n(" + pdfText(heading) + ") Tj\n/F1 11 Tf\n0 -30 Td\n");
		for (String para : text.split("\n")) {
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				// A break comes before a word when the line is not empty and its length plus the
				// word's exceeds 60. The joining space is not counted, so a line of 55 characters
				// plus "after" becomes 61 characters. A single word longer than 60 stays on one
				// line.
				if (line.length() > 0 && line.length() + word.length() > 60) {
					s.append("(").append(pdfText(line.toString())).append(") Tj\n0 -16 Td\n");
					line.setLength(0);
				}
				line.append(line.length() > 0 ? " " : "").append(word);
			}
			s.append("(").append(pdfText(line.toString())).append(") Tj\n0 -24 Td\n");
		}
		return s.append("ET").toString();
	}

	private static String pdfText(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Parentheses and backslashes are escaped because they would end or alter a PDF
			// literal string. Anything outside 32–126, tabs and accented letters included, becomes
			// '?'.
			if (c == '(' || c == ')' || c == '\\')
				b.append('\\').append(c);
			else
				b.append(c >= 32 && c < 127 ? c : '?');
		}
		return b.toString();
	}
}
