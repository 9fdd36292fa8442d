/*
 * Inflates the security settings layout, opens PatternLockManageActivity when its pattern-lock row
 * is clicked, and sets the action bar title while hiding its option item.
 */
package cn.rongcloud.rce.kit.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.lock.activity.PatternLockManageActivity;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/** Security settings: the entry to the pattern lock. */
public class SecuritySettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_security_setting);
        // Each click starts a new pattern-lock screen; this screen stays below it on the back
        // stack.
        findViewById(R.id.security_pattern_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecuritySettingActivity.this, PatternLockManageActivity.class));
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_security_setting);
        actionBar.setOptionVisible(View.GONE);
    }
}
