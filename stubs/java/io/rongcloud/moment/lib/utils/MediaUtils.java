/* Stand-in for the moment SDK's media helpers (io.rongcloud.moment.lib.utils). */
package io.rongcloud.moment.lib.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import io.rongcloud.moment.kit.RongMomentKit;

public class MediaUtils {
    /** The last path segment of the url, or a name made from its hash when it has none. */
    public static String getImageName(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "moment_" + Math.abs(String.valueOf(url).hashCode()) + ".jpg" : name;
    }

    public static boolean isLegalRemoteUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isLegalLocalUrl(String url) {
        return url != null && (url.startsWith("file://") || url.startsWith("content://"));
    }

    /** The moment folder in the app's cache dir (made when missing). */
    public static String getCachePath() {
        File dir = new File(RongMomentKit.getInstance().getContext().getCacheDir(), "moment");
        dir.mkdirs();
        return dir.getPath();
    }

    /** The file behind a file: or media content: Uri; "" when there is none. */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            path = null;
        }
        return path == null ? "" : path;
    }
}
