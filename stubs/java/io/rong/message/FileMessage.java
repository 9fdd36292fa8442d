/* Stand-in for the IM SDK's messages (io.rong.message): a file message pointing at a local file. */
package io.rong.message;

import android.net.Uri;

import java.io.File;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
    private final String localPath;
    private final String name;
    private final long size;
    private String type;

    private FileMessage(File file) {
        localPath = file.getPath();
        name = file.getName();
        size = file.length();
    }

    /**
     * The file of a file: Uri (any number of slashes after "file:" but no host, the path encoded or
     * not), or null when there is no such file.
     */
    public static FileMessage obtain(Uri uri) {
        String s = uri == null ? "" : uri.toString();
        if (!s.startsWith("file:") || !android.text.TextUtils.isEmpty(uri.getAuthority())) {
            return null;
        }
        String path = "/" + s.substring("file:".length()).replaceFirst("^/+", "");
        File file = new File(path).isFile() ? new File(path) : new File(Uri.decode(path));
        return file.isFile() ? new FileMessage(file) : null;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Uri getLocalPath() {
        return Uri.fromFile(new File(localPath));
    }
}
