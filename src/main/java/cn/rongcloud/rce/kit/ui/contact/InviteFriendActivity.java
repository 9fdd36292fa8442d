/*
 * Screen for sending a friend invitation with an editable verification message. The text is
 * prefilled from the signed-in user's name. The send action in the action bar checks connectivity
 * and ignores rapid repeat taps before calling the friend task, and the activity closes on
 * success. When a REQUEST_ID extra is present, that request's stored status is moved to INVITE and
 * an event is posted so listeners on the event bus can refresh.
 */
package cn.rongcloud.rce.kit.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.eventbus.EventBus;

/**
 * 邀请联系人添加好友
 */
public class InviteFriendActivity extends BaseActivity{

    private static final String TAG = "InviteFriendActivity";

    private String userId;
    /**
     * Optional; when it is empty or null, a successful invite leaves the stored friend requests
     * untouched.
     */
    private String requestId;

    private TextView tvRightTitle;
    private ImageView imgBack;
    private TextView tvNavTitle;

    private EditText edContent;
    private ImageView imgClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_invite_firend);
        userId = getIntent().getStringExtra(Const.USER_ID);
        requestId = getIntent().getStringExtra(Const.REQUEST_ID);
        edContent = (EditText) findViewById(R.id.rce_edit_content);
        StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        String textStr = String.format(getString(R.string.rce_i_am), staffInfo.getName());
        edContent.setText(textStr);
        // Places the cursor after the prefilled text so the user can keep typing.
        edContent.setSelection(edContent.length());
        imgClear = (ImageView) findViewById(R.id.iv_clear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edContent.setText(null);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View v = actionBar.setActionBar(R.layout.rce_title_invite);
        tvRightTitle = (TextView) v.findViewById(R.id.rce_right_title);
        imgBack = (ImageView) v.findViewById(R.id.rce_img_back);
        tvNavTitle = (TextView) v.findViewById(R.id.rce_tv_title);
        tvRightTitle.setText(R.string.rce_send);
        tvNavTitle.setText(R.string.rce_verification_request);

        tvRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNetWorkAvailable(InviteFriendActivity.this)) {
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The network check runs first, so taps while offline only show the toast and
                // return before the double-click check.
                if (Utils.isFastDoubleClick())
                    return;
                doInviteFriend();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doInviteFriend() {
        FriendTask.getInstance().inviteFriend(userId, edContent.getText().toString(), new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(InviteFriendActivity.this, R.string.rce_request_friend_success, Toast.LENGTH_SHORT).show();
                finish();
                // Runs after finish() has been requested; finish only schedules the close, so the
                // status update and event still happen.
                if (!TextUtils.isEmpty(requestId)) {
                    FriendTask.getInstance().updateFriendRequestStatus(requestId, FriendStatus.INVITE);
                    EventBus.getDefault().post(new Event.FriendRequestUpdateEvent());
                }
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errCode) {
                // An existing friendship is shown to the user as success and closes the screen.
                // Unlike the success path, the request status is not changed and no event is
                // posted.
                if (errCode.equals(RceErrorCode.FRIEND_ALREADY_CREATED)) {
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_request_friend_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    RceLog.d(TAG, "invite friend failed " + errCode);
                    // The activity stays open with the typed message, so the user can send again.
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
