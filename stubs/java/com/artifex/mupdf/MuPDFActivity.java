// Stands in for MuPDF's viewer activity: there is no PDF renderer here, so it shows the
// name and size of the PDF file it is given (intent data, else the "filename" extra).
// Back closes it.
package com.artifex.mupdf;

import java.io.File;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String path = uri != null ? uri.getPath() : getIntent().getStringExtra("filename");
		TextView text = new TextView(this);
		if (path == null) {
			text.setText("No PDF file given.");
		} else {
			File file = new File(path);
			text.setText(file.getName() + "\n"
					+ (file.isFile() ? file.length() + " bytes" : "File not found."));
		}
		setContentView(text);
	}
}
