package com.rkp.imageloader;

import java.io.File;

import android.content.Context;

/** Downloaded images, one file per url (named by the url's hashCode) in the app's cache dir. */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
