/*
 * Tests the pattern lock end to end under Robolectric. The lock is turned on through
 * SettingActivity, SecuritySettingActivity and PatternLockManageActivity, and
 * CreatePatternLockActivity takes the pattern drawn twice. PatternLockLoginActivity asks for it
 * after MainActivity returns from the background, and PasswordVerifyActivity checks the password.
 * setUp starts the stub server and logs in as zhangsan with 123456, the password the verify test
 * expects. draw turns dot indexes into touch events on a 300×300 LockPatternView, and next follows
 * each screen to the one it starts.
 */
package cn.rongcloud.rce.kit.lock;

import static cn.rongcloud.rce.kit.Kit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.lock.activity.CreatePatternLockActivity;
import cn.rongcloud.rce.kit.lock.activity.PasswordVerifyActivity;
import cn.rongcloud.rce.kit.lock.activity.PatternLockLoginActivity;
import cn.rongcloud.rce.kit.lock.activity.PatternLockManageActivity;
import cn.rongcloud.rce.kit.lock.manager.PatternLockManager;
import cn.rongcloud.rce.kit.lock.widget.LockPatternView;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.me.SettingActivity;
import cn.rongcloud.rce.kit.ui.setting.SecuritySettingActivity;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.CacheTask;
import stub.RceHandler;

