/*
 * Checks a server for a newer app package or resource bundle and drives the update UI. start seeds
 * the stored resource version and runs showModal on a worker thread. showModal posts the app id
 * and current versions, parses the reply with Gson, and then opens the update dialog through
 * openModal, starts a silent DownloadTask, or sends the splash caller on to MainActivity. The
 * activity also acts as DownloadTask's itemUpdate listener. Its fields carry the chosen package
 * details and the dialog between these steps, so showModal must run before openModal or the
 * download.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.horitech.com.MainActivity;
import cn.horitech.com.R;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.HXCommandPlugin.CommonResponse;
import org.apache.cordova.HXCommandPlugin.UpdateInfo;
import org.apache.cordova.HXCommandPlugin.VersionInfo;

/**
 * runOnUiThread is called on this Activity instance to move dialog and download work onto the UI
 * thread. Implementing itemUpdate lets DownloadTask call back OmnClick.
 */
public class DetectionUpdate extends Activity implements DownloadTask.itemUpdate {
    /**
     * Holds the most recent download and is replaced on each start. It stays null until a download
     * begins, and getupdata2 checks for that.
     */
    private DownloadTask downloadTask;
    //    插件的全局context
    private Context thisContext;
    //    插件的全局context class
    private Activity thisActivity;
    //    进度条
    private TextView pro_start;
    //    强制更新弹窗
    AlertDialog dialog;
    //    弹框提示
    TextView warming;
    //    强制更新按钮
    Button updateButton;
    //    取消更新按钮
    Button unUpdateButton;
    //    关闭底部更新条
    Button closeBar;
    //    更新进度条
    ProgressBar progressBar;
    //    更新标题栏
    TextView textTitle;
    //   是否需要更新
    Boolean needUpdateClient;
    //    apk下载链接
    private String apkUrl = "";
    //    apk应用类型
    private String apkType = "";
    //    apk更新描述
    private String apkDescription = "";
    //    升级是否是静默安装
    private Boolean apkLoadType = false;

    /**
     * Filled from the chosen VersionInfo and handed to DownloadTask as the file name.
     */
    private String apkName = "";
    //    升级是的类型
    private String updateType = "";
    //    升级apk的MD5
    private String apkMD5 = "";
    //    静默安装方式
    private String silentType = "";
    //    强制更新
    private Boolean isMandatory = false;

