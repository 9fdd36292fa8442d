/*
 * A screen with a single switch bound to the cached debug-mode flag. The switch shows the current
 * value, and each toggle writes the new value back at once.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.lib.CacheTask;

/**
 * Debug mode, switched off here (AboutActivity switches it on).
 */
public class DebugActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switch is built in code with no attributes and forms the whole content view.
        ListItemSwitchButton debugSwitch = new ListItemSwitchButton(this, null);
        int padding = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        debugSwitch.setPadding(padding, padding, padding, padding);
        debugSwitch.setText(R.string.rce_debug_mode);
        // The initial state is set before the listener is attached, so showing the value does not
        // write it back.
        debugSwitch.setCheckedImmediately(CacheTask.getInstance().isDebugMode());
        debugSwitch.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is cached immediately, with no confirmation step.
                CacheTask.getInstance().cacheDebugMode(isChecked);
            }
        });
        setContentView(debugSwitch);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_debug);
    }
}
