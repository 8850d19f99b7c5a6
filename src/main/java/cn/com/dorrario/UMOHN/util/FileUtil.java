/*
 * Helpers for external storage: checking that it is mounted, creating a fixed cache directory
 * under it, and checking that enough space is free.
 */
package cn.com.dorrario.UMOHN.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** 文件工具类
 */
public class FileUtil {

    // create cache dir
    public static boolean makeCacheDir(String packageName) {
        // The result depends only on the mount state and on whether an exception occurs. The
        // directory path is fixed and does not use packageName.
        boolean flag = false;
        if (existSDCard()) {
            try {
                File destDir = new File(
                        Environment.getExternalStorageDirectory().getPath()
                                + "/UMO/Cache/Approve");
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;

    }

    // if sdcard exists
    public static boolean existSDCard() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static boolean getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        long freeSD = availCount * blockSize / 1024 / 1024;
        // Free space in whole megabytes, truncated. For example, 5000 free blocks of 4096 bytes
        // give 20,480,000 bytes, which is 20000 KB and then 19 MB, so the result is true because
        // 19 > 15.
        return freeSD > 15;
    }
}
