/*
 * Harness run outside the *Test includes. It starts the stub server, builds the activity named by
 * -Dactivity, idles the main looper and prints the shown texts. awaitNext then watches the
 * activity's background work. A started activity is only named, while a dialog becomes the root
 * that is printed again and drawn. Drawing goes to a bitmap saved as a PNG, and any failure there
 * is printed instead.
 */
package cn.horitech.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/**
 * Starts a program's launcher activity (-Dactivity=CLASS) under Robolectric, prints the texts on its
 * screen (and those of a dialog its background work shows, or the activity that work starts: where
 * SplashActivity's update check led; the stub server runs) and writes target/start-screen.png.
 * Not matched by surefire's *Test includes:
 * mvn -q test -Pstart -Dactivity=CLASS
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("=== stub server at " + StubServer.start() + " ===");
        // Class.forName throws when the property is unset or names no class.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(System.getProperty("activity"));
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Idled so that work posted during setup runs before the root size and texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + " px) ===");
        printTexts(root);
        // When awaitNext reports a started activity it returns null, so the launcher screen stays
        // the root for the screenshot.
        View dialog = awaitNext();
        if (dialog != null) {
            root = dialog;
            printTexts(root);
        }
        try {
            // createBitmap throws for a zero width or height, and drawing needs native graphics.
            // Catching Throwable turns either case into a printed note.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
        } catch (Throwable e) {
            System.out.println("=== no PNG made: native graphics unavailable (" + e + ") ===");
        }
    }

    /** Waits up to 3 s for the launcher's background work to start an activity (printed) or show a dialog (returned). */
    private static View awaitNext() throws InterruptedException {
        // Each round idles before checking, so results posted from background threads to the main
        // looper are handled. A started activity is checked first, so it wins over a dialog in the
        // same round.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("=== started " + next.getComponent().getClassName() + " ===");
                return null;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing passes over a dialog that was already dismissed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("=== dialog ===");
                return dialog.getWindow().getDecorView();
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("[" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        // Children are visited in order, so texts print depth-first in view-tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
