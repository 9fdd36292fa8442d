/*
 * Builds an AlertDialog from a title, message and positive label and forwards button clicks to one
 * optional listener. The negative button is added in onCreate, not the constructor, so
 * disableCancel takes effect only when called before the dialog is first shown; an empty title is
 * skipped, which is why the one-message factory passes an empty string.
 */
package cn.rongcloud.rce.kit.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import cn.rongcloud.rce.kit.R;

/**
 * A question with a positive and (unless disabled) a negative button; either closes it.
 */
public class PromptDialog extends AlertDialog {
    /**
     * May stay null; a button click then only closes the dialog.
     */
    private OnPromptButtonClickedListener listener;
    private boolean cancelDisabled;

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    public static PromptDialog newInstance(Context context, String message) {
        return newInstance(context, "", message);
    }

    public static PromptDialog newInstance(Context context, String title, String message) {
        // The positive label defaults to the confirm string.
        return newInstance(context, title, message, context.getString(R.string.rce_confirm));
    }

    public static PromptDialog newInstance(Context context, String title, String message, String positive) {
        return new PromptDialog(context, title, message, positive);
    }

    private PromptDialog(Context context, String title, String message, String positive) {
        super(context);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setMessage(message);
        setButton(BUTTON_POSITIVE, positive, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on first show, before super builds the button views, so the negative button appears
        // only if disableCancel had not been called by then.
        if (!cancelDisabled) {
            setButton(BUTTON_NEGATIVE, getContext().getString(R.string.rc_dialog_cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                }
            });
        }
        super.onCreate(savedInstanceState);
    }

    public PromptDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows no negative button. */
    public void disableCancel() {
        cancelDisabled = true;
    }
}
