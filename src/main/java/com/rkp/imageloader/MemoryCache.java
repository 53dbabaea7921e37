/*
 * Keeps decoded bitmaps by url in an LruCache that evicts the least recently used ones once their
 * total byte size passes a quarter of the heap limit.
 */
package com.rkp.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded images by url, up to a quarter of the heap. */
public class MemoryCache {

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 4)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Returns bytes, the same unit as the limit passed to the constructor.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	public void clear() {
		cache.evictAll();
	}
}
