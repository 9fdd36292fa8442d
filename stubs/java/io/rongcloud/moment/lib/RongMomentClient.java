/* Stand-in for the moment SDK's client (io.rongcloud.moment.lib): downloads a file over HTTP into a folder. */
package io.rongcloud.moment.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;
import io.rongcloud.moment.lib.utils.MediaUtils;

public class RongMomentClient {
    private static final RongMomentClient instance = new RongMomentClient();

    public interface ProgressListener {
        void onProgress(long current, long total);
    }

    public static RongMomentClient getInstance() {
        return instance;
    }

    /**
     * Downloads url into dir/fileName (dir null: MediaUtils.getCachePath()); true when stored. A
     * failed download leaves no file behind.
     */
    public void downLoadFile(final String url, final String fileName, final String dir,
                             final MomentUICallback<Boolean> callback, final ProgressListener progress) {
        final File file = new File(dir == null ? MediaUtils.getCachePath() : dir, fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    long total = connection.getContentLengthLong();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            if (progress != null) {
                                progress.onProgress(current, total);
                            }
                        }
                    }
                    callback.onSuccess(true);
                } catch (Exception e) {
                    file.delete();
                    callback.onFail(MomentErrorCode.NETWORK_ERROR);
                }
            }
        }).start();
    }
}
