package cn.com.talvevo.android.test;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a test result: a dialog with the title, the message and one OK button.
 */
public class MessageBox {

    public void ShowDialog(Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", null).show();
    }
}
