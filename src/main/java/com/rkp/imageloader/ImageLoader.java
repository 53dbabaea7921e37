/*
 * Shows a url's image in an ImageView without blocking the UI thread. A memory hit is set at once;
 * otherwise a placeholder is shown and a pool task decodes the cached file or downloads it first.
 * The task puts the bitmap in MemoryCache and posts it to the main thread. imageViews keeps each
 * view's latest url and is checked before loading and again before setting, so a reused view never
 * gets an older request's image.
 */
package com.rkp.imageloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.valdanix.rkp.R;

/**
 * Shows an image from its url: from memory, else from the file cache, else downloaded on a
 * background thread. A placeholder shows meanwhile (none for the "banner" tag). A view that
 * was given another url since is left alone.
 */
public class ImageLoader {

	private static final int REQUIRED_SIZE = 300;

	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	/**
	 * Weak keys let discarded views be collected; the map is synchronized because pool threads
	 * read it while the UI thread writes it.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(4);
	/**
	 * Views may only be touched on the main thread, so finished bitmaps are posted through this
	 * handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final ImageView imageView, Context context, String tag) {
		// Recorded before any early return, so a task still pending for this view's previous url
		// sees the change; null is stored as "" so it matches no real url.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if ("banner".equals(tag)) {
			imageView.setImageDrawable(null);
		} else {
			imageView.setImageResource(R.drawable.authorplaceholder);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				if (!url.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				// Cached even if the view has since moved on, so the next request for this url is
				// a memory hit.
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		Bitmap b = decodeFile(f);
		if (b != null) {
			return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				Utils.CopyStream(is, os);
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
			b = decodeFile(f);
			if (b == null) {
				// An undecodable download is removed, so a later request fetches it again instead
				// of failing on the stored file.
				f.delete();
			}
			return b;
		} catch (Throwable ex) {
			ex.printStackTrace();
			// Drops a partly written file; on OutOfMemoryError the memory cache is also emptied to
			// free heap for later decodes.
			f.delete();
			if (ex instanceof OutOfMemoryError) {
				memoryCache.clear();
			}
			return null;
		}
	}

	// decodes the file, scaled down by a power of 2 while both sides stay above REQUIRED_SIZE
	private Bitmap decodeFile(File f) {
		if (!f.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This pass reads only the dimensions and allocates no pixels; a second stream is
			// opened below because this one has been consumed.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			int scale = 1;
			// For 1200x800: 600 and 400 are both at least 300, so scale becomes 2; next 300 passes
			// but 200 does not, so the image decodes at 600x400.
			while (o.outWidth / (scale * 2) >= REQUIRED_SIZE && o.outHeight / (scale * 2) >= REQUIRED_SIZE) {
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
