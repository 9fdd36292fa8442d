/*
 * Shrinks images for delivery to the page. A two-pass BitmapFactory decode picks an integer sample
 * size from the ratio to 480x800, and bitmapToString re-encodes at JPEG quality 40 and returns a
 * data URI with a base64 payload. Sources can be a file path or a Bitmap; the Bitmap form first
 * goes through a quality-100 JPEG so the same decode options apply.
 */
package com.zr.webkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImgUtils {

    /**
     * 将拍照图片压缩并转为base64字符串
     *
     * @param path
     */
    public static String pushCamera(String path) {
        return bitmapToString(path);
    }

    /**
     * Returns 1 when the image fits 480x800, or when the bounds pass failed and both sizes are -1.
     * Otherwise it returns the smaller rounded ratio. Example: 3000 wide by 4000 high gives
     * widthRatio round(6.25)=6 and heightRatio 5, so 5, which the decoder rounds down to the power
     * of two 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes twice: the first pass only fills the bounds, the second uses the computed sample
     * size. Returns null when the path cannot be decoded, for example an empty path.
     */
    public static Bitmap getSmallBitmap(String filePath) {

        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
        options.inJustDecodeBounds = true;
        // 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
        BitmapFactory.decodeFile(filePath, options);

        // 计算压缩比例,如inSampleSize=4时,图片会压缩成原图的1/4
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // 当inJustDecodeBounds设为false时,BitmapFactory.decodeFile会将图片读取到内存中,同时返回bitmap对象
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);


    }

    /**
     * Needs a non-null bitmap; turning it into JPEG bytes lets decodeByteArray apply inSampleSize,
     * which an in-memory Bitmap cannot take directly. Any transparency is lost in the JPEG step.
     */
    public static Bitmap getSmallBitmap(Bitmap bitmap) {

        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();

        // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
        options.inJustDecodeBounds = true;
        // 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
        BitmapFactory.decodeByteArray(bytes, 0,bytes.length, options);
        // 计算压缩比例,如inSampleSize=4时,图片会压缩成原图的1/4
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // 当inJustDecodeBounds设为false时,BitmapFactory.decodeByteArray会将图片读取到内存中,同时返回bitmap对象
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0,bytes.length, options);


    }

    /**
     * 将bitmap压缩并转为base64字符串
     */
    public static String bitmapToString(Bitmap bitmap) {
        // Null in gives null out; callers treat null as the error result.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 40 gives a smaller string; the logged length is the JPEG byte count, which
        // base64 grows by about a third.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] bytes = baos.toByteArray();
        Log.d("d", "压缩后的大小=" + bytes.length);
        // android.util.Base64 exists from API 8, FROYO; below that null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // NO_WRAP leaves out line breaks, which matters because callers place this string
            // inside single-quoted javascript: code.
            return "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
        } else {
            return null;
        }
    }

    public static String bitmapToString(String path) {

        // Downscales from disk first, then encodes; a path that cannot be decoded gives null.
        return bitmapToString(getSmallBitmap(path));
    }
}
