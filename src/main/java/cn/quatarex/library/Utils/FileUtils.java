/*
 * Checks whether a path exists, deletes folders recursively, and streams a ResponseBody to a file.
 * The optional CallBack runs only after a complete write.
 */
package cn.quatarex.library.Utils;

import cn.quatarex.library.Net.CallBack;
import cn.quatarex.library.RfCxt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean exists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(File dir) {
        // listFiles is null for a plain file or an unreadable folder; only dir.delete() is then
        // tried, so a plain file is deleted as well.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteDir(child);
                else child.delete();
            }
        }
        // Only the result for the top folder is returned. A child that could not be deleted leaves
        // the folder non-empty, and this delete then returns false.
        return dir.delete();
    }

    /**
     * Writes the body to the file, then tells the callback (when there is one). A write that
     * fails deletes the partial file, and the callback is not told.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file, CallBack callBack) {
        File parent = file.getParentFile();
        // If mkdirs fails, FileOutputStream throws FileNotFoundException, an IOException, which
        // the catch below handles.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // The copy runs in 8 KB chunks, so a large download is never held in memory whole.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                out.flush();
            } finally {
                // The streams are closed whether the copy finished or threw; an exception from the
                // copy still reaches the catch below.
                out.close();
                in.close();
            }
        } catch (IOException e) {
            RfCxt.log("write failed: ", file.getPath(), " ", e.toString());
            // The partial file is deleted, so an incomplete download is not later taken for a
            // finished one.
            file.delete();
            return false;
        }
        // The callback runs only after both streams are closed.
        if (callBack != null) callBack.Success();
        return true;
    }
}
