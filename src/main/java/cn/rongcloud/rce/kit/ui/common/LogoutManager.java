/*
 * Shows a prompt that cannot be dismissed, asking the user to log in again. Pressing the positive
 * button runs the shared logout helper, which ends the VPN session, clears notification counts and
 * preferences, and finishes the given activity. If the caller is the main view activity, the
 * dialog is shown on it directly. Otherwise it is shown on the activity the lifecycle manager
 * reports as current, or on the previous one when the current activity is finishing. In that case
 * the account session is also logged out through the auth task before the helper runs.
 */
package cn.rongcloud.rce.kit.ui.common;

import android.app.Activity;

import cn.rongcloud.rce.kit.ActivityLifecycleManager;
import cn.rongcloud.rce.kit.config.NotificationModule;
import cn.rongcloud.rce.kit.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.callkit.util.SPUtils;

import java.lang.reflect.Method;

public class LogoutManager {

    /**
     * The match is a substring test on the simple class name, so any activity whose class name
     * contains MainViewActivity takes this branch.
     */
    public void reLoginDialog(final Activity context, String message) {
        if (context.getClass().getSimpleName().contains("MainViewActivity")) {
            final PromptDialog mPromptDialog = PromptDialog.newInstance(context, message);
            mPromptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    mPromptDialog.dismiss();
                    logout(context);
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            // The back key and taps outside are both blocked, so the positive button is the only
            // way out; the negative listener does nothing.
            mPromptDialog.disableCancel();
            mPromptDialog.setCancelable(false);
            mPromptDialog.show();
        } else {
            Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                // A finishing activity cannot host a new dialog window, so the previous activity
                // is tried instead.
                if (currentActivity.isFinishing())
                    currentActivity = ActivityLifecycleManager.getInstance().getPreviousActivity();
                if (currentActivity != null) {
                    final PromptDialog dialog = PromptDialog.newInstance(currentActivity, message);
                    dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            dialog.dismiss();
                            AuthTask.getInstance().logout(null);
                            // The activity finished here is the context passed in, not the
                            // activity hosting the dialog.
                            logout(context);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });
                    dialog.disableCancel();
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // Reached only when the current activity was finishing and no previous
                    // activity exists; if there is no current activity at all, nothing is logged.
                    RceLog.e("ConversationFragment", "No activity is found: " + message);
                }
            }

        }

    }

    /**
     * Loads the VPN helper class by name and calls its no-arg vpnLogout. Any exception there,
     * including a missing class, is printed; notifications and preferences are cleared and the
     * activity is finished all the same.
     */
    private void logout(Activity activity) {
        try {
            Class<?> aClass = Class.forName("com.sangfor.user.SFUtils");
            Method vpnLogout = aClass.getMethod("vpnLogout");
            Object instance = aClass.newInstance();
            vpnLogout.invoke(instance);
        }catch (Exception e){
            e.printStackTrace();
        }
        NotificationModule.removeCount(activity);
        SPUtils.clear(activity);
        activity.finish();

    }
}
