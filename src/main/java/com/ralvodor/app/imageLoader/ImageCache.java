/*
 * Keeps decoded bitmaps keyed by URL in a size-bounded, access-ordered map. Once the limit is
 * passed, the least recently used entry is dropped. Every method locks the instance, so the
 * downloader threads and the UI thread can share one cache.
 */
package com.ralvodor.app.imageLoader;

import android.graphics.Bitmap;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * Cache images to improve loading times. Least recently used entries are evicted
 * once the cache size is exceeded.
 *
 */
public class ImageCache {
	private static final float hashTableLoadFactor = 0.75f;	      

	private LinkedHashMap<URL, Bitmap> map;
	private int cacheSize;

	public ImageCache(int cacheSize) {
		this.cacheSize = cacheSize;
		// Sizing the table this way lets it hold cacheSize entries without rehashing. For example,
		// 100 gives ceil(100 / 0.75) + 1 = 135.
		int hashTableCapacity = (int)Math.ceil(cacheSize / hashTableLoadFactor) + 1;
		// The third argument, true, puts the map in access order, so each get or put moves that
		// entry to the youngest end.
		map = new LinkedHashMap<URL, Bitmap>
		(hashTableCapacity, hashTableLoadFactor, true) {
			// (an anonymous inner class)
			private static final long serialVersionUID = 1;

			protected boolean removeEldestEntry
			      (Map.Entry<URL, Bitmap> eldest) {
				// The map checks this after each insertion. When the size goes past cacheSize, the
				// eldest entry, which is the least recently accessed, is removed.
				return size() > ImageCache.this.cacheSize; 
			}};  
	}

	public synchronized Bitmap get(URL key) {
		return map.get(key);
	}      

	public synchronized void put(URL key, Bitmap value) {
		map.put (key, value);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized int usedEntries() {
		return map.size();
	}

	public synchronized Collection<Map.Entry<URL, Bitmap>> getAll() {
		// Copying the entries into a new list under the lock lets callers iterate after the lock
		// is released.
		return new ArrayList<Map.Entry<URL, Bitmap>> (map.entrySet ()); 
	}
	
	public synchronized boolean containsKey(URL url){
		return map.containsKey(url);
	}
}// end of class ImageCache
