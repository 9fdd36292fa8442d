/* Stand-in for the IM SDK's image loader (io.rong.imageloader): the progress listener. */
package io.rong.imageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
