/*
 * Picks a single contact and returns it as a card. Tapping a staff entry loads the staff record,
 * converts it to a UserInfo, and hands it back to the caller as a successful result under
 * Const.CONTACT before closing.
 */
package cn.rongcloud.rce.kit.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.rongcloud.rce.kit.ui.picker.portal.ContactSinglePickActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imlib.model.UserInfo;

public class ContactCardSinglePickActivity extends ContactSinglePickActivity {

    @Override
    public void onStaffItemClick(String staffId) {
        UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                String portraitUri = staffInfo.getPortraitUrl();
                // A missing portrait URL becomes an empty Uri, so the UserInfo always receives a
                // non-null portrait.
                Uri u = Uri.parse(portraitUri == null ? "" : portraitUri);
                UserInfo userInfo = new UserInfo(staffInfo.getUserId(), staffInfo.getName(), u);
                Intent data = new Intent();
                data.putExtra(Const.CONTACT, userInfo);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
