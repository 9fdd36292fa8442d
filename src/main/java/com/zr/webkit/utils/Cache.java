/*
 * Deletes the app's WebView data directory and its cache directory, both located beside the files
 * directory in the app's private data folder. Each tree is walked depth-first so files are removed
 * before their parent folders.
 */
package com.zr.webkit.utils;

import android.content.Context;

import java.io.File;

public class Cache {
    /**
     * 清空缓存文件
     *
     * @param context
     */
    public static void clearCache(Context context) {
        // getFilesDir().getParent() is the app's data root, so these paths resolve to the
        // app_webview and cache folders beside files.
        String app_webview = context.getFilesDir().getParent() + "/app_webview";
        String cache = context.getFilesDir().getParent() + "/cache";
        trimCache(app_webview);
        trimCache(cache);
    }

    /**
     * 清除缓存
     *
     * @param path
     */
    private static void trimCache(String path) {
        try {
            File dir = new File(path);
            // Paths that do not exist or are plain files are skipped.
            if (dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean deleteDir(File dir) {
        // Children are handled first; at the first entry that fails to delete it returns false,
        // leaving that entry and any not yet visited in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir != null && dir.delete();
    }
}