    /**
     * While needUpdateClient is null nothing happens. Once showModal has set it to false, because
     * the server said no client update or because a client update dialog was opened, each resume
     * starts MainActivity.
     */
    protected void onResume() {
        super.onResume();
        Log.e("needUpdateClient", "needUpdateClient   " + needUpdateClient);
        if (needUpdateClient != null && needUpdateClient == false) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);

        }
    }

    /**
     * updateType records the caller; the value splash makes every skip, close or no-update outcome
     * continue to MainActivity. SPUtils is initialised here before anything else reads it.
     */
    public void start(Context context, String update) {
        updateType = update;
//        初始化SharedPreferences
        SPUtils.init(context);
//        公共上下文传递
        thisContext = context;
        int resourceVersion = thisContext.getResources().getInteger(R.integer.resource_version);
        Object sourceVersion = SPUtils.get("sourceVersion", "0");
        // A stored sourceVersion other than 0 is written back unchanged. When it is absent, the
        // default 0 applies and the bundled resource_version is stored as a string in its place.
        if (sourceVersion != null && !sourceVersion.toString().equals("0")) {
            Log.d("当前资源版本信息有", sourceVersion.toString());
            SPUtils.put("sourceVersion", sourceVersion);
        } else {
            Log.d("当前资源版本信息没有", sourceVersion.toString());
//            初始化当前资源包版本
            SPUtils.put("sourceVersion", String.valueOf(resourceVersion));
        }

        // showModal waits for GetRequest.sendRequest's reply before parsing, so it runs off the
        // calling thread. Any exception is only printed, and then no navigation happens.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.d("设备信息:", SPUtils.deviceMsg());
//                    显示强更弹窗
                    showModal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Branches on the reply: client update first, then resource update, else nothing to do.
     */
    public void showModal() {
        final Intent homeIntent =
                new Intent(thisContext.getApplicationContext(), MainActivity.class);
//        获取appId
        final String appId = thisContext.getResources().getString(R.string.app_id);
//        获取升级更新地址
        final String updateUrl = thisContext.getResources().getString(R.string.update_url);
//        获取当前客户端版本
        final int clientVersionCode = SPUtils.getVersionCode();
        Log.d("当前客户端版本", clientVersionCode + "");
        Log.d("当前资源版本", String.valueOf(SPUtils.get("sourceVersion", "b")));
//        获取当前的资源版本
        Map<String, String > data = new HashMap<>();
        // The default b appears only if sourceVersion is missing, which start prevents by seeding
        // it.
        data.put("resourceVersionCode", String.valueOf(SPUtils.get("sourceVersion", "b")));
        data.put("platformType", "00");
        data.put("clientVersionCode", String.valueOf(clientVersionCode));
        data.put("appId", appId);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Underscore naming maps JSON keys onto camelCase fields, for example download_url onto
        // VersionInfo.downloadUrl.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        CommonResponse commonResponse = gsonBuilder.create().fromJson(GetRequest.sendRequest(updateUrl, data, "post"), CommonResponse.class);
        int appFlags = thisContext.getApplicationInfo().flags;
        // Debuggable builds open MainActivity right away, whatever the update result turns out to
        // be.
        if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            thisContext.startActivity(homeIntent);
        }

        if (commonResponse != null) {
            // Only code 3000 counts as a usable reply. Any other code, a null reply, a missing
            // body, or both flags null means nothing to do; for splash that leads to MainActivity.
            if (commonResponse.getCode() == 3000) {
                final UpdateInfo updateInfo = commonResponse.getBody();
                if (updateInfo != null) {
                    if (updateInfo.getNeedUpdateClient() == null && updateInfo.getNeedUpdateResource() == null) {
                        Log.d("aaaaas是否有数据", "aaa");
                        if (updateType.equals("splash")) {
                            thisContext.startActivity(homeIntent);
                        }
                    } else {
                        System.out.println("aaaa11");
//                    是否需要客户端更新
                        final Boolean needUpdateClient1;
                        // needUpdateClient ends false both when the server says false and when a
                        // client update is offered. It stays null only when the server omits the
                        // flag, and onResume acts on the false case.
                        this.needUpdateClient = needUpdateClient1 = updateInfo.getNeedUpdateClient();
                        // The client update takes priority: when both flags are true, only the apk
                        // path runs.
                        if (needUpdateClient1 != null && needUpdateClient1) {
                            this.needUpdateClient = false;
                            final VersionInfo clientVersionInfo = updateInfo.getClientVersionInfo();
                            apkUrl = clientVersionInfo.getDownloadUrl();
                            apkDescription = clientVersionInfo.getDescription();
                            apkName = clientVersionInfo.getFileName();
                            apkType = "apk";
                            final int bundleVersion = clientVersionInfo.getVersionCode();
//                        当前包不是静默安装
                            apkLoadType = false;
//                        设置更新后的版本号
                            SPUtils.put("apkVersion", String.valueOf(clientVersionInfo.getVersionCode()));
                            isMandatory = clientVersionInfo.getMandatory();

                            // This thread only hops to the UI thread, where openModal builds its
                            // views.
                            Thread thread2 = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("打开应用", "==========");
                                            openModal(isMandatory, apkUrl, apkType, apkDescription, bundleVersion, apkName, apkLoadType);
                                        }
                                    });
                                }
                            };
                            thread2.start();
                        } else {
//                        升级静默更新资源
                            final Boolean needUpdateResource = updateInfo.getNeedUpdateResource();
                            if (needUpdateResource != null && needUpdateResource) {
                                final VersionInfo apkInfo = updateInfo.getResourceVersionInfo();
                                apkUrl = apkInfo.getDownloadUrl();
                                apkDescription = apkInfo.getDescription();
                                apkName = apkInfo.getFileName();
                                apkType = "bundle";
                                final int bundleVersion = apkInfo.getVersionCode();
//                                获取当前的更新类型 true为静默更新 反之 弹窗
                                apkLoadType = apkInfo.getSilent();
                                isMandatory = apkInfo.getMandatory();
                                Log.d("打开资源", "==========");
                                // A silent resource update skips the dialog and downloads at once
                                // using installMode as silentType. A non-silent one opens the same
                                // dialog as an apk, with type bundle.
                                if (apkLoadType) {
                                    Thread thread2 = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    silentType = apkInfo.getInstallMode();
                                                    downloadTask = new DownloadTask(thisContext, progressBar, apkType, apkName, bundleVersion, apkLoadType, silentType, updateType);
                                                    downloadTask.execute(apkUrl);
                                                    downloadTask.setItemUpdate(DetectionUpdate.this);
                                                }
                                            });
                                        }
                                    };
                                    thread2.start();
                                } else {
                                    Thread thread2 = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("打开应用", "==========");
                                                    openModal(isMandatory, apkUrl, apkType, apkDescription, bundleVersion, apkName, apkLoadType);
                                                }
                                            });
                                        }
                                    };
                                    thread2.start();
                                }
                            }
                        }
                    }
                } else {
                    Log.d("aaaaas是否有数据", "aaa");
                    if (updateType.equals("splash")) {
                        thisContext.startActivity(homeIntent);
                    }
                }
            } else {
                Log.d("aaaaas是否有数据", "aaa");
                if (updateType.equals("splash")) {
                    thisContext.startActivity(homeIntent);
                }
            }
        } else {
            Log.d("aaaaas是否有数据", "aaa");
            if (updateType.equals("splash")) {
                thisContext.startActivity(homeIntent);
            }
        }
    }

    /**
     * Builds the update dialog on the UI thread. For a mandatory update the skip button and close
     * bar stay hidden and touching outside does not dismiss, so update is the only way on. For an
     * optional update the user can skip, or close the bar once the download is running.
     */
    private void openModal(final boolean mandatory, final String downURL, final String type, String content, final Integer version, final String name, final Boolean isSilent) {
//        主界面
        final Intent homeIntent =
                new Intent(thisContext.getApplicationContext(), MainActivity.class);
        AlertDialog.Builder aletrDialog = new AlertDialog.Builder(thisContext);
        // The dialog is created once and reused. Each call still inflates a new view and rebinds
        // the button and progress fields.
        if (dialog == null) {
            dialog = aletrDialog.create();
        }
        dialog.setCancelable(false);
        Log.d("打开modal", "==========");
        View view = LayoutInflater.from(thisContext).inflate(R.layout.updatemodal, null, false);
        updateButton = view.findViewById(R.id.update);
        unUpdateButton = view.findViewById(R.id.unUpdate);
        closeBar = view.findViewById(R.id.closeBar);
        progressBar = view.findViewById(R.id.progressBar);
        if (!mandatory) {
            unUpdateButton.setVisibility(View.VISIBLE);
        } else {
            unUpdateButton.setVisibility(View.GONE);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                直接下载更新
                progressBar.setVisibility(View.VISIBLE);
                if (!mandatory) {
                    closeBar.setVisibility(View.VISIBLE);
                }
                updateButton.setVisibility(View.GONE);
                unUpdateButton.setVisibility(View.GONE);
                Log.d("类型", type);
                Log.d("文件名", name);
                // silentType keeps whatever a silent resource path last set on this instance, else
                // its initial value.
                downloadTask = new DownloadTask(thisContext, progressBar, type, name, version, isSilent, silentType, updateType);
                downloadTask.setItemUpdate(DetectionUpdate.this);
                downloadTask.execute(downURL);
                System.out.println("----------------" + downloadTask);
            }
        });
        // The close bar becomes visible only for optional updates after updateButton has created
        // downloadTask. It cancels that task, dismisses the dialog, and sends splash callers on to
        // MainActivity.
        closeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                关闭下载任务
                downloadTask.cancel(true);
                dialog.dismiss();
                if (updateType.equals("splash")) {
                    thisContext.startActivity(homeIntent);
                }
            }
        });
        unUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                取消更新，进入应用
                dialog.dismiss();
                if (updateType.equals("splash")) {
                    thisContext.startActivity(homeIntent);
                }
            }
        });
        TextView updateContent = view.findViewById(R.id.updateContent);
        TextView updateTitle = view.findViewById(R.id.updateTitle);
        // append adds after any text the layout already sets, so the version code follows the
        // layout's title text.
        updateTitle.append(version.toString());
        updateContent.append(content);
        dialog.setView(view);
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.horizontalMargin = 0f;
        dialog.getWindow().setAttributes(p);
//        点击空白消失（强制更新时不可取消）
        dialog.setCanceledOnTouchOutside(!mandatory);
//        透明化下载背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void OmnClick() {
        if (dialog == null)
            return;
        dialog.dismiss();
    }

    /**
     * Reports DownloadTask's updataboo flag, or false when no download has been started.
     */
    public boolean getupdata2() {
        if (downloadTask == null) {
            return false;
        }
        return downloadTask.updataboo;
    }
}
