/*
 * Reads and writes whole text files in a folder under the app's private files directory, as UTF-8,
 * and holds the root of the media cache. init must run before any media use, because getMediaDir
 * is built from the root it sets. The text cache methods build their paths from the Context they
 * are given, so they do not depend on init.
 */
package cn.zenvabex.bc.utils;

import android.content.Context;

import cn.zenvabex.bc.constant.BCConstant.BCFileConstant;
import cn.zenvabex.bc.http.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text caches under files/bc/&lt;name&gt;.txt; the media cache lives under files/bc/media.
 */
public class FileUtils {

    private static File sRoot;

    public static void init(Context context) {
        sRoot = new File(context.getFilesDir(), BCFileConstant.FILE_CONSTANT_FILE_FOLDER);
        // Creating the media folder here means MediaManager can write into it without checking.
        new File(sRoot, "media").mkdirs();
    }

    /** The folder of the media cache (set by init). */
    public static File getMediaDir() {
        return new File(sRoot, "media");
    }

    public static void saveStringToCache(Context context, String name, String content) {
        // An empty string is still saved, but null content and a missing name are ignored
        // silently.
        if (StringUtils.getInstance().isNullOrEmpty(name) || content == null) {
            return;
        }
        File file = cacheFile(context, BCFileConstant.FILE_CONSTANT_FILE_FOLDER, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates, so each save fully replaces the earlier content.
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.quietClose(out);
        }
    }

    /** Returns null when there is no cache of that name. */
    public static CacheFile getStringCache(String name, Context context) {
        File file = cacheFile(context, BCFileConstant.FILE_CONSTANT_FILE_FOLDER, name);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file's length when opened, so files over 2 GB would
            // overflow the int cast.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int len = in.read(bytes, read, bytes.length - read);
                // If the file shrank after its length was read, the loop stops at end of file and
                // only the bytes read are decoded.
                if (len < 0) {
                    break;
                }
                read += len;
            }
            CacheFile cacheFile = new CacheFile();
            cacheFile.fileContent = new String(bytes, 0, read, StandardCharsets.UTF_8);
            return cacheFile;
        } catch (Exception e) {
            // Read errors are reported the same way as a missing file: null.
            return null;
        } finally {
            Util.quietClose(in);
        }
    }

    public static boolean deleteCacheFile(Context context, String folder, String name) {
        // This returns false when the file did not exist.
        return cacheFile(context, folder, name).delete();
    }

    private static File cacheFile(Context context, String folder, String name) {
        // For example, folder "x" and name "n" give files/x/n plus the suffix constant.
        return new File(new File(context.getFilesDir(), folder), name + BCFileConstant.CACHE_FILE_SUFFIX);
    }
}
