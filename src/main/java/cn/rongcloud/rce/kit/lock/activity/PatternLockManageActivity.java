/*
 * Settings screen that turns the pattern lock on or off and leads to changing it. The switch
 * listener compares the new checked state with PatternLockManager.isEnabled. Turning the lock on,
 * or tapping change, opens CreatePatternLockActivity; turning it off asks for confirmation, then
 * clears the stored pattern and flag. Each of these actions ends by finishing this screen.
 * updateView redraws the controls from stored state on resume and when the dialog is cancelled.
 * finish reports RESULT_OK only when the lock went from off at creation to on.
 */
package cn.rongcloud.rce.kit.lock.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.lock.manager.LockManager;
import cn.rongcloud.rce.kit.lock.manager.PatternLockManager;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.kit.ui.widget.ListItemTextView;
import cn.rongcloud.rce.kit.ui.widget.PromptDialog;

public class PatternLockManageActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to run the same clearing as the disable path.
     */
    private static final int REQUEST_DISABLE = 0;
    private TextView mPatternLockDescription;
    private ListItemSwitchButton mPatternLockSwitch;
    private ListItemTextView mChangePatternLock;

    /**
     * Snapshot taken in onCreate, which finish compares with the current stored state.
     */
    private boolean mIsPatternLockEnabled;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_manage);
        mContext = this;
        mPatternLockDescription = (TextView) findViewById(R.id.pattern_lock_description);
        mPatternLockSwitch = (ListItemSwitchButton) findViewById(R.id.lisBtn_patternLock);
        mChangePatternLock = (ListItemTextView) findViewById(R.id.change_pattern);


        mPatternLockSwitch.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                // Compared with stored state so that updateView setting the switch to that same
                // state matches neither branch and starts nothing.
                boolean isEnabled = PatternLockManager.isEnabled(PatternLockManageActivity.this);

                //use button click
                if (isChecked && !isEnabled) {
                    //open
                    onSuccessAction(PasswordVerifyActivity.INTENT_ENABLE);
                } else if (!isChecked && isEnabled) {
                    //close
                    PromptDialog promptDialog = PromptDialog.newInstance(mContext, "", getString(R.string.rce_sure_to_disable_pattern_password_login), getString(R.string.rce_confirm));
                    promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            onSuccessAction(PasswordVerifyActivity.INTENT_DISABLE);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            // Cancelling puts the switch back to the stored enabled state.
                            updateView();
                        }
                    });
                    promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal also redraws from storage, so the switch never stays
                            // off without confirmation.
                            updateView();
                        }
                    });
                    promptDialog.show();
                }
            }
        });

        mChangePatternLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSuccessAction(PasswordVerifyActivity.INTENT_CHANGE);
            }
        });

        mIsPatternLockEnabled = PatternLockManager.isEnabled(this);
    }

    private void onSuccessAction(String what) {
        Intent intent;
        switch (what) {
            case PasswordVerifyActivity.INTENT_ENABLE:
            case PasswordVerifyActivity.INTENT_CHANGE:
                intent = new Intent(PatternLockManageActivity.this, CreatePatternLockActivity.class);
                startActivity(intent);
                break;
            case PasswordVerifyActivity.INTENT_DISABLE:
                // Disabling clears the stored pattern and then the enabled flag, and the screen
                // then finishes.
                PatternLockManager.clearPattern(mContext);
                PatternLockManager.setIsEnabled(mContext, false);
                mChangePatternLock.setVisibility(View.GONE);
                break;
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
        if (PatternLockManager.isEnabled(this)) {
            // While the lock is enabled, each resume turns the screen lock back on in LockManager.
            LockManager.getInstance().setScreenLockEnabled(true);
        }
    }

    @Override
    public void finish() {
        // Only an off-to-on change during this visit sets RESULT_OK; disabling or no change leaves
        // the default result.
        if (!mIsPatternLockEnabled && PatternLockManager.isEnabled(this)) {
            setResult(RESULT_OK);
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DISABLE:
                    PatternLockManager.clearPattern(mContext);
                    PatternLockManager.setIsEnabled(mContext, false);
                    mChangePatternLock.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_pattern_lock);
        actionBar.setOptionVisible(View.GONE);
    }

    private void updateView() {
        boolean isEnabled = PatternLockManager.isEnabled(this);
        // Description color, switch state and the change row all follow the stored flag, and the
        // change row is hidden while the lock is off.
        mPatternLockDescription.setTextColor(getResources().getColor(isEnabled ? R.color.color_primary : R.color.color_gray_text));
        mPatternLockSwitch.setCheckedImmediately(isEnabled);
        mChangePatternLock.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }
}
