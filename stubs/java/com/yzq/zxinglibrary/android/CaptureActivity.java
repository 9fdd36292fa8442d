/*
 * Stand-in for the ZXing camera scanner (com.yzq.zxinglibrary): a plain screen where the code is typed
 * in; "确定" returns it as "codedContent" with RESULT_OK, back cancels.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yzq.zxinglibrary.bean.ZxingConfig;

/**
 * Unlike the library's camera scanner, this stub decodes nothing: whatever is typed is returned as
 * the scanned code.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        final EditText code = new EditText(this);
        code.setHint(config != null && !config.isFullScreenScan() ? "输入框内的二维码内容" : "输入二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("codedContent", code.getText().toString()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
