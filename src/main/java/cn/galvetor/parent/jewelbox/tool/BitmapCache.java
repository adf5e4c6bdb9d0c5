/*
 * Gives Volley's ImageLoader an in-memory cache keyed by the url it passes in. Once the bitmaps'
 * total bytes exceed 10 MB, the least recently used ones are evicted.
 */
package cn.galvetor.parent.jewelbox.tool;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The memory cache of volley's image loader: the most recent 10 MB of pictures.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	/**
	 * The limit is in bytes because sizeOf returns each bitmap's byte count: 10 * 1024 * 1024 =
	 * 10,485,760.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
