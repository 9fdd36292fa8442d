/*
 * Robolectric checks of MainActivity's key operations: each case clicks buttons and compares the
 * message of the resulting dialog, or a log line. answer queues a runnable that answers each
 * blocking dialog in turn. click presses a button on its own looper thread, then idles the main
 * looper and reads the newest dialog. Within one case, key state carries over between clicks.
 * Operations fail until an initialize succeeds, and after a password change only the new password
 * initializes.
 */
package cn.com.talvevo.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;

import cn.horitech.com.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KeyTestProgramTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Keeps the run going when a message on the paused main looper throws, instead of
        // rethrowing it into the case.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Answers the next blocking dialogs in turn, as a user would: text for an input dialog ("" = cancel), a key type for the list. */
    private static void answer(final String... answers) {
        // Looper.myLooper() here is the user thread's looper, prepared in click. The answers
        // therefore run in the nested loop of whichever dialog is blocking that thread.
        final Handler main = new Handler(Looper.myLooper());
        main.post(new Runnable() {
            // Index of the next answer. The runnable reposts itself once per dialog until every
            // answer is used.
            int next = 0;

            @Override
            public void run() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                String answer = answers[next++];
                EditText input = dialog.findViewById(io.rong.imkit.R.id.SCE);
                // The three cases are: an EditText present with non-empty text is typed in and
                // confirmed; no EditText with non-empty text means a list, so the item equal to
                // the text is clicked; empty text presses negative. For example, ("654321",
                // "FT_USBKEY") types the password, then picks FT_USBKEY.
                if (input != null && !answer.isEmpty()) {
                    input.setText(answer);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else if (input == null && !answer.isEmpty()) {
                    shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(answer));
                } else {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                }
                // Reposting instead of looping lets the clicked dialog close and the next one open
                // before the next answer is read.
                if (next < answers.length) {
                    main.post(this);
                }
            }
        });
    }

    /**
     * Clicks the button on a thread with a looper of its own, where the dialogs' nested Looper.loop() ends
     * as on a device (Robolectric's paused main looper keeps the thread once a message throws).
     */
    private String click(final int id, final String... answers) throws InterruptedException {
        // Remembered so that a dialog already showing is not taken as this click's result.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Thread user = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the thread the looper that answer's handler posts to. The press below
                // blocks in the dialogs' nested loops, which run those posts.
                Looper.prepare();
                answer(answers);
                activity.findViewById(id).performClick();
            }
        });
        user.start();
        // join returns after the click and all its dialogs are done. Idling the main looper then
        // runs whatever the click posted there, such as the result dialog.
        user.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no new dialog appeared or the newest still has the input field, as
        // when the password is cancelled with "". Otherwise it returns the newest dialog's
        // message.
        return result == before || result.findViewById(io.rong.imkit.R.id.SCE) != null
                ? null : String.valueOf(shadowOf(result).getMessage());
    }

    @Test
    public void bundledKeySignVerifyRunsThroughTheSession() {
        // Cleared so that get(0) is the first JITLOG entry logged by this click.
        ShadowLog.clear();
        activity.findViewById(R.id.ALT).performClick();
        // the bundled private key does not parse as an RSA key: the library reports that the signing failed
        assertTrue(ShadowLog.getLogsForTag("JITLOG").get(0).msg.startsWith("sign failed"));
    }

    @Test
    public void initializeAsksPasswordThenKeyType() throws Exception {
        // Cancelling at the password gives no result dialog. 654321 then yields the failure text
        // and 123456 the success text, each followed by a key type choice.
        assertEquals(null, click(io.rong.imkit.R.id.CE, ""));
        assertEquals("测试初始化key失败!", click(io.rong.imkit.R.id.CE, "654321", "FT_USBKEY"));
        assertEquals("测试初始化key成功", click(io.rong.imkit.R.id.CE, "123456", "HT_USBKEY"));
    }

    @Test
    public void keyOperationsFailBeforeInitializeAndSucceedAfter() throws Exception {
        // Buttons and the operation names in their messages are matched by index. Each message
        // reads "测试" + name + "成功" or "失败!".
        int[] buttons = {R.id.CTRL, io.rong.imkit.R.id.EC, R.id.FILL, R.id.FUNCTION, R.id.META, R.id.NO_DEBUG};
        String[] names = {"导入信任证书", "删除信任证书", "导入证书", "产生证书", "签名验签证书", "删除证书"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals("测试" + names[i] + "失败!", click(buttons[i]));
        }
        // Changing the password also fails before any initialize.
        assertEquals("测试修改key密码失败!", click(io.rong.imkit.R.id.SC, "123456", "888888"));

        // Initializing with 123456 turns every following operation into a success.
        click(io.rong.imkit.R.id.CE, "123456", "FT_USBKEY");
        for (int i = 0; i < buttons.length; i++) {
            assertEquals("测试" + names[i] + "成功", click(buttons[i]));
        }
        assertEquals("测试修改key密码成功", click(io.rong.imkit.R.id.SC, "123456", "888888"));
        // After the change to 888888, the old 123456 fails to initialize and 888888 succeeds.
        assertEquals("测试初始化key失败!", click(io.rong.imkit.R.id.CE, "123456", "FT_USBKEY"));
        assertEquals("测试初始化key成功", click(io.rong.imkit.R.id.CE, "888888", "FT_USBKEY"));
    }

    @Test
    public void execReturnsOutputLinesAndMenuInflates() {
        // exec runs the shell command and splits its output into lines. printf receives the escape
        // \n, so it prints a and b on separate lines.
        assertEquals(Arrays.asList("a", "b"), activity.exec("printf a\\nb\\n"));
        // A PopupMenu provides an empty Menu to inflate into; its first item must be
        // key_test_about.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.ALT)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(R.id.key_test_about, menu.getItem(0).getItemId());
    }
}
