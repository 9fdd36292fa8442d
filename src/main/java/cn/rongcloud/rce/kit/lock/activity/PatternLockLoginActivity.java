/*
 * Gates the app behind the stored unlock pattern and counts failed attempts through
 * PatternLockManager, so the count outlives the activity. A match resets the count, marks
 * LockManager unlocked and finishes, relaunching MainActivity when the screen was opened from the
 * background. A miss raises the count and shows how many tries are left. At MAX_ERROR_COUNT input
 * is disabled, and two seconds later the user is logged out and sent to LoginActivity. Back
 * presses are swallowed, so the back key cannot close the lock.
 */
package cn.rongcloud.rce.kit.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.lock.manager.LockManager;
import cn.rongcloud.rce.kit.lock.manager.PatternLockManager;
import cn.rongcloud.rce.kit.lock.widget.LockPatternView;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class PatternLockLoginActivity extends BaseActivity implements ILock {


    /**
     * Compared with ==, so the logout path runs when the count is exactly this value.
     */
    private static final int MAX_ERROR_COUNT = 5;//最大允许登陆错误次数5次
    /**
     * Milliseconds a wrong pattern stays drawn in the error style before the view clears it.
     */
    private static final long DELAY_TIME = 600L;

    private LockPatternView lockPatternView;
    private TextView messageTv;

    private boolean relogin;
    private boolean isStartFromBackground; //是否需要重新跳转Main Activity

    private int errorCount;//登录错误次数 >= 5 需要跳转输入账号密码重新登录
    private Context mContext;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_login);
        mContext = this;
        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so no MainActivity is started on success.
        isStartFromBackground = intent.getBooleanExtra(Const.START_FROM_BACKGROUND, false);

        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageTv = (TextView) findViewById(R.id.messageTv);
        findViewById(R.id.changeLoginMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginActivity();
            }
        });
        // Reading the stored count keeps failed attempts from resetting when the screen is closed
        // and reopened.
        errorCount = PatternLockManager.getErrorCount(this);
        init();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setActionBarVisibility(View.GONE);
    }

    private void init() {
        StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (myStaffInfo != null) {
            // The portrait is always the generated default avatar for the staff info, not a remote
            // URL.
            Uri myUrl = Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(myStaffInfo));
            ((AsyncImageView) findViewById(R.id.img_user_portrait)).setAvatar(myUrl);

            TextView textView = (TextView) findViewById(R.id.tv_user_mobile);
            textView.setText(myStaffInfo.getMobile());
        }
        lockPatternView.setOnPatternListener(patternListener);

        // A stored count from 1 to 4 leaves the message as laid out until the next attempt;
        // exactly 5 goes straight to the delayed logout.
        if (errorCount == 0) {
            updateStatus(Status.DEFAULT);
        } else if (errorCount == MAX_ERROR_COUNT) {
            toLoginActivityWithDelay();
        }
    }

    /**
     * Pairs each state with the message string and text color that updateStatus applies.
     */
    private enum Status {
        //默认的状态
        DEFAULT(R.string.gesture_default, R.color.rce_lock_grey_a5a5a5),

        //密码输入错误
        ERROR(R.string.pattern_password_incorrect, R.color.rce_lock_red_dd5e5e),

        //密码输入正确
        CORRECT(R.string.gesture_correct, R.color.rce_lock_grey_a5a5a5);

        private int strId;
        private int colorId;

        Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a pending delayed clear from an earlier error, so a new stroke is not wiped
            // while it is being drawn.
            lockPatternView.removePostClearPatternRunnable();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored and not counted as a failure.
            if (pattern != null) {
                if (PatternLockManager.isPatternCorrect(PatternLockLoginActivity.this, pattern)) {
                    updateStatus(Status.CORRECT);
                    // Only the stored count is reset; the in-memory count is left alone because
                    // the activity finishes right after.
                    PatternLockManager.setErrorCount(mContext, 0);
                } else {
                    // The count is raised before updateStatus, which reads errorCount to pick the
                    // message.
                    errorCount++;
                    PatternLockManager.setErrorCount(mContext, errorCount);
                    updateStatus(Status.ERROR);
                }
            }
        }
    };

    //更新状态
    private void updateStatus(Status status) {
        messageTv.setTextColor(getResources().getColor(status.colorId));
        messageTv.setText("");

        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                // Example: on the second miss errorCount is 2, so the message shows 5 - 2 = 3
                // tries left; on the fifth miss the logout timer starts, and the pattern is still
                // drawn red.
                if (errorCount == 1) {
                    messageTv.setText(status.strId);
                } else if (errorCount > 1 && errorCount < MAX_ERROR_COUNT) {
                    messageTv.setText(getString(R.string.pattern_error_many_times, MAX_ERROR_COUNT - errorCount));
                } else if (errorCount == MAX_ERROR_COUNT) {
                    toLoginActivityWithDelay();
                }
                //保持显示错误 DELAY_TIME 毫秒
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAY_TIME);
                break;
            case CORRECT:
                //重置到默认
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                loginGestureSuccess();
                break;
        }

    }

    //登录成功
    private void loginGestureSuccess() {
        // The unlock is recorded in LockManager before the screen closes.
        LockManager.getInstance().setLockState(LockManager.STATE_UNLOCKED);
        //如果是从后台转到前台,需要手动启动Main Activity
        if (isStartFromBackground) {
            Intent mainIndent = new Intent(this, MainActivity.class);
            mainIndent.putExtra("relogin", relogin);
            startActivity(mainIndent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from logging out after this activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }


    private void toLoginActivity() {
        //注销当前上账号
        AuthTask.getInstance().logout(null);
        //跳转到登录界面
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task lets Back from the login screen return to nothing behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void toLoginActivityWithDelay() {
        //不允许其他操作
        PatternLockManager.setIsAllowed(this, false);
        lockPatternView.setEnabled(false);
        Toast.makeText(this, getString(R.string.pattern_password_multiple_errors), Toast.LENGTH_SHORT).show();
        // Tick and total are both 2000 ms, so the timer acts as a single two-second delay that
        // keeps the toast visible before logout.
        timer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                toLoginActivity();
            }
        };
        timer.start();
    }
}
