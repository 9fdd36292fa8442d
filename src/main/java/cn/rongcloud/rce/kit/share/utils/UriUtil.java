package cn.rongcloud.rce.kit.share.utils;

import android.content.Context;
import android.net.Uri;

import cn.rongcloud.rce.kit.ui.util.FileUtils;

import java.io.File;

public class UriUtil {

    /**
     * The absolute path of the file a shared Uri names (a content: Uri's copy), or null.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        File file = uri == null ? null : FileUtils.uriToFileApiQ(context, uri);
        return file == null ? null : file.getAbsolutePath();
    }
}
