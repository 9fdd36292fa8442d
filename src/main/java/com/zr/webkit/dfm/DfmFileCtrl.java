/*
 * Lets page JavaScript open URLs, view documents, and pick or capture images. openDocument maps
 * each URL to its own path under the external cache. It opens the file at once if it is already
 * there, or downloads it with FileDownloader and opens it on completion, so a repeated request
 * reuses the cached copy. Image picking and camera capture only start activities, and their
 * results return to the host Activity under ChooseImg's request codes.
 */
package com.zr.webkit.dfm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zr.webkit.utils.ChooseImg;
import com.zr.zrlibrary.ComWebView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DfmFileCtrl {
    private final String TAG = this.getClass().getSimpleName();

    private WebView webView;

    public DfmFileCtrl(WebView webView){
        this.webView = webView;
    }

    @JavascriptInterface
    public void openFile(String params){
        Log.d(TAG, "chooseFile=");

        Context context = webView.getContext();

        // A missing url field prints the exception and opens nothing.
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.getString("url");

            Intent intent = new Intent(context, ComWebView.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * {"type": "docx","url": "http://....."}
     */
    @JavascriptInterface
    public void openDocument(String params){
        // The empty defaults let a parse failure reach the empty-url check and its failure toast.
        // If url parses but type is missing, url is kept and type stays empty.
        String url = "";
        String type = "";

        try {
            JSONObject jsonObject = new JSONObject(params);
            url = jsonObject.getString("url");
            type = jsonObject.getString("type");
        }  catch (Exception e) {
            e.printStackTrace();
        }

        final Context context = webView.getContext();

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // null means the name taken from the url would resolve outside its cache folder.
        final String path = getFilePathByUrl(url, type);
        if (path == null) {
            Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any file already at the path is opened as is, and no download runs.
        if (new File(path).exists()) {
            openWordActivity(context, path);
        } else {
            // setup runs before getImpl on each download. Only completion opens the file, and the
            // page is told nothing about the download.
            FileDownloader.setup(context);
            FileDownloader.getImpl().create(url)
                    .setPath(path)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void started(BaseDownloadTask task) {
                            Log.d("yh_test", "download started");
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            openWordActivity(context, path);
                        }
                    }).start();
        }
    }

    /**
     * Opens the file in a container activity found by name, with the operate 1 and file_path
     * extras. An absent class is printed and ignored.
     */
    private void openWordActivity(Context context, String path) {
        Log.d("yh_test", "openWordActivity, path = " + path);
        try {
            Class containerClass = Class.forName("cn.rongcloud.rce.kit.ui.common.FragmentContainerActivity");
            Intent intent = new Intent(context, containerClass);
            intent.putExtra("operate", 1);
            intent.putExtra("file_path", path);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFilePathByUrl(String url, String type) {
        // one folder per url, so urls ending in the same name keep their own files
        String dirPath = webView.getContext().getExternalCacheDir().getAbsolutePath() + File.separator
                + UUID.nameUUIDFromBytes(url.getBytes());
        String fileName = "";
        if (url.lastIndexOf("/") > 0) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } else {
            fileName = System.currentTimeMillis() + "";
        }
        // Any dot, as in v1.2-notes, counts as an existing extension, so no type is appended.
        if (fileName.lastIndexOf(".") < 0) {
            fileName = fileName + "." + type;
        }
        String absPath = dirPath + File.separator + fileName;
        try {
            String basePath = new File(dirPath).getCanonicalPath();
            String targetPath = new File(absPath).getCanonicalPath();
            if (!targetPath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return absPath;
    }

    @JavascriptInterface
    public void chooseImg(String params){
        Log.d(TAG, "chooseImg=");
        Activity activity = (Activity) webView.getContext();
        // The picked image returns to the host Activity under ChooseImg.RESULT_LOAD_IMAGE.
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        activity.startActivityForResult(intent, ChooseImg.RESULT_LOAD_IMAGE);
    }

    @JavascriptInterface
    public void takeCamera(String params){
        Log.d(TAG, "takeCamera=");

        Activity activity = (Activity) webView.getContext();

        // Capture is handed to ChooseImg with RESULT_CAMERA_IMAGE as the request code.
        new ChooseImg().takePhoto(activity, ChooseImg.RESULT_CAMERA_IMAGE);
    }
}
