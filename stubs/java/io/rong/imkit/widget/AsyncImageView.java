/* Stand-in for the IM kit's portrait view (io.rong.imkit.widget.AsyncImageView): an ImageView loading through the image loader. */
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

public class AsyncImageView extends ImageView {
    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(Uri uri) {
        ImageLoader.getInstance().displayImage(uri == null ? null : uri.toString(), this);
    }

    public void setAvatar(String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(defaultRes);
        } else {
            ImageLoader.getInstance().displayImage(url, this, new DisplayImageOptions.Builder().showImageOnFail(defaultRes).build());
        }
    }

    /**
     * Someone without a portrait: shows the default.
     */
    public void setAvatar(String id, String name, int defaultRes) {
        setImageResource(defaultRes);
    }
}
