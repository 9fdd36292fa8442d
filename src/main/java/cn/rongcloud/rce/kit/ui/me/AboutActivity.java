/*
 * Builds the about screen, with a version label, links to the website and the version history, a
 * manual update check and a hidden debug entry. A tap on the version row shows a loading dialog
 * and calls UpdateApp.checkUpdate. The remote version number is compared with the installed
 * version code, and the result is either an update dialog or a toast. Three calls to
 * convertToDebug within 500 ms ask the user to turn on debug mode, which is stored through
 * CacheTask. The debug row and its divider follow that stored flag on every resume and right after
 * the flag is turned on.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.kit.ui.widget.LoadingDialog;
import cn.rongcloud.rce.kit.ui.widget.PromptDialog;
import cn.rongcloud.rce.kit.update.UpdateApp;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.UpdateVersionInfo;

public class AboutActivity extends BaseActivity {
    /**
     * Uptime timestamps of the last three convertToDebug calls, oldest first; the slots stay zero
     * until three calls have happened.
     */
    private long mHints[] = new long[3];
    private RelativeLayout debugRelativeLayout;
    private View debugLine;
    private LoadingDialog loadingDialog;
    private Context mContext;
    private AppVersionInfo versionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState
        );
        setContentView(R.layout.rce_activity_about);

        mContext = this;
        debugRelativeLayout = (RelativeLayout) findViewById(R.id.rl_rce_debug);
        debugLine = findViewById(R.id.rce_divider_3);
        RelativeLayout versionUpdate = (RelativeLayout) findViewById(R.id.rl_rce_version);
        findViewById(R.id.rl_rce_website).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this,RceWebViewActivity.class);
                intent.putExtra(Const.URL,getResources().getString(R.string.Official_website));
                intent.putExtra(Const.ABOUT,true);
                AboutActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.rce_version_history).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AboutActivity.this.startActivity(new Intent(AboutActivity.this,HistoryVersionInfoActivity.class));
            }
        });

        versionUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkVersion();
            }
        });
        TextView tvVersionCode = (TextView) findViewById(R.id.tv_version_code);
        // The label uses the fixed string from getVersionInfo, not the installed package's version
        // code that checkVersion compares against.
        tvVersionCode.setText(String.format(getResources().getString(R.string.rce_about_version_info), getVersionInfo()));

        debugRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, DebugActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here makes the debug row match the cached flag each time the screen comes
        // back to the front.
        reSetDebugLayout();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_me_about);
    }

    private void checkVersion() {
        // The loading dialog is created once and reused by later checks, and each callback path
        // dismisses it.
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog.create(mContext);
        }
        loadingDialog.show();
        UpdateApp.checkUpdate(new cn.rongcloud.rce.lib.Callback<UpdateVersionInfo>() {
            @Override
            public void onSuccess(UpdateVersionInfo appVersionInfo) {
                loadingDialog.dismiss();
                Log.d("yh_test", "update version:" + appVersionInfo.toString());
                int versionCode = Utils.getVersionCode(mContext);
                // The remote version must be a decimal integer string for parseInt; for example a
                // remote "17" against a local code of 16 opens the dialog, while 16 or lower shows
                // the no-update toast.
                if (Integer.parseInt(appVersionInfo.getVersion()) > versionCode) {
                    showUpdateDialog(appVersionInfo);
                } else {
                    Toast.makeText(mContext, getString(R.string.rce_no_update), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                loadingDialog.dismiss();
                Toast.makeText(mContext, errorCode.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 制作版本更新对话框
     */
    private void showUpdateDialog(final UpdateVersionInfo appVersionInfo) {
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the default one set up by show().
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.update_dialog);

        TextView titleTv = (TextView) dialog.getWindow().findViewById(R.id.dialog_update_title);
        String introduction = String.format(mContext.getString(R.string.rce_update_introduction), appVersionInfo.getVersion());
        titleTv.setText(introduction);

        // 单击取消按钮，关闭对话框
        dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 单击更新按钮
        dialog.getWindow().findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download URL goes to whatever app handles ACTION_VIEW for it, and the dialog
                // stays open afterwards.
                Uri uri = Uri.parse(appVersionInfo.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    public void convertToDebug(View v) {
        // Shifts the window left by one, dropping the oldest tap and putting the current time in
        // the last slot.
        System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
        mHints[mHints.length - 1] = SystemClock.uptimeMillis();
        // The oldest of three taps is compared with now; taps at 1000, 1200 and 1400 ms give 400 ≤
        // 500 and open the prompt, while 1000, 1300 and 1600 give 600 and do nothing. When debug
        // mode is already on, no prompt appears.
        if (SystemClock.uptimeMillis() - mHints[0] <= 500 && !CacheTask.getInstance().isDebugMode()) {
            PromptDialog.OnPromptButtonClickedListener callBack = new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // The flag is stored first so that reSetDebugLayout reads the new value and
                    // reveals the row at once.
                    CacheTask.getInstance().cacheDebugMode(true);
                    Toast.makeText(AboutActivity.this, R.string.rce_about_opened_debug, Toast.LENGTH_LONG).show();
                    reSetDebugLayout();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            };

            // An empty title is passed, so the prompt shows only the message text.
            PromptDialog.newInstance(this, "", getResources().getString(R.string.rce_about_opening_debug))
                    .setPromptButtonClickedListener(callBack)
                    .show();
        }
    }

    private void reSetDebugLayout() {
        // The row and its divider line always switch visibility together.
        if (CacheTask.getInstance().isDebugMode()) {
            debugRelativeLayout.setVisibility(View.VISIBLE);
            debugLine.setVisibility(View.VISIBLE);
        } else {
            debugRelativeLayout.setVisibility(View.GONE);
            debugLine.setVisibility(View.GONE);
        }
    }

    private String getVersionInfo() {
        // A fixed string that is unrelated to Utils.getVersionCode.
        return "1.6.0";
    }
}
