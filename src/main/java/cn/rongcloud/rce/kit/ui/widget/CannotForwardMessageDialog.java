package cn.rongcloud.rce.kit.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

import cn.rongcloud.rce.kit.R;

/**
 * Tells that the checked messages hold one that cannot be forwarded.
 */
public class CannotForwardMessageDialog extends AlertDialog {

    public CannotForwardMessageDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.rce_cannot_forward));
        setButton(BUTTON_POSITIVE, context.getString(R.string.rce_confirm), (OnClickListener) null);
    }
}
