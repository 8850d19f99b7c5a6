/*
 * Keeps downloaded files in one directory, naming each by the hash of its source address and
 * trimming old files before each write. The constructor picks external storage when it is mounted
 * and the app cache directory otherwise, then creates the directory. getFile maps an address to a
 * path there. writeFile copies a stream into such a path after deleting the least recently
 * modified files to make room under a ten-megabyte budget.
 */
package cn.com.dorrario.UMOHN.common.image;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {
	private static final String TAG = "cn.com.dorrario.UMOHN.FileCache";

	private static final String IMAGE_DOWNLOAD_CACHE_PATH = "UMO/Cache";
	private String cache_dir;
	private File cache_path;
	/**
	 * Ten megabytes: 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	private static final int DEFAULT_CACHE_SIZE = 1024 * 1024 * 10;

	public FileCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cache_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + IMAGE_DOWNLOAD_CACHE_PATH;
		} else {
			cache_dir = context.getCacheDir().getAbsolutePath() + "/" + IMAGE_DOWNLOAD_CACHE_PATH;
		}
		cache_path = new File(cache_dir);
		if (!cache_path.exists()) {
			cache_path.mkdirs();
		}
	}

	/**
	 * 根据url的hashcode获取一个File
	 */
	public File getFile(String url) {
		// Recreates the directory if it was removed after construction, since the returned File is
		// about to be written or tested.
		if (!cache_path.exists()) {
			cache_path.mkdirs();
		}

		// Distinct addresses with equal hash codes share one file, and a negative hash gives a
		// name starting with a minus sign.
		String fileName = String.valueOf(url.hashCode());
		return new File(cache_dir, fileName);
	}

	public String getCachePath() {
		return cache_path.getAbsolutePath();
	}

	/**
	 * 获取缓存目录的剩余空间
	 */
	public long getAvailableMemorySize() {
		// Measures free space on the whole file system that holds the directory, not what the
		// cache uses; for example, 4096-byte blocks times 2560 free blocks gives 10,485,760 bytes.
		StatFs status = new StatFs(cache_dir);

		long blockSize = status.getBlockSize();
		long availableBlocks = status.getAvailableBlocks();

		// 可用的存储空间
		return blockSize * availableBlocks;
	}

	/**
	 * 删除缓存目录下所有的文件
	 */
	public void clear() {
		if (cache_path.exists()) {
			File[] files = cache_path.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 每次向缓存写入文件时调用，检查所有文件的已用存储空间是否超过默认预留缓存大小（10M）
	 * 如果超过，把修改时间最早的文件（即最早访问的文件）删除
	 * 
	 * @param is
	 *            输入流
	 * @param out
	 *            文件的File
	 * @throws IOException
	 */
	public synchronized void writeFile(InputStream is, File out) throws IOException {
		// For the byte-array stream that ImageLoader passes, available() is the full remaining
		// length.
		int inputSize = is.available();
		Log.d(TAG, "file size is " + inputSize);

		long availbleMemory = getAvailableMemorySize();
		Log.d(TAG, "available Memory is " + availbleMemory / 1024 / 1024 + "MB");

		// 如果可用存储空间比默认预留缓存要小
		if (DEFAULT_CACHE_SIZE > availbleMemory) {
			// 如果需要缓存的文件比可用的存储空间要大
			if (inputSize > availbleMemory) {
				// 得到缓存目录下所有的文件
				File[] allFiles = cache_path.listFiles();
				// 对所有文件以最后修改时间升序排列
				Arrays.sort(allFiles, new FileLastModiSort());

				// 删除修改时间最早的文件，直到可用存储空间足够
				for (int i = 0, length = allFiles.length; i < length; i++, length = allFiles.length) {
					// The array was listed once, so reassigning length does not shrink it; the
					// loop walks from oldest to newest until enough free space appears.
					allFiles[i].delete();
					length = allFiles.length;
					if (inputSize <= getAvailableMemorySize()) {
						break;
					}
				}
			}
		}
		// 如果可用存储空间不小于默认预留缓存
		else {
			int usedSize = 0;
			// 得到缓存目录下所有的文件
			File[] allFiles = cache_path.listFiles();
			// 计算所有文件占的内存大小
			for (int i = 0; i < allFiles.length; i++) {
				usedSize = (int) (usedSize + allFiles[i].length());
			}
			// 计算缓存目录剩余的可用内存大小
			availbleMemory = DEFAULT_CACHE_SIZE - usedSize;
			// 如果要缓存的图片比剩余的内存大
			if (inputSize > availbleMemory) {
				Arrays.sort(allFiles, new FileLastModiSort());
				// 删除修改时间最早的文件
				for (int i = 0, length = allFiles.length; i < length; i++, length = allFiles.length) {
					usedSize = (int) (usedSize - allFiles[i].length());
					allFiles[i].delete();
					length = allFiles.length;

					availbleMemory = DEFAULT_CACHE_SIZE - usedSize;
					if (inputSize <= availbleMemory) {
						break;
					}

				}
			}
		}
		// In the first branch this holds the free space measured before any deletion; in the
		// second it is the remaining budget. Only an exact zero skips the copy.
		if (availbleMemory != 0) {
			FileOutputStream fos = new FileOutputStream(out);
			byte[] buffer = new byte[1024];
			int count = -1;

			try {
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
			} catch (IOException e) {
				// 写入失败时关闭文件并删除写了一半的缓存文件
				fos.close();
				// Removes the half-written file so a later exists() check in ImageLoader does not
				// pick it up.
				out.delete();
				throw e;
			}

			fos.flush();
			fos.close();
			is.close();
			// 写入成功，更新文件最后修改时间
			long now = System.currentTimeMillis();
			// Stamps the file as newest so that the oldest-first sort deletes it last.
			out.setLastModified(now);
		}
	}

	/**
	 * 以最后修改时间排序
	 */
	class FileLastModiSort implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			// Orders by ascending modification time, so index 0 is the oldest file.
			return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() == rhs.lastModified() ? 0 : -1);
		}

	}

}
