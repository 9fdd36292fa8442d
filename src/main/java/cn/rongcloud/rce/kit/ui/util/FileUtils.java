package cn.rongcloud.rce.kit.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Files behind Uris.
 */
public class FileUtils {

    /**
     * The file of a file: Uri; anything else (a content: Uri) is copied into a file of the cache
     * dir first.
     */
    public static File uriToFileApiQ(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = PhotoUtils.newFile(context, "upload_");
        Uri copied = PhotoUtils.copy(context, uri, file);
        return copied == null ? file : new File(copied.getPath());
    }
}
