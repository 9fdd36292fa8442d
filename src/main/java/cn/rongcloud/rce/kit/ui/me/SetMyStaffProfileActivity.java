/*
 * Edits the logged-in user's profile. A new portrait is taken or picked, uploaded, saved to the
 * server, pushed into the IM user cache and shown. The major company label is looked up
 * asynchronously and refreshed after the company screen returns OK. onActivityResult routes the
 * company request to the label refresh and every other request to the photo helper, and a
 * successful portrait save sets the screen's result.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.UploadPortraitUtil;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * My profile: the portrait (a tap takes or picks a new one and uploads it), my name and my major
 * company (a tap opens MainCompanyActivity). A new portrait is returned as Const.PORTRAIT with
 * Const.NAME.
 */
public class SetMyStaffProfileActivity extends BaseActivity {
    /**
     * This code keeps the company screen's result apart from the photo requests that
     * UploadPortraitUtil starts.
     */
    private static final int REQUEST_MAIN_COMPANY = 41;

    private UploadPortraitUtil uploadPortraitUtil;
    private AsyncImageView portraitView;
    private TextView companyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_my_profile);
        // This assumes a cached staff record, which the login flow provides.
        StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        portraitView = findViewById(R.id.img_my_portrait);
        companyView = findViewById(R.id.tv_major_company);
        ((TextView) findViewById(R.id.tv_my_name)).setText(staffInfo.getName());
        portraitView.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        showMajorCompany();

        uploadPortraitUtil = new UploadPortraitUtil(this);
        uploadPortraitUtil.setUploadPortraitListener(new UploadPortraitUtil.OnUploadPortraitListener() {
            @Override
            public void onUploadSuccess(String thumbUrl, String largeUrl) {
                // The thumbnail is preferred for display. For example, an empty thumb with large
                // "L" passes "L" twice.
                updatePortrait(TextUtils.isEmpty(thumbUrl) ? largeUrl : thumbUrl, largeUrl);
            }

            @Override
            public void onUploadFailed(RceErrorCode errorCode) {
                Toast.makeText(SetMyStaffProfileActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.rl_my_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's camera or gallery result comes back through onActivityResult and
                // the photo utils.
                uploadPortraitUtil.showPhotoDialog();
            }
        });
        findViewById(R.id.rl_major_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SetMyStaffProfileActivity.this, MainCompanyActivity.class), REQUEST_MAIN_COMPANY);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_my_profile);
    }

    /** The server, my cached info (UserTask) and the IM's cache take the new portrait. */
    private void updatePortrait(final String portraitUrl, String largeUrl) {
        // The cache is read again when the upload finishes, not when the screen was created.
        final StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        UserTask.getInstance().updateStaffPortrait(staffInfo.getUserId(), portraitUrl, largeUrl, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // The IM cache gets the alias when one is set, while the returned NAME extra
                // always carries the plain name.
                String name = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
                // Refreshing the IM's user cache lets conversation views pick up the new portrait.
                IMTask.IMKitApi.refreshUserInfoCache(new UserInfo(staffInfo.getUserId(), name, Uri.parse(portraitUrl)));
                portraitView.setAvatar(portraitUrl, R.drawable.rc_default_portrait);
                // Each successful save replaces the result, so the last portrait saved is what the
                // caller receives.
                setResult(RESULT_OK, new Intent().putExtra(Const.PORTRAIT, portraitUrl).putExtra(Const.NAME, staffInfo.getName()));
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                Toast.makeText(SetMyStaffProfileActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMajorCompany() {
        // The company id is read before the request, so the label matches the id cached at call
        // time.
        final String companyId = CacheTask.getInstance().getMyStaffInfo().getCompanyId();
        CompanyTask.getInstance().getStaffCompanyInfos(CacheTask.getInstance().getMyStaffInfo().getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> companies) {
                for (CompanyInfo company : companies) {
                    if (company.getId().equals(companyId)) {
                        // If no company matches, the label keeps its previous text.
                        companyView.setText(company.getName());
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the company request is handled here, and every other request code goes to the photo
        // helper.
        if (requestCode == REQUEST_MAIN_COMPANY) {
            if (resultCode == RESULT_OK) {
                // A cancelled pick leaves the label alone. An OK result re-reads the company id
                // from the cache and looks up its name again.
                showMajorCompany();
            }
        } else {
            uploadPortraitUtil.getPhotoUtils().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
