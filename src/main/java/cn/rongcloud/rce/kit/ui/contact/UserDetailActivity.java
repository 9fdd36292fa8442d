/*
 * Shows one staff member's portrait, name and mobile number, loaded asynchronously by the id in
 * the USER_ID extra, and offers an "add friend" button.
 */
package cn.rongcloud.rce.kit.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;

/**
 * USER_ID's staff: portrait, name and mobile; "add friend" opens InviteFriendActivity with the
 * extras this screen got.
 */
public class UserDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_user_detail);
        findViewById(R.id.rce_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All of this screen's extras are passed on, USER_ID included, so the invite
                // screen gets the same target.
                startActivity(new Intent(UserDetailActivity.this, InviteFriendActivity.class).putExtras(getIntent()));
            }
        });
        // The views keep their layout contents until the lookup succeeds. Only the success path is
        // overridden here, and it runs on the UI thread.
        UserTask.getInstance().getStaffInfo(getIntent().getStringExtra(Const.USER_ID), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                ((TextView) findViewById(R.id.rce_title)).setText(staffInfo.getName());
                ((TextView) findViewById(R.id.rce_detail)).setText(staffInfo.getMobile());
                ((AsyncImageView) findViewById(R.id.rce_portrait)).setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_user_detail);
    }
}
