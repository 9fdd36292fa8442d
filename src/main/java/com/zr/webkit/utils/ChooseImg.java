/*
 * Launches the camera so it writes the photo into a target the app creates beforehand. That target
 * is stored in the static mImageUri, so the image can be read once the camera returns. On Android
 * 10 and later the target is a new empty MediaStore images row. Earlier versions use a temporary
 * JPEG in the public Pictures folder, shared through a FileProvider from Android 7 on, or as a
 * plain file URI before that.
 */
package com.zr.webkit.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseImg {
    private static final String TAG = ChooseImg.class.getSimpleName();
    /**
     * Request codes; CompressUtil.callback compares against RESULT_LOAD_IMAGE to tell gallery
     * picks from camera shots.
     */
    public static int RESULT_LOAD_IMAGE = 100;
    public static int RESULT_CAMERA_IMAGE = 101;
    /**
     * 拍照
     */
    public static Uri mImageUri;

    public void takePhoto(Activity context, int index) {

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // When no app handles image capture, nothing is created, stored or launched.
        if (openCameraIntent.resolveActivity(context.getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on no file path is used; the camera writes into the new MediaStore row.
                mImageUri = createImageUri(context);
            } else {
                File tempFile = createImageFile(context);
                if (tempFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority is the package name plus .FileProvider, which must match
                        // the provider declared in the manifest or getUriForFile throws.
                        mImageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", tempFile);
                    } else {
                        mImageUri = Uri.fromFile(tempFile);
                    }
                } else {
                    // If the temp file could not be created, the camera is not launched and
                    // mImageUri keeps its previous value.
                    return;
                }
            }
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // Lets the camera app write to the content URI it is given as output.
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivityForResult(openCameraIntent, index);
        }
    }

    private Uri createImageUri(Context context) {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    public File createImageFile(Context context) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            // Fails and leaves image null when the Pictures directory is missing or not writable;
            // takePhoto then stops.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