/** The pattern lock: set up from the settings, shown after the background, and the password check. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    /**
     * Used to read PatternLockManager's saved state and the activities started from the
     * application.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Kit.start();
        Kit.login("zhangsan", "123456");
    }

    /** Draws the dots (0..8, row by row) on a 300×300 pattern view. */
    private static void draw(Activity activity, int... dots) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lockPatternView);
        // Giving the view a 300×300 layout puts each of the nine dots in its own 100 px cell.
        view.layout(0, 0, 300, 300);
        for (int i = 0; i < dots.length; i++) {
            // The first dot gets ACTION_DOWN and the rest ACTION_MOVE; the pattern then ends with
            // ACTION_UP on its last dot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, action, dots[i]);
        }
        touch(view, MotionEvent.ACTION_UP, dots[dots.length - 1]);
    }

    private static void touch(LockPatternView view, int action, int dot) {
        long now = SystemClock.uptimeMillis();
        // Dot n sits in column n % 3 and row n / 3 and is touched at its cell's centre, so dot 5
        // gives x = 2×100+50 = 250 and y = 1×100+50 = 150.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, dot % 3 * 100 + 50, dot / 3 * 100 + 50, 0));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the activity the previous screen started and builds it from that same intent so
        // its extras carry over; if nothing was started, the null intent fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.messageTv)).getText().toString();
    }

    @Test
    public void settingsTurnTheLockOnChangeItAndOff() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_security).performClick();
        SecuritySettingActivity security = next(settings, SecuritySettingActivity.class);
        security.findViewById(R.id.security_pattern_lock).performClick();
        PatternLockManageActivity manage = next(security, PatternLockManageActivity.class);
        // The lock is off before the test turns it on.
        assertFalse(((Switch) manage.findViewById(R.id.lisBtn_patternLock)).isChecked());

        ((Switch) manage.findViewById(R.id.lisBtn_patternLock)).setChecked(true);
        // Turning the switch on opens the creation screen instead of enabling the lock directly.
        CreatePatternLockActivity create = next(manage, CreatePatternLockActivity.class);
        draw(create, 0, 1, 2, 5);
        // After a first drawing, the screen asks for the same pattern again.
        assertEquals("请再次绘制手势密码", message(create));
        draw(create, 0, 3, 6);
        // A different second drawing resets to step one, so the next drawing counts as a new first
        // and does not finish the screen.
        assertEquals("两次绘制不一致，请重新绘制", message(create));
        draw(create, 0, 1, 2, 5);
        assertFalse(create.isFinishing());
        draw(create, 0, 1, 2, 5);
        // Only a second drawing that matches the first finishes the screen and enables the lock.
        assertTrue(create.isFinishing());
        assertTrue(PatternLockManager.isEnabled(app));

        manage = Robolectric.buildActivity(PatternLockManageActivity.class).setup().get();
        // A fresh manage screen reads the saved state, so the switch now shows on.
        assertTrue(((Switch) manage.findViewById(R.id.lisBtn_patternLock)).isChecked());
        manage.findViewById(R.id.change_pattern).performClick();
        assertEquals(CreatePatternLockActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

        manage = Robolectric.buildActivity(PatternLockManageActivity.class).setup().get();
        ((Switch) manage.findViewById(R.id.lisBtn_patternLock)).setChecked(false);
        // Turning the switch off asks for confirmation; the positive button disables the lock, and
        // the screen finishes once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manage.isFinishing());
        assertFalse(PatternLockManager.isEnabled(app));
    }

    @Test
    public void backFromTheBackgroundAsksForThePatternFiveWrongOnesLogOut() throws Exception {
        ActivityController<CreatePatternLockActivity> create = Robolectric.buildActivity(CreatePatternLockActivity.class).setup();
        // Sets the pattern 4, 5, 8 by drawing it twice; the creation screen is then destroyed so
        // that only MainActivity is running.
        draw(create.get(), 4, 5, 8);
        draw(create.get(), 4, 5, 8);
        create.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the intents started while MainActivity was set up, so the next one read comes from
        // the restart.
        shadowOf(app).clearNextStartedActivities();
        // To MainActivity, being stopped and started again is a return from the background, and it
        // answers by starting the lock screen.
        main.pause().stop();
        main.start();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PatternLockLoginActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra(Const.START_FROM_BACKGROUND, false));

        PatternLockLoginActivity login = Robolectric.buildActivity(PatternLockLoginActivity.class, lock).setup().get();
        draw(login, 4, 5, 8);
        // The right pattern finishes the lock screen and starts MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        login = Robolectric.buildActivity(PatternLockLoginActivity.class, lock).setup().get();
        draw(login, 0, 1);
        assertEquals("手势密码错误", message(login));
        draw(login, 0, 1);
        // The first wrong try shows only the error and the second shows 3 tries left, so five
        // wrong tries are allowed in all.
        assertEquals("手势密码错误，还可以再输入3次", message(login));
        // the count survives a restart
        login = Robolectric.buildActivity(PatternLockLoginActivity.class, lock).setup().get();
        draw(login, 0, 1);
        assertEquals("手势密码错误，还可以再输入2次", message(login));
        // This is the fourth wrong try.
        draw(login, 0, 1);
        // the server's answer to the logout comes late: the login screen still shows its form
        RceHandler.logoutDelay = 1000;
        // The session id is the text after the cookie's '='; it is kept to check the stub's
        // session table later.
        String session = CacheTask.getInstance().getCookie().split("=")[1];
        draw(login, 0, 1);
        // The fifth wrong try shows the toast and starts the logout.
        assertEquals("手势密码错误次数过多，请重新登录", ShadowToast.getTextOfLatestToast());
        // Moves the main looper's clock 2 s ahead, after which the lock screen has started the
        // login screen and finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toLogin = shadowOf(login).getNextStartedActivity();
        assertTrue(login.isFinishing());
        // The login screen stays open although the logout has not been answered yet.
        assertFalse(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get().isFinishing());
        // The stub's private map of live sessions still holds this one right after the toast and
        // loses it only once the delayed logout reaches the server.
        Map<String, String> sessions = ReflectionHelpers.getStaticField(RceHandler.class, "sessions");
        assertTrue(sessions.containsKey(session));
        waitFor(() -> !sessions.containsKey(session));
        // logoutDelay is static stub state, so it is set back to 0 for later tests.
        RceHandler.logoutDelay = 0;
    }

    @Test
    public void passwordCheckLeadsOnByWhat() throws Exception {
        // With INTENT_ENABLE, a right password leads on to the creation screen.
        Intent enable = new Intent(app, PasswordVerifyActivity.class).putExtra(PasswordVerifyActivity.INTENT_WHAT, PasswordVerifyActivity.INTENT_ENABLE);
        final PasswordVerifyActivity verify = Robolectric.buildActivity(PasswordVerifyActivity.class, enable).setup().get();
        EditText password = (EditText) verify.findViewById(R.id.verifyPwd);
        password.setText("654321");
        verify.findViewById(R.id.password_visible).performClick();
        // The eye button switches between text with visible-password variation, 145 = 0x1 | 0x90,
        // and text with password variation, 129 = 0x1 | 0x80.
        assertEquals(145, password.getInputType());
        verify.findViewById(R.id.password_visible).performClick();
        assertEquals(129, password.getInputType());
        verify.findViewById(R.id.verifyButton).performClick();
        // The wrong password is rejected only after the asynchronous check, so the toast is
        // awaited.
        assertEquals("密码错误", waitFor(ShadowToast::getTextOfLatestToast));
        verify.findViewById(R.id.delete).performClick();
        assertEquals("", password.getText().toString());
        // The delete button empties the field, and an empty field disables the verify button.
        assertFalse(verify.findViewById(R.id.verifyButton).isEnabled());

        password.setText("123456");
        // The button was disabled while the field was empty, so the looper runs 1 s of clock time
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify.findViewById(R.id.verifyButton).performClick();
        Intent create = waitFor(() -> shadowOf(verify).getNextStartedActivity());
        assertEquals(CreatePatternLockActivity.class.getName(), create.getComponent().getClassName());
        // On success the verify screen finishes after starting the creation screen.
        assertTrue(verify.isFinishing());

        Intent disable = new Intent(app, PasswordVerifyActivity.class).putExtra(PasswordVerifyActivity.INTENT_WHAT, PasswordVerifyActivity.INTENT_DISABLE);
        final PasswordVerifyActivity off = Robolectric.buildActivity(PasswordVerifyActivity.class, disable).setup().get();
        ((EditText) off.findViewById(R.id.verifyPwd)).setText("123456");
        off.findViewById(R.id.verifyButton).performClick();
        waitFor(off::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(off).getResultCode());
        // With INTENT_DISABLE, a right password only ends the screen with RESULT_OK for its caller
        // and starts no other activity.
        assertNull(shadowOf(off).getNextStartedActivity());
    }
}
