package cn.rongcloud.rce.lib.utils;

import android.content.Context;

import java.io.File;

public class Utils {
    /**
     * Where downloaded attachments go; made when missing.
     */
    public static String getAttachDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "attach");
        dir.mkdirs();
        return dir.getPath();
    }
}
