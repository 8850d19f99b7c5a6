/*
 * Holds decoded bitmaps by address in one map shared by every instance. It evicts the least
 * recently accessed entries when their total pixel memory passes a third of the heap limit. put
 * runs the size check before inserting, so the new bitmap is not counted until the next put.
 */
package cn.com.dorrario.UMOHN.common.image;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	private static final String TAG = "cn.com.dorrario.UMOHN.QuizActivity";
	/**
	 * Access order (third argument true) makes iteration start at the least recently read entry.
	 */
	private static Map<String, Bitmap> cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long maxMemory;

	public MemoryCache() {
		// For example, a 192 MB heap limit gives a 64 MB budget.
		maxMemory = Runtime.getRuntime().maxMemory() / 3;
		Log.d(TAG, "the max memory is " + maxMemory / 1024 / 1024 + "MB");
	}

	public Bitmap getImage(String key) {
		Bitmap image = null;
		// containsKey does not change the order; the get that follows moves the entry to the end.
		if (cacheMap.containsKey(key)) {
			Log.d(TAG, "run getImage in MemoryCache");
			image = cacheMap.get(key);
		}

		return image;
	}

	public synchronized void put(String key, Bitmap image) {
		checkMemorySize();

		Log.d(TAG, "key is " + key + " bitmap is " + image);
		cacheMap.put(key, image);

	}

	private void checkMemorySize() {
		long cacheSize = 0;
		Iterator<Map.Entry<String, Bitmap>> iterator = cacheMap.entrySet().iterator();
		// 从各个bitmap读取它的rowbyte * height计算大小
		while (iterator.hasNext()) {
			Map.Entry<String, Bitmap> entry = iterator.next();
			// Row bytes times height, e.g. 4000 * 3000 = 12,000,000 bytes.
			int size = entry.getValue().getRowBytes() * entry.getValue().getHeight();
			cacheSize += size;
		}

		// 如果当前的缓存大小比设置的最大缓存大小要大
		if (cacheSize > maxMemory) {
			// 从头重新遍历，移除前段的缓存对，直到当前大小小于最大缓存大小
			iterator = cacheMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				int size = entry.getValue().getRowBytes() * entry.getValue().getHeight();
				cacheSize = cacheSize - size;
				iterator.remove();
				
				if (cacheSize < maxMemory) {
					break;
				}
			}
		}

		Log.d(TAG, "new size of cache map is " + cacheMap.size());

	}
}
