/*
 * Shows one line built from the installed package's version name and version code, or a failure
 * message if the package lookup fails.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * The version history: the installed version (the server keeps no history).
 */
public class HistoryVersionInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        text.setPadding(padding, padding, padding, padding);
        try {
            // The lookup is for this app's own package, with no extra flags.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName and versionCode fill the format arguments in that order.
            text.setText(getString(R.string.rce_history_installed, info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // This covers a missing package entry, which would otherwise have no text to show.
            text.setText(R.string.rce_operation_failed);
        }
        setContentView(text);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_history_version);
    }
}
