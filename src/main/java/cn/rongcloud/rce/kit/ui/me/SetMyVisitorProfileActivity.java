package cn.rongcloud.rce.kit.ui.me;

import android.os.Bundle;
import android.view.View;

import cn.rongcloud.rce.kit.R;

/**
 * A visitor's profile: like a staff's, without a major company.
 */
public class SetMyVisitorProfileActivity extends SetMyStaffProfileActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.rl_major_company).setVisibility(View.GONE);
    }
}
