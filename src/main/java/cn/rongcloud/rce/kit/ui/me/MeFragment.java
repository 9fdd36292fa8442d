/*
 * Shows the signed-in user's "me" tab: name and portrait, entries for profile editing, favorites,
 * settings, about and moments, and moment update and unread indicators. Profile data reaches the
 * view from the cached staff record at view creation, from the UserTask staff-changed observer,
 * from EventBus staff events and from the profile screen's result for request code 40. Moment
 * events drive the indicators, and unread state is passed to the host through a
 * RemindVersionCallback. The fragment registers with EventBus in onCreate and with UserTask in
 * onCreateView, and removes both registrations in onDestroy.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.config.MomentModule;
import cn.rongcloud.rce.kit.ui.favorites.activity.FavoritesListActivity;
import cn.rongcloud.rce.kit.ui.pin.PinEvent;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.update.RemindVersionCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class MeFragment extends Fragment implements View.OnClickListener, UserTask.StaffChangedObserver {

    private TextView nameTextView;
    private AsyncImageView portraitImageView;
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Forwarded to AboutActivity under the app_download_url extra.
     */
    private String updateUrl;
    //有新版本时显示的红点
    private ImageView aboutRed;
    /**
     * Forwarded to AboutActivity under the app_download_version_info extra, so AppVersionInfo must
     * be a type that an Intent extra accepts.
     */
    private AppVersionInfo versionInfo;
    /**
     * Receives unread-moment state for the host; set through setNotificationVersionListener.
     */
    private RemindVersionCallback remindCallback;
    private AsyncImageView imgMomentPortrait;
    private TextView tvMomentRemind;
    /**
     * Last count from UnReadMsgCountChangedEvent. The moment-update and clear handlers report it
     * again so the host keeps the same number.
     */
    private int remindCount;
    private View viewRemind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the onEventMainThread methods below are the
        // subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_me, container, false);
        portraitImageView = (AsyncImageView) view.findViewById(R.id.img_user_portrait);
        nameTextView = (TextView) view.findViewById(R.id.tv_user_name);

        view.findViewById(R.id.ll_set_user_info).setOnClickListener(this);
        view.findViewById(R.id.liv_me_favorites).setOnClickListener(this);
        view.findViewById(R.id.liv_me_setting).setOnClickListener(this);

        aboutRed = (ImageView) view.findViewById(R.id.rce_about_red);
        RelativeLayout aboutLayout = (RelativeLayout) view.findViewById(R.id.rce_about_item);
        aboutLayout.setOnClickListener(this);

        view.findViewById(R.id.liv_all_moment).setOnClickListener(this);
        view.findViewById(R.id.liv_me_moment).setOnClickListener(this);

        tvMomentRemind = (TextView) view.findViewById(R.id.tv_moment_remind);
        imgMomentPortrait = (AsyncImageView) view.findViewById(R.id.img_moment_portrait);
        viewRemind = view.findViewById(R.id.view_moment_remind);

        // The wallet divider is shown only when the red-packet feature flag is on.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)) {
            view.findViewById(R.id.rce_divider_wallet).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.rce_divider_wallet).setVisibility(View.VISIBLE);
        }

        // The cached record can be null. In that case name and portrait keep their layout defaults
        // until onChanged or a staff event fills them.
        StaffInfo staff = CacheTask.getInstance().getMyStaffInfo();
        if (staff != null) {
            updatePortraitImage(staff);
            nameTextView.setText(staff.getName());
        }
        // Removed again in onDestroy. While registered, onChanged refreshes this view whenever
        // staff data changes.
        UserTask.getInstance().addStaffChangedObserverObserver(this);
        return view;
    }

    @Override
    public void onChanged(StaffInfo staff) {
        updatePortraitImage(staff);
        String name = staff.getName();
        // A non-empty alias takes precedence over the real name.
        if (!TextUtils.isEmpty(staff.getAlias())) {
            name = staff.getAlias();
        }
        nameTextView.setText(name);
        // Pushes the displayed name and portrait into the IM kit's user cache so other screens
        // show the same values.
        UserInfo userInfo = new UserInfo(staff.getUserId(), name, Uri.parse(staff.getPortraitUrl()));
        IMTask.IMKitApi.refreshUserInfoCache(userInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_set_user_info) {
            Intent intent;
            StaffInfo staff = CacheTask.getInstance().getMyStaffInfo();
            // Visitors get the visitor profile screen. Every other user type, and a null cached
            // record, goes to the staff profile screen.
            if (staff != null && staff.getUserType() == UserType.VISITOR) {
                intent = new Intent(getActivity(), SetMyVisitorProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), SetMyStaffProfileActivity.class);
            }
            // Request code 40 must match the check in onActivityResult.
            startActivityForResult(intent, 40);
        } else if (v.getId() == R.id.liv_me_favorites) {
            Intent intent = new Intent(getActivity(), FavoritesListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_all_moment) {
            MomentModule.startPublicMomentActivity(v, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean isCloseMom) {
                    // Only a true result hides the moment indicators; false leaves them as they
                    // are.
                    if (isCloseMom) {
                        imgMomentPortrait.setVisibility(View.GONE);
                        viewRemind.setVisibility(View.GONE);
                    }
                }
            });
        } else if (v.getId() == R.id.liv_me_setting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rce_about_item) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            intent.putExtra("app_download_url", updateUrl);
            intent.putExtra("app_download_version_info", versionInfo);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_me_moment) {
            MomentModule.startPrivateMomentActivity(v, RongIMClient.getInstance().getCurrentUserId(), null);
        }
    }

    /**
     * Looks up the moment creator's staff info and shows a default avatar generated for them,
     * along with the update dot. It then reports unread state with the last known count.
     */
    public void onEventMainThread(Event.MomentUpdateEvent event) {
        String userId = event.getCreatorId();
        UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                Uri uri = Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(staffInfo));
                imgMomentPortrait.setVisibility(View.VISIBLE);
                viewRemind.setVisibility(View.VISIBLE);
                imgMomentPortrait.setAvatar(uri);
                if (remindCallback != null) {
                    remindCallback.onMomentUnReadMessage(true, remindCount);
                }
            }
        });
    }

    /**
     * Maps the unread count to badge text and width. A count from 1 to 99 shows the number in a
     * narrow badge; 100 to 999 shows a fixed string in a wide badge; above 999 shows another fixed
     * string in a narrow badge; 0 or less hides the badge and reports false. For example, 150
     * takes the second branch and uses the 24 dimension.
     */
    public void onEventMainThread(Event.UnReadMsgCountChangedEvent event) {
        int count = event.getCount();
        remindCount = count;

        if (count <= 0) {
            tvMomentRemind.setVisibility(View.GONE);
            remindCallback.onMomentUnReadMessage(false, remindCount);
        } else if (count > 0 && count < 100) {
            tvMomentRemind.setVisibility(View.VISIBLE);
            setRemindViewParms(true);
            tvMomentRemind.setText(String.valueOf(count));
            remindCallback.onMomentUnReadMessage(true, remindCount);
        } else if (count >= 100 && count <= 999) {
            tvMomentRemind.setVisibility(View.VISIBLE);
            setRemindViewParms(false);
            tvMomentRemind.setText(getString(R.string.rce_message_unread_count_99));
            remindCallback.onMomentUnReadMessage(true, remindCount);
        } else if (count > 999) {
            tvMomentRemind.setVisibility(View.VISIBLE);
            setRemindViewParms(true);
            tvMomentRemind.setText(getString(R.string.rce_no_read_message));
            remindCallback.onMomentUnReadMessage(true, remindCount);
        }
    }

    /**
     * The narrow badge uses the 18 dimension and the wide badge the 24 dimension. The cast
     * requires the badge's parent to be a RelativeLayout.
     */
    private void setRemindViewParms(boolean isShort) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvMomentRemind.getLayoutParams();
        if (isShort) {
            params.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        } else {
            params.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_24);
        }
        tvMomentRemind.setLayoutParams(params);
    }

    /**
     * Hides the moment indicators and reports no unread, while keeping the last count.
     */
    public void onEventMainThread(Event.ClearMomentUpdateEvent event) {
        imgMomentPortrait.setVisibility(View.GONE);
        viewRemind.setVisibility(View.GONE);
        if (remindCallback != null) {
            remindCallback.onMomentUnReadMessage(false, remindCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The portrait and name extras are both optional. Each one present updates its view and
        // posts a PinUserInfoChangeEvent, so both together post two events.
        if (resultCode == Activity.RESULT_OK && requestCode == 40) {
            String strUrl = data.getStringExtra(Const.PORTRAIT);
            if (!TextUtils.isEmpty(strUrl)) {
                portraitImageView.setAvatar(Uri.parse(strUrl));
                EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
            }
            String nameStr = data.getStringExtra(Const.NAME);
            if (!TextUtils.isEmpty(nameStr)) {
                nameTextView.setText(nameStr);
                updatePortraitImage(CacheTask.getInstance().getMyStaffInfo()); //更新当前登录用户的头像
                EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate and onCreateView.
        UserTask.getInstance().removeStaffChangedObserver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void setNotificationVersionListener(RemindVersionCallback notificationVersionListener) {
        this.remindCallback = notificationVersionListener;
    }

    /**
     * Uses the portrait URL when there is one; otherwise the avatar is built from user id and
     * name. The default drawable is passed in both cases.
     */
    private void updatePortraitImage(StaffInfo staffInfo) {
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            portraitImageView.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        } else {
            portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        }
    }

    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo updatedInfo = event.getStaffInfo();
        StaffInfo cachedInfo = CacheTask.getInstance().getMyStaffInfo();
        // Only updates for the signed-in user change this view and the current user info; updates
        // for other users are ignored.
        if (updatedInfo.getUserId().equals(cachedInfo.getUserId())) {
            nameTextView.setText(updatedInfo.getName());
            updatePortraitImage(updatedInfo);
            UserTask.getInstance().updateCurrentUserInfo(updatedInfo);
        }
    }

}
