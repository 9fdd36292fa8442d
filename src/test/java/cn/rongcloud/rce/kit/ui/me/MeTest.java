/*
 * Drives the "me" tab of MainActivity and the screens reached from it (staff profile, main
 * company, about, moment pictures) under Robolectric, with each test logging in through Kit and
 * then checking views, RceHandler's server data and CacheTask. A typical step clicks a view,
 * drains the main looper and reads the next started intent. Results an activity would get back are
 * fed in with receiveResult. EventBus posts drive the fragment's reactions to moment, unread-count
 * and staff-info events. Kit.start runs before every test, and the server data the tests change is
 * shared, so the about test puts back the version entry it edits.
 */
package cn.rongcloud.rce.kit.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.rongcloud.rce.kit.Kit.login;
import static cn.rongcloud.rce.kit.Kit.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rongcloud.rce.kit.Kit;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.config.MomentModule;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.favorites.activity.FavoritesListActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.pin.PinEvent;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.UploadPortraitUtil;
import cn.rongcloud.rce.lib.Box;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rongcloud.moment.kit.activity.MomentActivity;
import io.rongcloud.moment.kit.activity.MomentPicturesActivity;
import io.rongcloud.moment.lib.utils.MediaUtils;
import stub.RceHandler;
import stub.StubServer;

