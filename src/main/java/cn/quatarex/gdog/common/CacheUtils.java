/*
 * Measures and clears cached files. getFolderSize adds up file lengths recursively, and formatSize
 * turns a byte count into a short label. The Glide helpers clear the image library's disk and
 * memory caches, each on the thread the library requires. clearAllCache runs both Glide clears and
 * then deletes the library's default disk-cache folder under the app cache directory.
 */
package cn.quatarex.gdog.common;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    /**
     * Adds the length of every file beneath the given folder, recursing into subfolders. listFiles
     * returns null for a plain file or an unreadable folder, and the resulting exception is
     * caught, so a plain file gives 0 and a failure partway returns the total counted so far.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File child : fileList) {
                if (child.isDirectory()) {
                    size = size + getFolderSize(child);

                } else {
                    size = size + child.length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 at each step and stops at the first unit where the value is at least 1. For
     * example, 1536 becomes 1.5 and is rounded half-up to "1.50KB". Below 1024 the raw double is
     * printed, so 500 gives "500.0Byte".
     */
    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";

    }

    public static void clearGlideDiskCache(final Context context) {
        try {
            // Glide's disk-cache clear must not run on the main thread, so from the main thread it
            // moves to a new thread and returns at once. From any other thread it runs inline and
            // blocks.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();

                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every child is deleted with delFolder true, so a directory is always emptied. The given path
     * itself is deleted only when delFolder is true, and only if it is a file or now has no
     * entries. With delFolder false, a directory keeps its empty shell and a plain file is left
     * alone. An empty path does nothing.
     */
    public static void deleteFiles(String path, boolean delFolder) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.isDirectory()) {
                    for (File tempFile : file.listFiles()) {
                        deleteFiles(tempFile.getAbsolutePath(), true);
                    }
                }
                if (delFolder) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        if (file.listFiles().length == 0) {
                            file.delete();

                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Glide's memory clear must run on the main thread. From any other thread this method does
     * nothing.
     */
    public static void clearGlideMemory(final Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearAllCache(Context context) {
        clearGlideDiskCache(context);
        clearGlideMemory(context);
        // Deletes Glide's default disk-cache folder directly. This happens straight away, while a
        // Glide clear started from the main thread may still be running on its own thread.
        deleteFiles(context.getCacheDir() + "/image_manager_disk_cache", true);

    }
}
