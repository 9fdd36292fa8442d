/*
 * Lets the user shoot or pick a portrait photo and uploads it as a large image followed by an
 * optional thumbnail, passing both resulting URLs to a listener. The Context constructor wires
 * PhotoUtils' photo result straight into uploadPortraitImage, which uploads each file through
 * uploadImage. uploadNativePortrait skips the picker: it compresses its own thumbnail and, once
 * both uploads finish, saves the URLs to the current staff profile and refreshes the IM user
 * cache. The no-argument constructor leaves photoUtils and context unset, and the picking,
 * compressing and uploading methods all rely on them.
 */
package cn.rongcloud.rce.kit.ui.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.kit.ui.widget.BottomMenuDialog;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imlib.model.UserInfo;

import java.io.File;

public class UploadPortraitUtil {

    public interface OnUploadPortraitListener {
        void onUploadSuccess(String thumbUrl, String largeUrl);

        void onUploadFailed(RceErrorCode errorCode);
    }

    private PhotoUtils photoUtils;
    private OnUploadPortraitListener uploadPortraitListener;
    private BottomMenuDialog dialog;
    private Context context;

    public UploadPortraitUtil() {
    }

    public UploadPortraitUtil(Context context) {
        this.context = context;
        this.photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri thumbUri, Uri largeUri) {
                // The listener field is read when the photo result arrives, not when the callback
                // is built, so a listener set later through setUploadPortraitListener still
                // receives the outcome.
                uploadPortraitImage(thumbUri, largeUri, uploadPortraitListener);
            }

            @Override
            public void onPhotoCancel() {

            }
        });
    }

    public void uploadNativePortrait(final Activity activity, final Uri source){
        // The untouched source is uploaded as the large image and the compressed copy as the
        // thumbnail.
        final Uri thumbUri = photoUtils.compressThumbUri(activity,source);
        uploadPortraitImage(thumbUri, source, new OnUploadPortraitListener() {
            @Override
            public void onUploadSuccess(final String thumbUrl, final String largeUrl) {
                // The cached staff object is changed in place, and only after the server confirms
                // the portrait update.
                final StaffInfo info = CacheTask.getInstance().getMyStaffInfo();
                UserTask.getInstance().updateStaffPortrait(info.getUserId(), thumbUrl,
                        largeUrl, new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                                info.setPortraitUrl(thumbUrl);
                                info.setPortraitBigUrl(largeUrl);

                                String name = info.getName();
                                String showName = name;
                                // The alias wins when it is non-empty: a name "Li" with alias
                                // "Boss" is shown as "Boss". thumbUrl may be "" when the thumbnail
                                // upload failed or was skipped.
                                if (!TextUtils.isEmpty(info.getAlias())) {
                                    showName = info.getAlias();
                                }
                                UserInfo detail = new UserInfo(info.getUserId(), showName, Uri.parse(thumbUrl));
                                IMTask.IMKitApi.refreshUserInfoCache(detail);
                            }
                        });

            }

            @Override
            public void onUploadFailed(RceErrorCode errorCode) {

            }
        });
    }

    /**
     * Only a failure of the large image counts as a failure. The thumbnail is uploaded after the
     * large one succeeds, and a missing thumbnail or a failed thumbnail upload still reports
     * success with "" as the thumbnail URL. Local crop files are deleted on every path once they
     * are no longer needed.
     */
    public void uploadPortraitImage(final Uri thumbUri, final Uri largeUri, final OnUploadPortraitListener listener) {
        if (largeUri == null || TextUtils.isEmpty(largeUri.getPath())) {
            if (listener != null) {
                listener.onUploadFailed(RceErrorCode.ARGUMENT_ERROR);
            }
        } else {
            uploadImage(largeUri, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(final String largePortraitUri) {
                    // With no usable thumbnail, the large URL alone is reported, for example ("",
                    // largeUrl).
                    if (thumbUri == null || TextUtils.isEmpty(thumbUri.getPath())) {
                        if (listener != null) {
                            listener.onUploadSuccess("", largePortraitUri);
                        }
                    } else {
                        uploadImage(thumbUri, new SimpleResultCallback<String>() {
                            @Override
                            public void onSuccessOnUiThread(String thumbPortraitUri) {
                                if (listener != null) {
                                    listener.onUploadSuccess(thumbPortraitUri, largePortraitUri);
                                }
                                photoUtils.clearCropFile(thumbUri);
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                if (listener != null) {
                                    listener.onUploadSuccess("", largePortraitUri);
                                }
                                photoUtils.clearCropFile(thumbUri);
                            }
                        });
                    }
                    // The large crop file is cleared in both thumbnail branches, because its
                    // upload has already finished.
                    photoUtils.clearCropFile(largeUri);
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    // The parent handler runs before the listener is told about the failure. Both
                    // files are then cleared, because the thumbnail upload never starts.
                    super.onFailOnUiThread(errorCode);
                    if (listener != null) {
                        listener.onUploadFailed(errorCode);
                    }
                    photoUtils.clearCropFile(largeUri);
                    photoUtils.clearCropFile(thumbUri);
                }
            });
        }
    }

    /**
     * A null uri, or one without a path, returns without calling the callback at all. Callers
     * therefore need to check the uri first, as uploadPortraitImage does, or they will never get
     * an answer.
     */
    public void uploadImage(Uri uri, final SimpleResultCallback<String> callback) {
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            File uriToFile = FileUtils.uriToFileApiQ(context, uri);
            ThemeTask.getInstance().uploadFile(uriToFile, new SimpleResultCallback<String>() {
                @Override
                public void onSuccessOnUiThread(String s) {
                    if (callback != null) {
                        callback.onSuccessOnUiThread(s);
                    }
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailOnUiThread(errorCode);
                    }
                }
            });
        }
    }

    public void showPhotoDialog() {
        // Any dialog still on screen is dismissed before the field is replaced, so two menus are
        // never left open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new BottomMenuDialog(context);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The cast requires that the Context passed to the constructor be an Activity. The
                // confirm button opens the camera and the middle button opens the gallery.
                photoUtils.takePicture(((Activity) context));
            }

        });
        dialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                photoUtils.selectPicture(((Activity) context));
            }
        });
        dialog.show();
    }

    public PhotoUtils getPhotoUtils() {
        return photoUtils;
    }

    /**
     * Both accessors delegate to PhotoUtils, which holds the upload file uri; this class keeps no
     * copy of it.
     */
    public Uri getUploadFileUri() {
        return getPhotoUtils().getUploadFileUri();
    }

    public void setUploadFileUri(Uri uri) {
        getPhotoUtils().setUploadFileUri(uri);
    }

    public void setUploadPortraitListener(OnUploadPortraitListener uploadPortraitListener) {
        this.uploadPortraitListener = uploadPortraitListener;
    }
}
