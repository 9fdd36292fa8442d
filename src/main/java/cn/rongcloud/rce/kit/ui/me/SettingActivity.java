/*
 * Inflates the settings layout and wires its security row to open SecuritySettingActivity; the
 * action bar shows the settings title and hides its option item.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.setting.SecuritySettingActivity;

/** Settings: the entry to the security settings. */
public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_setting);
        // Each click starts the security screen without finishing this one, so back returns here.
        findViewById(R.id.setting_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SecuritySettingActivity.class));
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_setting);
        actionBar.setOptionVisible(View.GONE);
    }
}
