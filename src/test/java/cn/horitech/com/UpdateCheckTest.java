/*
 * Drives SplashActivity under Robolectric against a stub update server and checks where the splash
 * leads: the home screen, an update dialog, an APK install intent or an unzipped resource bundle.
 * UpdateHandler's static fields set the server's answers. Each test sets them before calling
 * startSplash, which builds the activity and polls through waitFor until a new dialog or a started
 * activity appears. setUp must run first so that FileProvider's cached roots, the stub's state and
 * the storage state start fresh for every test. The last test calls UnzipTask directly to check
 * that a zip entry pointing outside the target folder is not written.
 */
package cn.horitech.com;

import static org.junit.Assert.assertEquals;
import android.support.v4.content.FileProvider;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;
import stub.UpdateHandler;
import util.SPUtils;
import util.UnzipTask;

/** SplashActivity's update check (DetectionUpdate, DownloadTask, UnzipTask) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The Robolectric application; downloads, unzipped bundles and the test zip land in its files
     * and cache dirs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority across tests, and each test has its own data dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        StubServer.start();
        // UpdateHandler keeps its answer settings and the last request in static fields, so they
        // are reset to stop an earlier test's versions, status or appId from carrying over.
        UpdateHandler.reset();
        // Robolectric's shadow then reports external storage as mounted to any code under test
        // that reads Environment.getExternalStorageState.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the splash and waits for the next started activity (or a new dialog when expectDialog). */
    private static Object startSplash(boolean expectDialog) throws InterruptedException {
        // Remembers the current latest dialog so that one left from an earlier startSplash in the
        // same test is not taken for the new one; the comparison is by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // setup runs create, start and resume, but the update check finishes asynchronously, hence
        // the polling that follows.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return expectDialog ? waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before ? ShadowAlertDialog.getLatestAlertDialog() : null)
                : nextStarted();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next activity
     * started after the one before; it gives null until one is started.
     */
    private static Intent nextStarted() throws InterruptedException {
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s in all, and runs the queued main-looper
     * tasks before each check so that callbacks posted by background work can execute.
     */
    private static <T> T waitFor(java.util.concurrent.Callable<T> found) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T result = found.call();
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                // An exception from the probe fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing happened in 10 s");
    }

    /**
     * Expects the view with that id to be a TextView; an id missing from the dialog gives a
     * NullPointerException.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noUpdateOpensHomeWithTheAppsVersions() throws Exception {
        Intent home = (Intent) startSplash(false);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The stub records the last request's method and parameters; the app sends its appId and
        // its client and resource version codes, both 1 here.
        assertEquals("POST", UpdateHandler.lastMethod);
        assertEquals("union", UpdateHandler.lastParams.get("appId"));
        assertEquals("1", UpdateHandler.lastParams.get("clientVersionCode"));
        assertEquals("1", UpdateHandler.lastParams.get("resourceVersionCode"));
    }

    @Test
    public void clientUpdateModalCancelGoesHomeUpdateDownloadsAndInstallsTheApk() throws Exception {
        // A higher client version makes the stub offer an app update, shown in a dialog with the
        // title and change notes from its answer.
        UpdateHandler.clientVersion = 2;
        AlertDialog dialog = (AlertDialog) startSplash(true);
        assertEquals("发现新版本 V2", text(dialog, R.id.updateTitle));
        assertEquals("更新内容：修复问题", text(dialog, R.id.updateContent));
        // The cancel button closes the dialog and the splash carries on to the home screen.
        dialog.findViewById(R.id.unUpdate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A mandatory update makes the dialog non-cancelable, so the update button is the only way
        // on.
        UpdateHandler.mandatory = true;
        dialog = (AlertDialog) startSplash(true);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.update).performClick();
        // The progress bar shows while the APK downloads; the install intent follows once the
        // download completes.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        Intent install = nextStarted();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The APK is saved under files/main/apk as union-2.apk, from the appId and version, and is
        // handed to the installer as a content URI of the FileProvider authority.
        assertEquals("content://cn.qgzghtest.com.FileProvider/main/apk/union-2.apk", install.getData().toString());
        assertTrue(new File(app.getFilesDir(), "main/apk/union-2.apk").isFile());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void silentResourceUpdateIsUnzippedAndSavedThenHome() throws Exception {
        // A newer resource version with installMode 01 is applied without a dialog. The zip is
        // downloaded and unzipped into files/main/bundle, and the version and mode are saved in
        // SPUtils before home opens.
        UpdateHandler.resourceVersion = 2;
        UpdateHandler.installMode = "01";
        Intent home = (Intent) startSplash(false);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "main/bundle/www/index.html").isFile());
        assertEquals("2", SPUtils.get("sourceVersion", ""));
        assertEquals("01", SPUtils.get("silent", ""));
        // the home then loads the bundle's page, not the bundled launch page
        String page = shadowOf((android.webkit.WebView) PluginsTest.home().getView()).getLastLoadedUrl();
        // The home fragment's WebView must have loaded the file URI of the unzipped index.html.
        assertEquals(android.net.Uri.fromFile(new File(app.getFilesDir(), "main/bundle/www/index.html")).toString(), page);
        // The stub's page contains the zip's name, which shows the page came from this download.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(java.net.URI.create(page)).toPath())).contains("bundle-2.zip"));
    }

    @Test
    public void resourceUpdateWithModalIsUnzippedAfterItsButton() throws Exception {
        UpdateHandler.resourceVersion = 3;
        // With silent off, the resource update waits for the dialog's update button; only after
        // the click does the unzip run and home open.
        UpdateHandler.silent = false;
        AlertDialog dialog = (AlertDialog) startSplash(true);
        dialog.findViewById(R.id.update).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "main/bundle/www/index.html").isFile());
        assertEquals("3", SPUtils.get("sourceVersion", ""));
    }

    @Test
    public void serverDownOrAnotherCodeGoesHome() throws Exception {
        // A 503 from the server sends the splash straight home.
        UpdateHandler.status = 503;
        assertEquals(MainActivity.class.getName(), ((Intent) startSplash(false)).getComponent().getClassName());
        UpdateHandler.status = 200;
        // An answer for another appId is ignored and also leads home.
        UpdateHandler.appId = "another";
        assertEquals(MainActivity.class.getName(), ((Intent) startSplash(false)).getComponent().getClassName());
        UpdateHandler.appId = "union";
        UpdateHandler.resourceVersion = 2;
        // A plain file where the main folder belongs makes every write under main/ fail, and that
        // failure must still lead home.
        assertTrue(new File(app.getFilesDir(), "main").createNewFile()); // the download can't be saved
        assertEquals(MainActivity.class.getName(), ((Intent) startSplash(false)).getComponent().getClassName());
    }

    @Test
    public void zipEntryLeavingTheFolderIsSkipped() throws Exception {
        File zip = new File(app.getCacheDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("www/ok.txt"));
            out.write(2);
        }
        File bundle = new File(app.getFilesDir(), "main/bundle");
        // decompressFile still returns true although it drops the escaping entry.
        assertTrue(new UnzipTask().decompressFile(zip.getPath(), bundle.getPath(), 4));
        assertTrue(new File(bundle, "www/ok.txt").isFile());
        // The escaping entry would resolve to main, the bundle's parent; nothing may be written
        // there.
        assertFalse(new File(bundle.getParentFile(), "evil.txt").exists());
        // Each /proc/self/fd entry links to a file the process holds open; none may resolve to the
        // zip. This check relies on the Linux /proc filesystem.
        for (File fd : new File("/proc/self/fd").listFiles()) { // the zip is closed again
            assertFalse(zip.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }
}
