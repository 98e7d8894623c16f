/*
 * Measures and clears the app's cache folders. getTotalCacheSize adds up the file lengths under
 * the internal cache directory, plus the external one when storage is mounted and the directory
 * exists, then formats the byte total as text. cleanInternalCache deletes everything inside the
 * internal cache directory but keeps the directory itself.
 */
package calvovio.com.ch.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小计算和清除
 */
public class CacheUtils {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cacheSize += getFolderSize(externalCacheDir);
            }
        }
        return getFormatSize(cacheSize);
    }

    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    //删除目录下的文件（递归）
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Subdirectories are emptied recursively before their own delete call, because
            // File.delete removes a directory only once it is empty.
            for (File item : directory.listFiles()) {
                if (item.isDirectory()) {
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        // listFiles returns null for a path that is not a readable directory, and that path then
        // counts as zero bytes.
        if (fileList == null) {
            return 0;
        }
        for (File f : fileList) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    //格式化大小
    private static String getFormatSize(double size) {
        // Each step divides by 1024, and the first result below 1 chooses the unit before it,
        // rounded half up to one decimal. For example, 1536 bytes gives 1.5 and then 0.0015, so
        // the result is "1.5KB". Below 1024 bytes the raw double is printed, such as "512.0Byte".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(1, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(1, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(1, RoundingMode.HALF_UP).toPlainString() + "GB";
    }
}
