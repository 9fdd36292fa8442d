/*
 * Creates the pattern lock: the first drawing is kept as its index string, and the second is
 * compared with it. When they match, the pattern is saved, the enabled flag is set, the error
 * count is reset, LockManager's screen lock switch is turned on and the screen closes. When they
 * differ, the first drawing is forgotten and the error is shown, so the user starts again.
 */
package cn.rongcloud.rce.kit.lock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.lock.manager.LockManager;
import cn.rongcloud.rce.kit.lock.manager.PatternLockManager;
import cn.rongcloud.rce.kit.lock.widget.LockPatternView;
import cn.rongcloud.rce.kit.ui.BaseActivity;

import java.util.List;

/**
 * The pattern drawn twice; when both match it is saved and the lock turned on, else it is asked
 * for again.
 */
public class CreatePatternLockActivity extends BaseActivity {
    private LockPatternView lockPatternView;
    private TextView messageTv;
    /**
     * Null until the first drawing; reset to null on a mismatch so the next drawing counts as a
     * first one again.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_create);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageTv = (TextView) findViewById(R.id.messageTv);
        messageTv.setText(R.string.gesture_default);
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a pending delayed clear so it cannot wipe the pattern being drawn.
                lockPatternView.removePostClearPatternRunnable();
            }

            @Override
            public void onPatternComplete(List<LockPatternView.Cell> pattern) {
                String drawn = PatternLockManager.patternToString(pattern);
                if (firstPattern == null) {
                    firstPattern = drawn;
                    messageTv.setText(R.string.rce_pattern_draw_again);
                    // Clears the first drawing after 300 ms so the grid is empty for the second.
                    lockPatternView.postClearPatternRunnable(300);
                } else if (firstPattern.equals(drawn)) {
                    // Stores the same index string that was compared, so a later check against
                    // this pattern matches.
                    PatternLockManager.savePattern(CreatePatternLockActivity.this, pattern);
                    PatternLockManager.setIsEnabled(CreatePatternLockActivity.this, true);
                    PatternLockManager.setErrorCount(CreatePatternLockActivity.this, 0);
                    // Both this switch and the enabled flag are required before LockManager shows
                    // the lock.
                    LockManager.getInstance().setScreenLockEnabled(true);
                    finish();
                } else {
                    firstPattern = null;
                    messageTv.setText(R.string.rce_pattern_mismatch);
                    lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                    // The mismatch stays visible in red for 600 ms before the grid clears.
                    lockPatternView.postClearPatternRunnable(600);
                }
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_pattern_lock);
        actionBar.setOptionVisible(View.GONE);
    }
}
