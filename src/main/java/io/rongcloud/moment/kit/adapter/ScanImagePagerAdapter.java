/*
 * Shows a list of image URIs as swipeable pages, each holding a zoomable image view, a progress
 * circle, a retry button and a tap mask. instantiateItem builds a fresh ViewHolder per page
 * through bindView, which wires listeners and tags and then calls loadImage. loadImage fetches the
 * image through the shared ImageLoader and updates the overlay views from its callbacks. Taps on
 * the image or mask report the page's URI to the OnClickListener, a tap on the retry button
 * reloads that page, and long presses open a dialog offering save or forward. Both dialog actions
 * resolve the image to a local File through getMediaFile, which checks the disk cache first, then
 * downloads remote URLs or resolves local content URIs.
 */
package io.rongcloud.moment.kit.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.subscaleview.SubsamplingScaleImageView;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.views.CircleProgressView;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;
import io.rongcloud.moment.lib.utils.MediaUtils;

import java.io.File;
import java.util.List;

/**
 * The adapter itself is the click and long-click listener for every page and tells views apart by
 * id and tag.
 */
public class ScanImagePagerAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ScanImagePagerAdapter.class.getSimpleName();

    private Context context;
    /**
     * Indexed by page position; getCount and every lookup read this list directly, so it must not
     * be null and positions must stay within it.
     */
    private List<String> imageUris;
    /**
     * May be null; both tap paths check it before calling.
     */
    private OnClickListener onItemClickListener;

    public interface OnClickListener {
        void onClick(String uri);
    }

    public interface OnDownloadListener {
        void downloadMediaCallback(File imgFile);
    }

    public ScanImagePagerAdapter(Context context,
                                 List<String> imageUris,
                                 OnClickListener onItemClickListener) {
        this.context = context;
        this.imageUris = imageUris;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return imageUris.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Views are not recycled: each page gets a newly inflated view, and that view is also the key
     * object returned to the pager, matching the identity check in isViewFromObject.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder viewHolder = new ViewHolder();
        bindView(container, viewHolder, position);
        container.addView(viewHolder.itemView);
        return viewHolder.itemView;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
     * changes to the list show up even though pages keep no link to the data.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Holds one page's views; the retry button keeps this holder as its tag so a retry reloads
     * into the same views.
     */
    public static class ViewHolder {
        View itemView;
        SubsamplingScaleImageView subsamplingScaleImageView;
        ImageView refreshButton;
        TextView description;
        View viewMask;
        CircleProgressView progressBar;
    }

    private void bindView(ViewGroup container, final ViewHolder holder, int position) {

        holder.itemView = LayoutInflater.from(context)
                .inflate(R.layout.rcm_moment_picture_preview_pager_item, container, false);

        // The page view's Integer position tag is read back by onClick to reload the right URI and
        // by onLongClick to find the URI.
        holder.itemView.setOnLongClickListener(this);
        holder.itemView.setTag(position);

        holder.refreshButton = holder.itemView.findViewById(R.id.refresh_loading);

        holder.description = holder.itemView.findViewById(R.id.description);

        holder.progressBar = holder.itemView.findViewById(R.id.rc_progress);

        holder.viewMask = holder.itemView.findViewById(R.id.view_mask);

        holder.subsamplingScaleImageView = holder.itemView.findViewById(R.id.rc_photoView);

        holder.subsamplingScaleImageView.setOnLongClickListener(this);
        // The image view's tag is set in loadImage to the page URI, so the callback reports the
        // URI last loaded into it.
        holder.subsamplingScaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick((String) holder.subsamplingScaleImageView.getTag());
                }
            }
        });
        holder.refreshButton.setOnClickListener(this);
        // The mask covers the page while loading and after a failure, so taps there still report
        // the URI.
        holder.viewMask.setOnClickListener(this);

        holder.viewMask.setTag(imageUris.get(position));
        holder.refreshButton.setTag(holder);
        loadImage(holder, position);
    }

    /**
     * Called from bindView and again from the retry button; each call rebuilds the options and
     * restarts the load into the same holder.
     */
    private void loadImage(final ViewHolder holder, int position) {
        Drawable placeholder;

        // A null URI becomes an empty string because Uri.parse rejects null; the resulting path is
        // decoded as the loading placeholder, so a local file URI shows its own file while
        // loading.
        String path = Uri.parse(imageUris.get(position) == null ? "" : imageUris.get(position))
                .getPath();
        placeholder = Drawable.createFromPath(path);

        // RGB_565 stores two bytes per pixel with no alpha, about half the memory of ARGB_8888,
        // and ImageScaleType.NONE keeps the decoded image at full size instead of scaling it down.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .considerExifParams(true)
                .build();

        holder.subsamplingScaleImageView.setTag(imageUris.get(position));

        // The target view is null, so ImageLoader only decodes; the listener below must push the
        // bitmap into the image view itself.
        ImageLoader.getInstance().loadImage(imageUris.get(position), null, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.description.setVisibility(View.GONE);
                        holder.viewMask.setVisibility(View.VISIBLE);
                        holder.progressBar.setTop(100);
                        // Progress starts at 1 so the circle shows some fill before the first
                        // progress update arrives.
                        holder.progressBar.setProgress(1);
                    }

                    // A failure shows the retry button but leaves the mask visible, so the page
                    // can still be tapped or retried.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        RLog.e(TAG, "onLoadingFailed failReason: " + failReason.getCause());
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.description.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.description.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.viewMask.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(imageUri)) {
                            // The disk-cache file for the URI is passed along with the bitmap; the
                            // URI is null when the image is not in the disk cache.
                            File file = ImageLoader.getInstance().getDiskCache().get(imageUri);

                            Uri uri = file != null ? Uri.fromFile(file) : null;
                            holder.subsamplingScaleImageView.setBitmapAndFileUri(bitmap, uri);

                        } else {
                            RLog.e(TAG, "Exception: image load complete but uri is null");
                        }
                    }

                    // Cancellation hides the retry button and description but leaves the progress
                    // circle and mask as they were.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.description.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // The maximum is reset from the reported total on each update, so
                        // current/total maps directly onto the circle.
                        holder.progressBar.setMax(total);
                        holder.progressBar.setProgress(current);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The retry button's tag is the ViewHolder and the position comes from the page view's
        // tag, so the retry reloads exactly that page.
        if (view.getId() == R.id.refresh_loading) {
            ViewHolder holder = (ViewHolder) view.getTag();
            loadImage(holder, (int) holder.itemView.getTag());
        } else if (view.getId() == R.id.view_mask) {

            if (onItemClickListener != null) {
                onItemClickListener.onClick((String) view.getTag());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The page view's tag is its Integer position, the image view's the URI String.
        showDialog(view.getTag() instanceof Integer ? imageUris.get((Integer) view.getTag()) : (String) view.getTag());
        // Returning false leaves the long click unconsumed.
        return false;
    }

    private void showDialog(final String imgUri) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() runs before setContentView so the custom layout replaces the dialog's default
        // content; if set earlier, AlertDialog would install its own layout when created.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.rcm_moment_dialog_select_pictures);
        // The layout's view ids are reused: the first text view becomes the forward action and the
        // second the save action.
        final TextView forward = window.findViewById(R.id.tv_taking_pictures);
        TextView save = window.findViewById(R.id.tv_selecting_albums);

        forward.setText(context.getResources().getString(R.string.rc_moment_view_pager_forward));
        save.setText(context.getResources().getString(R.string.rc_moment_view_pager_save));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog closes before the file is resolved; for a remote image with no cached
                // copy, the callback arrives only after the download.
                getMediaFile(imgUri,
                        new OnDownloadListener() {
                            @Override
                            public void downloadMediaCallback(File file) {
                                // Success shows the absolute path of the resolved file; a null or
                                // missing file shows the save-failure text.
                                if (file != null && file.exists()) {
                                    SystemUtils.showMomentToast(context.getApplicationContext(),
                                            file.getAbsolutePath());
                                } else {
                                    SystemUtils.showMomentToast(context.getApplicationContext(),
                                            context.getResources()
                                                    .getString(
                                                            R.string.rc_moment_view_pager_save_media_failure));
                                }
                            }
                        });
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                getMediaFile(imgUri,
                        new OnDownloadListener() {
                            @Override
                            public void downloadMediaCallback(File file) {
                                if (file != null && file.exists()) {
                                    try {
                                        // Passes the forward text view and the file URI to the
                                        // kit's registered moment click handler; any exception
                                        // from this call is printed and dropped.
                                        RongMomentKit.getInstance().getOnMomentClick()
                                                .onForwardClick(forward, Uri.fromFile(file));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A missing file reuses the save-failure message.
                                    SystemUtils.showMomentToast(context.getApplicationContext(),
                                            context.getResources()
                                                    .getString(
                                                            R.string.rc_moment_view_pager_save_media_failure));
                                }
                            }
                        });
            }
        });
    }

    /**
     * 获取媒体文件：先查缓存，远程地址则下载，本地地址则解析出文件路径。
     */
    private void getMediaFile(final String originPath,
                              final OnDownloadListener onDownloadListener) {

        // The listener is called synchronously for a cached, local or unrecognised path, and from
        // the download callback on the UI thread for a remote URL.
        RLog.d(TAG, "origin image-path: " + originPath);

        //先查缓存
        File cacheFile;
        cacheFile = ImageLoader.getInstance().getDiskCache().get(originPath);

        if (cacheFile != null && cacheFile.exists()) {
            RLog.d(TAG, "ImageLoader cache-path: " + cacheFile.getAbsolutePath());
            onDownloadListener.downloadMediaCallback(cacheFile);
            return;
        }

        // For downloads, this name is also the file name under the cache directory that the
        // success callback reads back.
        final String imgName = MediaUtils.getImageName(originPath);

        if (MediaUtils.isLegalRemoteUrl(originPath)) {

            RongMomentClient.getInstance().downLoadFile(originPath, imgName, null,
                    new MomentUICallback<Boolean>() {

                        @Override
                        public void onSuccessOnUiThread(Boolean success) {
                            // The Boolean result is not inspected; the path is rebuilt from the
                            // cache directory and imgName, and callers check that the file exists.
                            File imgFile = new File(
                                    MediaUtils.getCachePath() + File.separator + imgName);
                            RLog.d(TAG, "Download cache-path: " + imgFile.getAbsolutePath());
                            onDownloadListener.downloadMediaCallback(imgFile);
                        }

                        @Override
                        public void onFailOnUiThread(MomentErrorCode errorCode) {
                            onDownloadListener.downloadMediaCallback(null);
                        }
                    }, null);

        } else if (MediaUtils.isLegalLocalUrl(originPath)) {

            // A local URI is resolved through the content resolver to a file path; existence is
            // not checked here, so callers test exists().
            onDownloadListener.downloadMediaCallback(
                    new File(MediaUtils
                            .getFilePathFromContentUri(Uri.parse(originPath), context.getApplicationContext()
                                    .getContentResolver())));

        } else {
            // Paths that are neither valid remote nor valid local URLs yield null, which both
            // dialog actions show as a save failure.
            onDownloadListener.downloadMediaCallback(null);
        }
    }
}
