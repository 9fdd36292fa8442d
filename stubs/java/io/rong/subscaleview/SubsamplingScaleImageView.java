/* Stand-in for the IM SDK's zoomable image view: a plain ImageView showing the bitmap (or the file when there is none). */
package io.rong.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubsamplingScaleImageView extends ImageView {
    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapAndFileUri(Bitmap bitmap, Uri uri) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageURI(uri);
        }
    }
}
