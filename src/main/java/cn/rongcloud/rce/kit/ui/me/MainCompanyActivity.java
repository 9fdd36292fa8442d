/*
 * Lets the signed-in staff member choose a major company from the companies they belong to.
 * onCreate saves the cached staff record and its current company id, then fetches the company list
 * asynchronously. It moves the current major company to the front and only then builds the
 * RecyclerView and adapter. Confirming an item's setting prompt sends the change to the server,
 * and on success the staff record and adapter are updated. finish() compares the saved id with the
 * current one, so the caller receives RESULT_OK only when the major company actually changed.
 */
package cn.rongcloud.rce.kit.ui.me;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.util.SystemUtil;
import cn.rongcloud.rce.kit.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.List;

public class MainCompanyActivity extends BaseActivity {

    /**
     * Staff record from CacheTask; updateStaffCompany sets its company id after a successful
     * server update, and finish() reads that id.
     */
    private StaffInfo staffInfo;
    /**
     * Major company id when the screen opened, kept so finish() can tell whether it changed.
     */
    private String oldCompanyId;
    /**
     * Null until the company list arrives. The confirm path that uses it starts from adapter
     * items, so it can only run after the list is shown.
     */
    private MainCompanyAdapter adapter;

    /**
     * Handed to the adapter. Only the dialog's positive button leads to a server update; the
     * negative button does nothing.
     */
    private MainCompanyAdapter.Callback callback = new MainCompanyAdapter.Callback() {
        @Override
        public void onSettingClick(final CompanyInfo company) {
            String tip = getString(R.string.rce_set_as_major_company, company.getName());
            PromptDialog.newInstance(MainCompanyActivity.this, tip)
                    .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            updateStaffCompany(company);
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    })
                    .show();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_main_company);

        staffInfo = CacheTask.getInstance().getMyStaffInfo();
        oldCompanyId = staffInfo.getCompanyId();

        CompanyTask.getInstance().getStaffCompanyInfos(staffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                // Reorders the fetched list in place before the adapter receives it, so the major
                // company appears first.
                moveMainCompanyToFirst(companyInfos);
                RecyclerView recyclerView = findViewById(R.id.recycle_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                recyclerView.addItemDecoration(new MyDecoration());
                adapter = new MainCompanyAdapter(staffInfo, companyInfos, callback);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View navView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton btnLeft = navView.findViewById(R.id.imgbtn_custom_nav_back);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = navView.findViewById(R.id.tv_custom_nav_title);
        tvTitle.setText(R.string.rce_major_company);
    }

    @Override
    public void finish() {
        // Compares with the id saved at creation. For example, switching from A to B and back to A
        // sends no RESULT_OK, so the caller keeps the default result.
        if (!oldCompanyId.equals(staffInfo.getCompanyId())) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    /**
     * Moves the first company whose id matches the staff's company id to index 0. Example: for [A,
     * B, C] with C as the major company, pos is 2, remove(2) returns C and add(0, C) gives [C, A,
     * B]. If no id matches, or the match is already first, pos stays 0 and the list is left
     * unchanged.
     */
    private void moveMainCompanyToFirst(List<CompanyInfo> companyInfos) {
        // 主公司移到第一位
        int pos = 0;
        for (int i = 0; i < companyInfos.size(); i++) {
            if (staffInfo.getCompanyId().equals(companyInfos.get(i).getId())) {
                pos = i;
                break;
            }
        }
        if (pos != 0) {
            companyInfos.add(0, companyInfos.remove(pos));
        }
    }

    private void updateStaffCompany(final CompanyInfo company) {
        // Local state changes only in the success callback. A failure leaves staffInfo, the
        // adapter and the finish() result as they were.
        UserTask.getInstance().updateStaffCompanyId(staffInfo.getUserId(), company.getId(), new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                staffInfo.setCompanyId(company.getId());
                adapter.updateMainCompany(company.getId());
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {

            }
        });
    }

    private static class MyDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a 20dp gap below every item and nothing on the other sides.
            outRect.set(0, 0, 0, SystemUtil.dp2px(view.getContext(), 20));
        }
    }

}
