/*
 * Lists every staff member's name in a plain ListView and leaves what a pick means to subclasses.
 * The staff list is fetched once in onCreate; when it arrives on the UI thread, the names become
 * the adapter's rows and a click maps the row position back into the same list to find the user
 * id.
 */
package cn.rongcloud.rce.kit.ui.picker.portal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The staff by name; a click hands the staff's id to onStaffItemClick.
 */
public abstract class ContactSinglePickActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        UserTask.getInstance().getAllStaffInfo(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(final List<StaffInfo> staffs) {
                // Names are added in the same order as staffs, so a row's position indexes both
                // lists alike: row 2 is staffs.get(2).
                List<String> names = new ArrayList<>();
                for (StaffInfo staff : staffs) {
                    names.add(staff.getName());
                }
                listView.setAdapter(new ArrayAdapter<>(ContactSinglePickActivity.this, android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onStaffItemClick(staffs.get(position).getUserId());
                    }
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_select_contact);
    }

    /**
     * Called on the UI thread with the clicked staff member's user id.
     */
    public abstract void onStaffItemClick(String staffId);
}
