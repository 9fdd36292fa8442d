package cn.rongcloud.rce.kit.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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
import java.util.concurrent.Callable;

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
import org.robolectric.util.ReflectionHelpers;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.config.MomentModule;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.favorites.activity.FavoritesListActivity;
import cn.rongcloud.rce.kit.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.kit.ui.pin.PinEvent;
import cn.rongcloud.rce.kit.ui.util.Const;
import cn.rongcloud.rce.kit.ui.util.UploadPortraitUtil;
import cn.rongcloud.rce.lib.AuthTask;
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
    private final Application app = RuntimeEnvironment.getApplication();

    /** Counts the PinUserInfoChangeEvents posted. */
    public static class Pins {
        public int count;

        public void onEventMainThread(PinEvent.PinUserInfoChangeEvent event) {
            count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        StubServer.start();
        CacheTask.init(app);
    }

    private static StaffInfo login(String account, String password) throws InterruptedException {
        Box.Ui<StaffInfo> login = new Box.Ui<>();
        AuthTask.getInstance().login(account, password, login);
        return login.box.await().result;
    }

    private static <T> T waitFor(Callable<T> found) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = found.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing happened in 10 s");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static File png(File file) throws Exception {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(Const.INITIAL_TAB_INDEX, MainActivity.TAB_ME)).setup();
        MainActivity main = controller.get();
        MeFragment me = (MeFragment) main.getSelectedFragment();
        View v = me.getView();
        TextView tab = (TextView) ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(MainActivity.TAB_ME);
        assertEquals("张三", text(v, R.id.tv_user_name));
        assertEquals(View.GONE, v.findViewById(R.id.rce_divider_wallet).getVisibility());

        Intent profile = click(main, v, R.id.ll_set_user_info);
        assertEquals(SetMyStaffProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(FavoritesListActivity.class.getName(), click(main, v, R.id.liv_me_favorites).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(main, v, R.id.liv_me_setting).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(main, v, R.id.rce_about_item).getComponent().getClassName());
        Intent moments = click(main, v, R.id.liv_all_moment);
        assertEquals(MomentActivity.class.getName(), moments.getComponent().getClassName());
        assertNull(moments.getStringExtra(MomentActivity.USER_ID));
        assertEquals("u1", click(main, v, R.id.liv_me_moment).getStringExtra(MomentActivity.USER_ID));

        Pins pins = new Pins();
        EventBus.getDefault().register(pins);
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK,
                new Intent().putExtra(Const.PORTRAIT, "http://127.0.0.1:1/p.png").putExtra(Const.NAME, "张三三"));
        assertEquals("张三三", text(v, R.id.tv_user_name));
        assertEquals(2, pins.count);
        EventBus.getDefault().unregister(pins);

        EventBus.getDefault().post(new Event.MomentUpdateEvent("u3"));
        waitFor(() -> v.findViewById(R.id.img_moment_portrait).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.view_moment_remind).getVisibility());
        assertNotNull(tab.getCompoundDrawables()[2]);
        EventBus.getDefault().post(new Event.ClearMomentUpdateEvent());
        assertEquals(View.GONE, v.findViewById(R.id.img_moment_portrait).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.view_moment_remind).getVisibility());
        assertNull(tab.getCompoundDrawables()[2]);

        TextView remind = v.findViewById(R.id.tv_moment_remind);
        int short18 = main.getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        int long24 = main.getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_24);
        for (Object[] c : new Object[][]{{5, "5", short18}, {100, "99+", long24}, {999, "99+", long24}, {1000, "…", short18}}) {
            EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent("u3", (Integer) c[0]));
            assertEquals(View.VISIBLE, remind.getVisibility());
            assertEquals(c[1], remind.getText().toString());
            assertEquals(c[2], remind.getLayoutParams().width);
            assertNotNull(tab.getCompoundDrawables()[2]);
        }
        EventBus.getDefault().post(new Event.UnReadMsgCountChangedEvent("u3", 0));
        assertEquals(View.GONE, remind.getVisibility());
        assertNull(tab.getCompoundDrawables()[2]);

        // another's info changes nothing; mine shows, then the observer shows the alias and refreshes the IM
        Gson gson = new Gson();
        EventBus.getDefault().post(new Event.StaffInfoUpdateEvent(gson.fromJson("{userId:'u3',name:'王五'}", StaffInfo.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三三", text(v, R.id.tv_user_name));
        EventBus.getDefault().post(new Event.StaffInfoUpdateEvent(gson.fromJson("{userId:'u1',name:'张三',alias:'小张',portraitUrl:''}", StaffInfo.class)));
        assertEquals("张三", text(v, R.id.tv_user_name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小张", text(v, R.id.tv_user_name));
        assertEquals("小张", RongUserInfoManager.getInstance().getUserInfo("u1").getName());

        // a visitor's profile
        login("lisi", "654321");
        assertEquals(SetMyVisitorProfileActivity.class.getName(), click(main, v, R.id.ll_set_user_info).getComponent().getClassName());
        controller.destroy();

        FeatureConfigManager.getInstance().cacheConfig("file_transfer", Collections.singletonMap("redpacket", true));
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(Const.INITIAL_TAB_INDEX, MainActivity.TAB_ME)).setup();
        assertEquals(View.VISIBLE, controller.get().getSelectedFragment().getView()
                .findViewById(R.id.rce_divider_wallet).getVisibility());
        controller.destroy();
    }
}
