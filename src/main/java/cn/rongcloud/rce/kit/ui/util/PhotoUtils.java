package cn.rongcloud.rce.kit.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the album into a file of the cache dir (the
 * upload file), makes a small thumb of it and hands both to the listener. The activity hands its
 * results on to {@link #onActivityResult}.
 */
public class PhotoUtils {
    public static final int REQUEST_CAMERA = 61;
    public static final int REQUEST_ALBUM = 62;
    private static final int THUMB_SIZE = 240;

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri thumbUri, Uri largeUri);

        void onPhotoCancel();
    }

    private final OnPhotoResultListener listener;
    private Uri uploadFileUri;

    public PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    public void takePicture(Activity activity) {
        File file = newFile(activity, "portrait_");
        if (file == null) {
            return;
        }
        uploadFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void selectPicture(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    /**
     * The camera's or the album's answer: the picture (a picked one copied to the upload file) and
     * its thumb to the listener. False when the request was not ours.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ALBUM) {
            uploadFileUri = data == null || data.getData() == null ? null : copy(activity, data.getData(), newFile(activity, "portrait_"));
        }
        if (resultCode != Activity.RESULT_OK || uploadFileUri == null) {
            listener.onPhotoCancel();
        } else {
            listener.onPhotoResult(compressThumbUri(activity, uploadFileUri), uploadFileUri);
        }
        return true;
    }

    /**
     * A JPEG of at most about THUMB_SIZE pixels a side made from the picture; null when it can't be
     * read.
     */
    public Uri compressThumbUri(Activity activity, Uri source) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            File thumb = newFile(activity, "thumb_");
            if (bitmap == null || thumb == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(thumb)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return Uri.fromFile(thumb);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Deletes the picture file this class made (file: Uris only). */
    public void clearCropFile(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
        }
    }

    public Uri getUploadFileUri() {
        return uploadFileUri;
    }

    public void setUploadFileUri(Uri uploadFileUri) {
        this.uploadFileUri = uploadFileUri;
    }

    /** Copies what the uri names into the file; its file: Uri, or null when it can't be read. */
    static Uri copy(Context context, Uri source, File target) {
        if (target == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Uri.fromFile(target);
        } catch (IOException | RuntimeException e) {
            target.delete();
            return null;
        }
    }

    static File newFile(Context context, String prefix) {
        try {
            return File.createTempFile(prefix, ".jpg", context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }
}
