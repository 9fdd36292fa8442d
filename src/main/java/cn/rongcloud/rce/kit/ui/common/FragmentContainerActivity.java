/*
 * Shows a back button that finishes the activity and hosts a fragment area whose content depends
 * on the operate extra. Only OPERATE_OPENWORD (1) does anything: it hands the file_path extra to
 * PreviewDocumentHelper, which opens the document into frame_content. The default of 0, or any
 * other value, leaves the area empty.
 */
package cn.rongcloud.rce.kit.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.file.PreviewDocumentHelper;

public class FragmentContainerActivity extends Activity {
    public static final String PATH_KEY = "file_path";
    public static final String OPERATE_KEY = "operate";
    public static final int OPERATE_OPENWORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        int operate = intent.getIntExtra(OPERATE_KEY, 0);
        if (operate == OPERATE_OPENWORD) {
            openWord(intent);
        }

    }

    private void openWord(Intent intent) {
        String path = intent.getStringExtra(PATH_KEY);
        // With no path, the activity stays open with an empty content area.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        PreviewDocumentHelper.openDocument(path, this, R.id.frame_content);
    }
}
