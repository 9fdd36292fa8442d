/*
 * Turns a picked, captured or cropped image URI into a compressed base64 JPEG and passes it to the
 * page through dfmFileMgr's cbChooseImg or cbTakeCamera. Below Android 10 the URI is turned into a
 * file path by a class found by name and the image is decoded from disk; from Android 10 it is
 * decoded from a file descriptor. corp stores the caller's request code in lastRequestCode and the
 * crop output in cropFileUri, so the next getDataColumn reports under that code. Each delivery is
 * followed by a portrait upload attempt through a reflectively loaded class, which goes ahead only
 * when the stored user type is 1.
 */
package com.zr.webkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zr.webkit.bean.JsonResult;
import com.zr.webkit.dfm.DfmType;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompressUtil {
    /**
     * -1 means no crop is pending; corp sets it and the next getDataColumn consumes and resets it.
     */
    public static int lastRequestCode = -1;
    public static final int INTENT_CROP = 2;
    /**
     * Edge length in pixels of the square crop output, also written into the output file name.
     */
    private final int LARGE_PORTRAIT_SIZE = 600;
    private final int SMALL_PORTRAIT_SIZE = 150;

    public static void getDataColumn(Uri uri, WebView webView, int index) {
        // A pending crop overrides the index passed in. Example: corp(activity, uri, 100) then
        // getDataColumn(uri, webView, 2) restores 100, so the result goes to cbChooseImg.
        if (lastRequestCode > 0) {
            index = lastRequestCode;
            lastRequestCode = -1;
        }
        // Before Q a file path is needed because ImgUtils.pushCamera decodes from disk; from Q on
        // the content URI is read directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // If uriToFile fails it returns an empty path, decoding then yields no bitmap and the
            // page receives the error result.
            String path = uriToFile(webView.getContext(), uri);
            sysPath(path, webView, index);
        } else {
            getDataForAndroidQ(uri, webView, index);
        }
        // Runs after the callback, whatever its outcome; it returns early unless the stored user
        // type is 1.
        updateNativeAvatar(uri, webView.getContext());
    }

    private static void getDataForAndroidQ(Uri uri, WebView webView, int index) {
        try {
            // Opened read-only and closed as soon as decoding finishes, before the downscale.
            ParcelFileDescriptor parcelFileDescriptor = webView.getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            // Any failure on this path, such as an undecodable image reaching getSmallBitmap as
            // null, lands in the catch and reports the error result.
            bitmap = ImgUtils.getSmallBitmap(bitmap);
            String pic = ImgUtils.bitmapToString(bitmap);
            callback(pic, webView, index);
        } catch (Exception e) {
            e.printStackTrace();
            callback(null, webView, index);
        }
    }

    public static void sysPath(String path, WebView webView, int index) {
        // pushCamera returns null when the file cannot be decoded, which selects the error result
        // in callback.
        String pic = ImgUtils.pushCamera(path);
        callback(pic, webView, index);
    }

    private static void callback(String pic, WebView webView, int index) {
        Map<String, String> map = new HashMap<>();
        map.put("fileBase64", pic);
        // A null pic gives code error with no info; any other value gives success with info
        // holding fileBase64.
        JsonResult<Object> jsonResult = pic == null ? new JsonResult<>("error", "操作失败", null) : new JsonResult<>("success", "操作成功", map);
        // Only RESULT_LOAD_IMAGE maps to cbChooseImg; every other code, including INTENT_CROP when
        // no crop was pending, goes to cbTakeCamera.
        if (index == ChooseImg.RESULT_LOAD_IMAGE) {
            webView.loadUrl("javascript: " + DfmType.dfmFileMgr.toString() + ".cbChooseImg('" + JsonUtil.SerializeMessage(jsonResult) + "')");
        } else {
            webView.loadUrl("javascript: " + DfmType.dfmFileMgr.toString() + ".cbTakeCamera('" + JsonUtil.SerializeMessage(jsonResult) + "')");
        }
    }

    /**
     * Content URI of the most recent crop output file, set by buildUri so a result handler can
     * read the cropped image.
     */
    public static Uri cropFileUri;

    /**
     * Returns true only when a crop handler exists and the launch succeeded; lastRequestCode is
     * set first, even when false is returned.
     */
    public boolean corp(Activity context, Uri inputUri, int index) {
        lastRequestCode = index;
        // Whether any app handles this crop action varies by device, hence the isIntentAvailable
        // check below.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.setDataAndType(inputUri, "image/*");
        cropIntent.putExtra("crop", "true");
        // A 1:1 aspect with 600x600 output gives a square portrait.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", LARGE_PORTRAIT_SIZE); //输出图片的宽度
        cropIntent.putExtra("outputY", LARGE_PORTRAIT_SIZE); //输出图片的高度
        //使用uri接收裁剪的图片
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        final Uri outPutUri = buildUri(context);
        //给裁剪程序添加输出文件的临时写入权限
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, outPutUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // Checking first avoids ActivityNotFoundException when no handler exists; other launch
        // failures are caught below and return false.
        if (this.isIntentAvailable(context, cropIntent)) {

            try {
                context.startActivityForResult(cropIntent, INTENT_CROP);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    private Uri buildUri(Activity context) {
        Uri outPutUri = null;
        // Example: at millis 12345 the name is 12345600X600.jpg, since the number and the size are
        // joined without a separator.
        String fileName = String.valueOf(System.currentTimeMillis()) + LARGE_PORTRAIT_SIZE + "X" + LARGE_PORTRAIT_SIZE + ".jpg";
        outPutUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getApplicationContext().getPackageName() + ".FileProvider", new File(context.getCacheDir(), fileName));
        cropFileUri = outPutUri;
        return outPutUri;
    }

    protected boolean isIntentAvailable(Activity aty, Intent intent) {
        final PackageManager packageManager = aty.getPackageManager();
        List<ResolveInfo> list
                = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves the intent in the default category.
        return list.size() > 0;
    }

    private static void updateNativeAvatar(Uri imgUri, Context context) {
        boolean isLoginPlugin = false;
        String authType = SPUtils.getH5UserType(context);
        // Only the exact string 1 enables the upload; null, empty or any other value skips it.
        if (!TextUtils.isEmpty(authType) && "1".equals(authType)) {
            isLoginPlugin = true;
        }
        if (!isLoginPlugin) return;
        try {
            // Found by name at runtime; if the class, its Context constructor or
            // uploadNativePortrait is missing, the exception is logged and nothing else happens.
            Class<?> clz = Class.forName("cn.rongcloud.rce.kit.ui.util.UploadPortraitUtil");
            Constructor<?> constructor = clz.getDeclaredConstructor(Context.class);
            Object object = constructor.newInstance(context);
            Method method = clz.getMethod("uploadNativePortrait", Activity.class, Uri.class);
            // The method takes an Activity, so the context must be one or invoke throws
            // IllegalArgumentException, which the same catch absorbs.
            method.invoke(object, context, imgUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String uriToFile(Context context, Uri imgUri) {
        // An empty string is the failure value, returned when the lookup, the call or getPath
        // throws, including when the call returns null.
        String path = "";
        try {
            Class<?> clz = Class.forName("cn.rongcloud.rce.kit.ui.util.FileUtils");
            Method method = clz.getMethod("uriToFileApiQ", Context.class, Uri.class);
            //方法是static，所以可以传null
            File file = (File) method.invoke(null, context, imgUri);
            path = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
