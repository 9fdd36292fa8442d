/*
 * Detail page for a robot contact, using the file transfer helper's portrait. A send button opens
 * a private conversation with the robot and closes the page. The portrait is fetched
 * asynchronously from the friend task. Only when it arrives are the views bound, the title and
 * description chosen and the screen filled.
 */
package cn.rongcloud.rce.kit.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.UserBasicInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

public class RobotDetailActivity extends BaseActivity {

    private String userId;
    private String portrait;

    private AsyncImageView portraitView;
    private Button sendMessageButton;
    private TextView nameView;
    private TextView descriptionView;

    private String title = "";
    private String description = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_detail_info);
        userId = getIntent().getStringExtra(Const.USER_ID);
        // Wired before the portrait request, so sending works even if that request never succeeds.
        // The title is still empty at this point, so the conversation would open with an empty
        // title.
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMTask.IMKitApi.startConversation(RobotDetailActivity.this, Conversation.ConversationType.PRIVATE, userId, title);
                finish();
            }
        });
        FriendTask.getInstance().getFileTransferHelperInfo(new SimpleResultCallback<UserBasicInfo>() {
            @Override
            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                portrait = userBasicInfo.getPortraitUrl();
                initViews();
            }
        });
    }

    private void initViews() {
        portraitView = (AsyncImageView) findViewById(R.id.img_portrait);
        nameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_detail);
        sendMessageButton = (Button) findViewById(R.id.btn_send);
        // Replaces the listener set in onCreate with an identical one on the same button.
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMTask.IMKitApi.startConversation(RobotDetailActivity.this, Conversation.ConversationType.PRIVATE, userId, title);
                finish();
            }
        });
        initVariables();
        updateViews();
    }

    private void initVariables() {
        // userId comes straight from the intent extra and must be non-null here. Only the
        // configured file transfer robot gets a title and description. Any other id keeps the
        // empty defaults, so the name stays blank and the description is hidden.
        if (userId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            title = getResources().getString(R.string.rce_file_transfer);
            description = getResources().getString(R.string.rce_file_transfer_description);
        }
    }

    private void updateViews() {
        // Passes the robot drawable as the fallback image along with the fetched portrait URL.
        portraitView.setAvatar(portrait, R.drawable.common_file_robot);
        nameView.setText(title);
        // Example: for the file transfer robot the description string is non-empty, so the view is
        // shown; for any other id it stays "" and the view is gone.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View navView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        View navBack = navView.findViewById(R.id.imgbtn_custom_nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
