/*
 * Drives login and logout through Robolectric, each test starting from Kit.start() in setUp. A
 * MainActivity with no session hands off to LoginActivity, and a successful login there opens
 * MainActivity on the tab index carried in the first intent. Logout is reached either from the IM
 * client reporting a sign-in elsewhere or from the dfmUser JavaScript interface of the portal and
 * first-page WebViews. Both routes raise a prompt that positive() confirms before anything is
 * asserted. The cached staff info in CacheTask marks whether the session survived, and because it
 * is cleared asynchronously the tests poll it with waitFor.
 */
package cn.rongcloud.rce.kit.ui;

import static cn.rongcloud.rce.kit.Kit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.SangforAuthManager;
import com.zr.webkit.dfm.DfmUserCtrl;
import com.zr.webkit.view.MainViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.firstpage.FPFragment2;
import cn.rongcloud.rce.kit.ui.login.LoginActivity;
import cn.rongcloud.rce.kit.ui.me.MeH5Fragment;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.lib.CacheTask;

/** Login into MainActivity's tabs, and the three ways out (BaseFragment, LogoutManager, dfmUser.loginOut). */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {
    /**
     * Robolectric's application context, used to build intents and to read the shared preferences
     * that the portal logout is expected to clear.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the tests that need a session then log in themselves with
        // Kit.login.
        Kit.start();
    }

    /**
     * Confirms the newest alert dialog; asserting isShowing first makes the test fail here if the
     * expected prompt never appeared, instead of clicking a stale dialog.
     */
    private static void positive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button's listener posted, such as starting or
        // finishing activities, before the caller asserts on it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void loginOpensMainOnTheAskedTabAWrongPasswordShowsTheServersError() throws Exception {
        // The test expects index 2 to survive the detour through LoginActivity and select
        // MeH5Fragment once logged in.
        Intent main = new Intent(app, MainActivity.class).putExtra(Const.INITIAL_TAB_INDEX, 2);
        MainActivity nobody = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // With no session MainActivity finishes at once, and the activity it started is the login
        // screen that is built next.
        assertTrue(nobody.isFinishing());
        Intent toLogin = shadowOf(nobody).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        // With a wrong password the server's error text comes back as a toast, which waitFor polls
        // for.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("账号或密码错误", waitFor(ShadowToast::getTextOfLatestToast));

        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The successful login starts the next activity asynchronously, so its intent is polled
        // for rather than read once.
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
        // The cached staff info now belongs to the account that just logged in.
        assertEquals("u1", CacheTask.getInstance().getMyStaffInfo().getUserId());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The tab index from the first intent reached this MainActivity, so the Me page is the
        // selected fragment.
        assertTrue(activity.getSelectedFragment() instanceof MeH5Fragment);
        ((android.view.ViewGroup) activity.findViewById(R.id.ll_main_tabs)).getChildAt(1).performClick();
        // Clicking the second child of the tab bar switches the selection to the first-page
        // fragment.
        assertTrue(activity.getSelectedFragment() instanceof FPFragment2);
    }

    @Test
    public void signedInElsewhereTheFragmentsReLoginPromptLogsOutToLoginActivity() throws Exception {
        Kit.login("zhangsan", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Simulates the IM client reporting that the account signed in elsewhere, which should
        // bring up the re-login prompt confirmed next.
        io.rong.imlib.RongIMClient.getInstance().signedInElsewhere();
        positive();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The LOGOUT extra marks the login screen as reached by logging out; the end of the test
        // checks that it then stays open.
        assertTrue(next.getBooleanExtra(Const.LOGOUT, false));
        assertTrue(activity.isFinishing());
        // The session is cleared off the main thread, so poll until no staff info is cached.
        waitFor(() -> CacheTask.getInstance().getMyStaffInfo() == null);
        // a cached session no longer leads past the login screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginOutOfThePageReachesLogoutManagersPrompt() throws Exception {
        Kit.login("zhangsan", "123456");
        // Seeds a key in the rong_callkit preferences so the test can see that the portal logout
        // wipes them.
        app.getSharedPreferences("rong_callkit", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        // Marks the VPN session online so the logout can be seen to take it offline.
        SangforAuthManager.getInstance().setOnline(true);
        // in the portal the prompt sits on the portal
        MainViewActivity portal = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // The portal's WebView is the first child of the content view, and the dfmUser interface
        // it registers is the page's logout entry point.
        android.webkit.WebView portalView = (android.webkit.WebView) ((android.view.ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
        DfmUserCtrl user = (DfmUserCtrl) shadowOf(portalView).getJavascriptInterface("dfmUser");
        user.loginOut();
        positive();
        assertTrue(portal.isFinishing());
        assertEquals(IConstants.VPNStatus.VPNOFFLINE, SangforAuthManager.getInstance().queryStatus());
        assertFalse(app.getSharedPreferences("rong_callkit", Context.MODE_PRIVATE).contains("k"));
        // Leaving the portal does not end the IM session: staff info is still cached.
        assertTrue(CacheTask.getInstance().getMyStaffInfo() != null);

        // in the IM tabs it sits on the foreground activity and also ends the session
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first-page tab's WebView registers the same dfmUser interface, but here logout also
        // ends the session.
        FPFragment2 page = (FPFragment2) activity.fragments.get(MainActivity.TAB_FIRST_PAGE);
        ((DfmUserCtrl) shadowOf(page.webView).getJavascriptInterface("dfmUser")).loginOut();
        positive();
        assertTrue(activity.isFinishing());
        waitFor(() -> CacheTask.getInstance().getMyStaffInfo() == null);
    }
}