/** The "me" tab and the screens it leads to, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * The Robolectric application; only its files dir is used, to hold the picture uploaded in the
     * moment pictures test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Counts the PinUserInfoChangeEvents posted. */
    public static class Pins {
        /**
         * Goes up by one for each PinUserInfoChangeEvent delivered while this object is
         * registered; the first test expects 2 after a single profile result.
         */
        public int count;

        public void onEventMainThread(PinEvent.PinUserInfoChangeEvent event) {
            count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        Kit.start();
    }

    /**
     * A missing id makes getText throw NullPointerException, and a view that is not a TextView
     * throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Draining the main looper lets work posted by the click run before the intent is read.
     * getNextStartedActivity removes the intent it returns and gives null when nothing was
     * started, so each call sees only the activity its own click started.
     */
    private static Intent click(Activity activity, View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes a real 8x8 RGB PNG so uploads and image decoding get valid bytes, and returns the
     * same file so it can be used inline.
     */
    private static File png(File file) throws Exception {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Walks RceHandler's staff array and returns the info object whose userId matches, or null
     * when none does, so asserts read what the server stored rather than the app's cache.
     */
    private static JsonObject serverInfo(String userId) {
        for (JsonElement staff : RceHandler.data().getAsJsonArray("staff")) {
            JsonObject info = staff.getAsJsonObject().getAsJsonObject("info");
            if (info.get("userId").getAsString().equals(userId)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void meFragmentShowsMeLeadsOnAndFollowsEvents() throws Exception {
        login("zhangsan", "123456");
        // Passing TAB_ME as INITIAL_TAB_INDEX opens the activity on the me tab, which is why the
        // selected fragment can be cast to MeFragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(Const.INITIAL_TAB_INDEX, MainActivity.TAB_ME)).setup();
        MainActivity main = controller.get();
        MeFragment me = (MeFragment) main.getSelectedFragment();
        View v = me.getView();
        // The tab's TextView shows its red dot as the right compound drawable, index 2 of left,
        // top, right, bottom; later checks read that slot.
        TextView tab = (TextView) ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(MainActivity.TAB_ME);
        assertEquals("张三", text(v, R.id.tv_user_name));
        // The wallet divider stays hidden while the redpacket feature is off. The end of this test
        // turns the feature on and expects the divider to show.
        assertEquals(View.GONE, v.findViewById(R.id.rce_divider_wallet).getVisibility());

        // Kept because receiveResult below needs the intent that was started in order to route the
        // profile result back.
        Intent profile = click(main, v, R.id.ll_set_user_info);
        assertEquals(SetMyStaffProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(FavoritesListActivity.class.getName(), click(main, v, R.id.liv_me_favorites).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(main, v, R.id.liv_me_setting).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(main, v, R.id.rce_about_item).getComponent().getClassName());
        Intent moments = click(main, v, R.id.liv_all_moment);
        assertEquals(MomentActivity.class.getName(), moments.getComponent().getClassName());
        // All moments opens with no USER_ID, while my moments passes u1, the id of the logged-in
        // user.
        assertNull(moments.getStringExtra(MomentActivity.USER_ID));
        assertEquals("u1", click(main, v, R.id.liv_me_moment).getStringExtra(MomentActivity.USER_ID));

        Pins pins = new Pins();
        EventBus.getDefault().register(pins);
        // A profile result carrying a new portrait and name updates the shown name at once and
        // posts PinUserInfoChangeEvent twice.
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK,
                new Intent().putExtra(Const.PORTRAIT, "http://127.0.0.1:1/p.png").putExtra(Const.NAME, "张三三"));
        assertEquals("张三三", text(v, R.id.tv_user_name));
        assertEquals(2, pins.count);
        // Unregistering stops later events from reaching a Pins object the test no longer reads.
        EventBus.getDefault().unregister(pins);

        // A moment update from u3 shows that user's portrait, the remind dot and the tab dot. Only
        // the portrait is waited for; the other checks run after it.
        EventBus.getDefault().post(new Event.MomentUpdateEvent("u3"));
        waitFor(() -> v.findViewById(R.id.img_moment_portrait).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.view_moment_remind).getVisibility());
        assertNotNull(tab.getCompoundDrawables()[2]);
        // Clearing hides both views and the tab dot at once, with no waiting.
        EventBus.getDefault().post(new Event.ClearMomentUpdateEvent());
        assertEquals(View.GONE, v.findViewById(R.id.img_moment_portrait).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.view_moment_remind).getVisibility());
        assertNull(tab.getCompoundDrawables()[2]);

        TextView remind = v.findViewById(R.id.tv_moment_remind);
        int short18 = main.getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        int long24 = main.getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_24);
        // Each row holds the unread count, the expected text and the expected width. 5 shows "5"
        // at size 18. 100 and 999 both show "99+" at the wider size 24. 1000 shows an ellipsis,
        // back at size 18. The badge therefore has three forms, not two.
        for (Object[] c : new Object[][]{{5, "5", short18}, {100, "99+", long24}, {999, "99+", long24}, {1000, "…", short18}}) {
            EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent("u3", (Integer) c[0]));
            assertEquals(View.VISIBLE, remind.getVisibility());
            assertEquals(c[1], remind.getText().toString());
            assertEquals(c[2], remind.getLayoutParams().width);
            assertNotNull(tab.getCompoundDrawables()[2]);
        }
        // A count of zero hides both the badge and the tab dot.
        EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent("u3", 0));
        assertEquals(View.GONE, remind.getVisibility());
        assertNull(tab.getCompoundDrawables()[2]);

        // another's info changes nothing; mine shows, then the observer shows the alias and refreshes the IM
        Gson gson = new Gson();
        // Gson parses these unquoted keys and single-quoted values because fromJson reads
        // leniently. An update for u3 leaves the name set above in place.
        EventBus.getDefault().post(new Event.StaffInfoUpdateEvent(gson.fromJson("{userId:'u3',name:'王五'}", StaffInfo.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三三", text(v, R.id.tv_user_name));
        EventBus.getDefault().post(new Event.StaffInfoUpdateEvent(gson.fromJson("{userId:'u1',name:'张三',alias:'小张',portraitUrl:''}", StaffInfo.class)));
        // Straight after the post the plain name shows; the alias replaces it only once the looper
        // runs.
        assertEquals("张三", text(v, R.id.tv_user_name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小张", text(v, R.id.tv_user_name));
        assertEquals("小张", RongUserInfoManager.getInstance().getUserInfo("u1").getName());

        // a visitor's profile
        login("lisi", "654321");
        // The same fragment, after logging in as lisi, sends the profile row to the visitor
        // screen, so the target is chosen when the row is clicked, not when the fragment is built.
        assertEquals(SetMyVisitorProfileActivity.class.getName(), click(main, v, R.id.ll_set_user_info).getComponent().getClassName());
        controller.destroy();

        // Caching redpacket=true under the file_transfer config turns the wallet feature on for
        // the MainActivity built next, whose fragment then shows the divider.
        FeatureConfigManager.getInstance().cacheConfig("file_transfer", Collections.singletonMap("redpacket", true));
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(Const.INITIAL_TAB_INDEX, MainActivity.TAB_ME)).setup();
        assertEquals(View.VISIBLE, controller.get().getSelectedFragment().getView()
                .findViewById(R.id.rce_divider_wallet).getVisibility());
        controller.destroy();
    }

    /** Records what UploadPortraitUtil reports: "thumbUrl|largeUrl" or the error. */
    static class Upload extends Box<String> implements UploadPortraitUtil.OnUploadPortraitListener {
        /**
         * Joins both URLs with "|", so a missing thumbnail URL gives a result that starts with
         * "|".
         */
        public void onUploadSuccess(String thumbUrl, String largeUrl) {
            set(thumbUrl + "|" + largeUrl, null);
        }

        /**
         * Only the error is recorded; result stays null.
         */
        public void onUploadFailed(RceErrorCode errorCode) {
            set(null, errorCode);
        }
    }

    @Test
    public void portraitTakenOrPickedIsUploadedAndSetEverywhere() throws Exception {
        // wangwu is u3 in the server data, which is the record serverInfo reads below.
        login("wangwu", "111111");
        SetMyStaffProfileActivity profile = Robolectric.buildActivity(SetMyStaffProfileActivity.class).setup().get();
        View root = profile.getWindow().getDecorView();
        // The company label fills in asynchronously. The supplier returns null while the label is
        // empty and the label's text once it is set.
        assertEquals("市总工会", waitFor(() -> text(root, R.id.tv_major_company).isEmpty() ? null : text(root, R.id.tv_major_company)));

        // take: the camera writes into the file named by EXTRA_OUTPUT
        profile.findViewById(R.id.rl_my_portrait).performClick();
        // The confirm button of the portrait dialog chooses the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera's output: a PNG is written into the cache dir under the last path
        // segment of EXTRA_OUTPUT before the result arrives.
        File large = png(new File(profile.getCacheDir(), output.getLastPathSegment()));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The result intent carries the new portrait only after the upload and the staff update
        // finish, so it is polled for.
        String portrait = waitFor(() -> shadowOf(profile).getResultIntent() == null ? null
                : shadowOf(profile).getResultIntent().getStringExtra(Const.PORTRAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("王五", shadowOf(profile).getResultIntent().getStringExtra(Const.NAME));
        JsonObject server = serverInfo("u3");
        assertEquals(portrait, server.get("portraitUrl").getAsString());
        String big = server.get("portraitBigUrl").getAsString();
        // The thumbnail is served under /rce/api/files/, and the large image is at a different URL
        // on the same server.
        assertTrue(portrait.startsWith(StubServer.URL + "/rce/api/files/") && big.startsWith(StubServer.URL) && !big.equals(portrait));
        assertEquals(portrait, CacheTask.getInstance().getMyStaffInfo().getPortraitUrl());
        assertEquals(big, CacheTask.getInstance().getMyStaffInfo().getPortraitBigUrl());
        assertEquals(portrait, RongUserInfoManager.getInstance().getUserInfo("u3").getPortraitUri().toString());
        // The camera file is deleted once it has been uploaded.
        assertFalse(large.exists());

        // pick: the album's picture is copied, never cleared
        profile.findViewById(R.id.rl_my_portrait).performClick();
        // The middle button of the dialog chooses the album, which is started with ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_middle).performClick();
        Intent album = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = png(new File(profile.getFilesDir(), "picked.png"));
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits until the server's portrait differs from the camera one, which shows the picked
        // file was uploaded.
        waitFor(() -> !portrait.equals(serverInfo("u3").get("portraitUrl").getAsString()));
        assertTrue(picked.exists());

        // UploadPortraitUtil's rules
        UploadPortraitUtil util = new UploadPortraitUtil(profile);
        Upload noLarge = new Upload();
        // A thumbnail with no large image fails with ARGUMENT_ERROR. The error is read without
        // await, so this callback comes back before the call returns.
        util.uploadPortraitImage(Uri.fromFile(png(new File(profile.getCacheDir(), "t0.png"))), null, noLarge);
        assertEquals(RceErrorCode.ARGUMENT_ERROR, noLarge.error);
        Upload noThumb = new Upload();
        // With no thumbnail but a large image, the call still succeeds, with an empty part before
        // the "|".
        util.uploadPortraitImage(null, Uri.fromFile(png(new File(profile.getCacheDir(), "l1.png"))), noThumb);
        assertTrue(noThumb.await().result.startsWith("|" + StubServer.URL));
        File emptyThumb = new File(profile.getCacheDir(), "t2.png");
        // A zero-byte file serves as a thumbnail that fails to upload.
        assertTrue(emptyThumb.createNewFile());
        Upload thumbFails = new Upload();
        util.uploadPortraitImage(Uri.fromFile(emptyThumb), Uri.fromFile(png(new File(profile.getCacheDir(), "l2.png"))), thumbFails);
        // The failing thumbnail is tolerated: the call still reports success with an empty
        // thumbnail part, and the empty thumbnail file is deleted.
        assertTrue(thumbFails.await().result.startsWith("|" + StubServer.URL));
        assertFalse(emptyThumb.exists());
        File thumb = png(new File(profile.getCacheDir(), "t3.png"));
        File emptyLarge = new File(profile.getCacheDir(), "l3.png");
        assertTrue(emptyLarge.createNewFile());
        Upload largeFails = new Upload();
        util.uploadPortraitImage(Uri.fromFile(thumb), Uri.fromFile(emptyLarge), largeFails);
        // A zero-byte large image fails the whole call with the server's 400, and both the
        // thumbnail and the large file are deleted.
        assertEquals(400, largeFails.await().error.getValue());
        assertFalse(thumb.exists() || emptyLarge.exists());
    }

    /**
     * Resetting first stops a toast shown earlier from satisfying the wait. The method returns the
     * first toast text seen after the click.
     */
    private static String toastAfter(View button) throws Exception {
        ShadowToast.reset();
        button.performClick();
        return waitFor(() -> ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutChecksForUpdateTurnsDebugOnAndLeadsOn() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本 1.6.0", text(about.getWindow().getDecorView(), R.id.tv_version_code));
        // The debug row starts hidden; it appears only after the tap sequence below turns debug
        // mode on.
        assertEquals(View.GONE, about.findViewById(R.id.rl_rce_debug).getVisibility());

        // This is RceHandler's own version object. The test changes and removes it, and the
        // finally block adds it back so later tests see the original.
        JsonObject version = RceHandler.data().getAsJsonObject("version");
        View check = about.findViewById(R.id.rl_rce_version);
        try {
            // A server version of 2 counts as newer, so checking opens the update dialog with that
            // version in its title.
            version.addProperty("version", "2");
            check.performClick();
            AlertDialog update = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("发现新版本 2", text(update.getWindow().getDecorView(), R.id.dialog_update_title));
            update.findViewById(R.id.tv_update).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The update button opens the APK URL built from the server's version number.
            assertEquals(StubServer.URL + "/update/files/rce-2.apk", view.getDataString());

            // Version 1 is not newer, so a toast appears instead and no dialog is left showing.
            version.addProperty("version", "1");
            assertEquals("已是最新版本", toastAfter(check));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // With the version entry gone the server answers 404, and the error shows in the
            // toast.
            RceHandler.data().remove("version");
            assertEquals("error 404", toastAfter(check));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            RceHandler.data().add("version", version);
        }

        // three taps within half a second, not three over 600 ms (the clock starts near 0: move it on first)
        View versionText = about.findViewById(R.id.tv_version_code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Remembered so the test can show that no new dialog appeared after three slow taps.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        versionText.performClick();
        // The taps land at about t=1000 ms, then t=1600 ms twice. Three taps spread over 600 ms
        // give no prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        versionText.performClick();
        versionText.performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // A fourth tap, also at t=1600 ms, makes the last three taps fall within half a second, so
        // the debug prompt opens.
        versionText.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否开启调试模式？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CacheTask.getInstance().isDebugMode());
        assertEquals("已开启调试模式", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, about.findViewById(R.id.rl_rce_debug).getVisibility());

        // Debug mode is cached, so a new AboutActivity also shows the debug row and its divider.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_rce_debug).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rce_divider_3).getVisibility());
        View root = again.getWindow().getDecorView();
        assertEquals(DebugActivity.class.getName(), click(again, root, R.id.rl_rce_debug).getComponent().getClassName());
        Intent website = click(again, root, R.id.rl_rce_website);
        assertEquals(RceWebViewActivity.class.getName(), website.getComponent().getClassName());
        // The website row passes the Official_website string resource as the URL extra.
        assertEquals(again.getString(R.string.Official_website), website.getStringExtra(Const.URL));
        assertEquals(HistoryVersionInfoActivity.class.getName(), click(again, root, R.id.rce_version_history).getComponent().getClassName());
    }

    /**
     * Measures and lays out at a fixed 1080x1920 so the RecyclerView or pager creates and binds
     * its children. Without a layout pass, findViewHolderForAdapterPosition finds no holder.
     */
    private static void layOut(View view) {
        int exactly = View.MeasureSpec.EXACTLY;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Lays the list out again before each lookup so the rows show the latest adapter data. A
     * position with no holder throws NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void mainCompanyListsMineFirstAndSetsAnotherAsMain() throws Exception {
        // login returns the staff info. Of c1 and c2, whichever is not the current main company is
        // the one to switch to.
        String old = login("zhangsan", "123456").getCompanyId();
        String other = old.equals("c1") ? "c2" : "c1";
        SetMyStaffProfileActivity profile = Robolectric.buildActivity(SetMyStaffProfileActivity.class).setup().get();
        Intent toCompany = click(profile, profile.getWindow().getDecorView(), R.id.rl_major_company);
        assertEquals(MainCompanyActivity.class.getName(), toCompany.getComponent().getClassName());

        // Opened and then closed with no choice made, the screen reports RESULT_CANCELED.
        MainCompanyActivity unchanged = Robolectric.buildActivity(MainCompanyActivity.class, toCompany).setup().get();
        unchanged.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        MainCompanyActivity company = Robolectric.buildActivity(MainCompanyActivity.class, toCompany).setup().get();
        RecyclerView list = company.findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter() != null);
        // Company names follow the c1/c2 server data, so the expected labels swap with the
        // starting company.
        String oldName = old.equals("c1") ? "市总工会" : "区工会";
        String otherName = old.equals("c1") ? "区工会" : "市总工会";
        // Row 0 is the current main company: it carries the main mark and hides its set-as-main
        // button.
        assertEquals(oldName, text(row(list, 0), R.id.tv_company_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_company_main).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_company_set_main).getVisibility());
        row(list, 1).findViewById(R.id.tv_company_set_main).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the company picked in row 1.
        assertEquals("确定将“" + otherName + "”设为主公司吗？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the cached staff info changes company first. Then row 1 gets the main
        // mark, row 0 loses it, and the server record holds the new id.
        waitFor(() -> other.equals(CacheTask.getInstance().getMyStaffInfo().getCompanyId()));
        waitFor(() -> row(list, 1).findViewById(R.id.tv_company_main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_company_main).getVisibility());
        assertEquals(other, serverInfo("u1").get("companyId").getAsString());
        company.finish();
        // After a change, the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(company).getResultCode());

        // Passing that result to the profile makes it reload and show the new main company's name.
        shadowOf(profile).receiveResult(toCompany, Activity.RESULT_OK, null);
        waitFor(() -> otherName.equals(text(profile.getWindow().getDecorView(), R.id.tv_major_company)));
    }

    private static View page(ViewGroup pager, int position) throws Exception {
        // Each poll lays the pager out and looks for the child whose tag equals the position as an
        // Integer. A page not yet created gives null, so polling goes on; a null tag is compared
        // safely.
        return waitFor(() -> {
            layOut(pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                    return pager.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** Long press on the page's picture, then the dialog's button. */
    private static void longPress(View page, int button) {
        page.findViewById(R.id.rc_photoView).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
    }

    /**
     * Returns the toast text after choosing save: a file path when saving works, the failure
     * message otherwise.
     */
    private static String saved(View page) throws Exception {
        ShadowToast.reset();
        longPress(page, R.id.tv_selecting_albums);
        return waitFor(() -> ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void momentPicturesLoadRetrySaveForwardAndClose() throws Exception {
        login("zhangsan", "123456");
        // A bare Activity hosts the view. startPublicMomentActivity reports true through the Ui
        // callback and starts MomentActivity from that host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Box.Ui<Boolean> closed = new Box.Ui<>();
        MomentModule.startPublicMomentActivity(new View(host), closed);
        assertTrue(closed.box.await().result);
        assertEquals(MomentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The PNG's bytes are kept so the saved, downloaded and forwarded copies can be compared
        // with them byte for byte.
        File file = png(new File(app.getFilesDir(), "季度照片.png"));
        byte[] picture = Files.readAllBytes(file.toPath());
        Box.Ui<String> upload = new Box.Ui<>();
        ThemeTask.getInstance().uploadFile(file, upload);
        String remote = upload.box.await().result;
        // The screen gets three pictures: a local file, the uploaded server URL, and a URL the
        // server does not have, which is expected to fail.
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("file://" + file.getPath(), remote,
                StubServer.URL + "/rce/api/files/missing.png"));
        MomentPicturesActivity screen = Robolectric.buildActivity(MomentPicturesActivity.class,
                new Intent().putStringArrayListExtra(MomentPicturesActivity.PICTURES, pictures)).setup().get();
        // The first two pages finish loading: the mask and the retry button are hidden and the
        // picture has a drawable.
        for (int i = 0; i < 2; i++) {
            View page = page(screen.pager, i);
            waitFor(() -> page.findViewById(R.id.view_mask).getVisibility() == View.GONE);
            assertNotNull(((android.widget.ImageView) page.findViewById(R.id.rc_photoView)).getDrawable());
            assertEquals(View.GONE, page.findViewById(R.id.refresh_loading).getVisibility());
        }

        // saved from the image cache, then (cache cleared) downloaded
        View remotePage = page(screen.pager, 1);
        // The saved file's bytes match the uploaded PNG exactly.
        assertTrue(Arrays.equals(picture, Files.readAllBytes(new File(saved(remotePage)).toPath())));
        // the page itself takes the long press too
        ShadowToast.reset();
        remotePage.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_selecting_albums).performClick();
        assertTrue(new File(waitFor(ShadowToast::getTextOfLatestToast)).isFile());
        // Clearing the disk cache makes the next save download the picture into MediaUtils' cache
        // path, named from the URL by getImageName.
        ImageLoader.getInstance().getDiskCache().clear();
        File downloaded = new File(MediaUtils.getCachePath(), MediaUtils.getImageName(remote));
        assertEquals(downloaded.getPath(), saved(remotePage));
        assertTrue(Arrays.equals(picture, Files.readAllBytes(downloaded.toPath())));

        // On the local page, the tv_taking_pictures option forwards the picture. The next started
        // activity is ForwardActivity with a FileMessage whose local file has the same bytes.
        longPress(page(screen.pager, 0), R.id.tv_taking_pictures);
        Intent forward = waitFor(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals("cn.rongcloud.rce.kit.ui.forward.ForwardActivity", forward.getComponent().getClassName());
        ArrayList<Message> messages = forward.getParcelableArrayListExtra("forwardMessageList");
        FileMessage content = (FileMessage) messages.get(0).getContent();
        assertTrue(Arrays.equals(picture, Files.readAllBytes(new File(content.getLocalPath().getPath()).toPath())));

        // Moves to the missing picture's page. Its load fails and shows the retry button over the
        // mask.
        screen.pager.setCurrentItem(2);
        View failing = page(screen.pager, 2);
        View refresh = failing.findViewById(R.id.refresh_loading);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failing.findViewById(R.id.view_mask).getVisibility());
        // Retry hides the button and shows progress until the load fails again.
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, failing.findViewById(R.id.rc_progress).getVisibility());
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        // Saving a picture that never loaded gives the failure toast instead of a path.
        assertEquals("保存失败", saved(failing));

        // A tap on the picture closes the screen.
        failing.findViewById(R.id.rc_photoView).performClick();
        assertTrue(screen.isFinishing());
    }
}
