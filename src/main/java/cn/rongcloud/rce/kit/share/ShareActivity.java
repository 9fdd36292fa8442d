package cn.rongcloud.rce.kit.share;

import android.os.Bundle;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

/**
 * Receives another app's ACTION_SEND of a file and hosts ShareListFragment, which picks the
 * conversation it goes to.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_share);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_share);
    }
}
