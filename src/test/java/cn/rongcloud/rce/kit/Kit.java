package cn.rongcloud.rce.kit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.Box;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import stub.StubServer;

/** Test support for the IM kit: the stub server, a logged-in user, waiting for async work. */
public class Kit {
    public static void start() throws Exception {
        // FileProvider keeps its roots per authority across tests, and each test has its own data dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        StubServer.start();
        System.setProperty("http.agent", "Robolectric");
        CacheTask.init(RuntimeEnvironment.getApplication());
    }

    public static StaffInfo login(String account, String password) throws Exception {
        Box.Ui<StaffInfo> box = new Box.Ui<>();
        AuthTask.getInstance().login(account, password, box);
        StaffInfo staff = box.box.await().result;
        assertNotNull(staff);
        return staff;
    }

    /** Runs the main looper (and its clock) until found gives a value (or true); fails after 10 s. */
    public static <T> T waitFor(Callable<T> found) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = found.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing happened in 10 s");
    }

    /** A camera app's crop screen, so that the crop intent of the picture pickers resolves. */
    public static void addCropper(Activity activity) throws Exception {
        ComponentName cropper = new ComponentName("camera", "camera.Crop");
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        crops.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cropper, crops);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The rce_title texts of a list's rows, laid out first. */
    public static List<String> titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i).findViewById(R.id.rce_title)));
        }
        return titles;
    }
}
