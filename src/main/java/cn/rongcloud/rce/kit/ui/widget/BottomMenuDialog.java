/*
 * Builds a full-width dialog pinned to the bottom of the window; only cancel is wired here, to
 * dismiss it, and callers attach the other two buttons through the setters.
 */
package cn.rongcloud.rce.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.kit.R;

/**
 * A menu at the bottom of the screen: take a picture (confirm), choose from the album (middle),
 * cancel.
 */
public class BottomMenuDialog extends Dialog {

    public BottomMenuDialog(Context context) {
        super(context);
        setContentView(R.layout.rce_dialog_bottom_menu);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the button's click listener; the dialog stays open unless the caller's listener
     * dismisses it.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.btn_confirm).setOnClickListener(listener);
    }

    public void setMiddleListener(View.OnClickListener listener) {
        findViewById(R.id.btn_middle).setOnClickListener(listener);
    }
}
