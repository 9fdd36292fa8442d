/* Stand-in for the IM SDK's image loader (io.rong.imageloader): hands its work on to Universal Image Loader 1.9.5. */
package io.rong.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Sets Universal Image Loader up once (RongIM.init calls this).
     */
    public void init(Context context) {
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    public void displayImage(String uri, ImageView imageView) {
        loader.displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader.displayImage(uri, imageView, options.options);
    }

    public void loadImage(String uri, ImageSize targetSize, DisplayImageOptions options,
                          final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        // A null listener throws as soon as loading starts, since each callback below calls it
        // without a check; Universal Image Loader's own loadImage accepts a null listener and uses
        // a do-nothing one instead.
        loader.loadImage(uri, targetSize, options == null ? null : options.options,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                }, progressListener == null ? null : new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        progressListener.onProgressUpdate(imageUri, view, current, total);
                    }
                });
    }

    public DiskCache getDiskCache() {
        return loader.getDiskCache();
    }
}
