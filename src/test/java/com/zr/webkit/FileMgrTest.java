/*
 * Drives the dfmFileMgr bridge of the portal page: opening a URL in a web view, opening documents
 * through a download cache, and returning picked, photographed or cropped images to the page as
 * base64. A document is cached under the external cache dir in a folder named by a name-based UUID
 * of its URL. Success is detected from a yh_test log line and from the activity that was started.
 * Image results arrive as javascript callbacks read through PortalTest.page(), and activity
 * results are fed back with receiveResult.
 */
package com.zr.webkit;

import static com.zr.webkit.PortalTest.activity;
import static com.zr.webkit.PortalTest.bridge;
import static com.zr.webkit.PortalTest.started;
import static com.zr.webkit.PortalTest.startedName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zr.webkit.dfm.DfmFileCtrl;
import com.zr.webkit.utils.ChooseImg;
import com.zr.webkit.utils.CompressUtil;
import com.zr.zrlibrary.ComWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** dfmFileMgr: files, documents and images. */
@RunWith(RobolectricTestRunner.class)
public class FileMgrTest {
    /**
     * The activity openDocument starts to show a document.
     */
    private static final String VIEWER = "cn.rongcloud.rce.kit.ui.common.FragmentContainerActivity";
    private DfmFileCtrl files;

    @Before
    public void openPortal() throws Exception {
        new PortalTest().openPortal();
        files = bridge("dfmFileMgr");
    }

    /** openDocument has reached the viewer with the file's path. */
    private static boolean opened(File file) {
        // Matches the whole log message, so the path must equal the cached file's path exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yh_test")) {
            if (item.msg.equals("openWordActivity, path = " + file.getPath())) {
                return true;
            }
        }
        return false;
    }

    private static File cached(String name) {
        // nameUUIDFromBytes always gives the same UUID for the same bytes, so one URL always maps
        // to one folder. For example, the notice.txt URL maps to <externalCacheDir>/<uuid of that
        // URL>/notice.txt.
        return new File(activity.getExternalCacheDir(), UUID.nameUUIDFromBytes((StubServer.URL + "/h5/" + name).getBytes()) + "/" + name);
    }

    @Test
    public void openFileShowsTheUrl() {
        // openFile starts ComWebView with the URL passed as the "url" extra.
        files.openFile("{\"url\":\"" + StubServer.URL + "/h5/notice.txt\"}");
        Intent intent = started();
        assertEquals(ComWebView.class.getName(), startedName(intent));
        assertEquals(StubServer.URL + "/h5/notice.txt", intent.getStringExtra("url"));
    }

    @Test
    public void openDocumentDownloadsAMissingFileThenOpensIt() throws Exception {
        // the download service runs in this process
        FileDownloadService.SeparateProcessService service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        File file = cached("notice.txt");
        // Deleting the cached copy forces openDocument to take the download path.
        file.delete();
        files.openDocument("{\"type\":\"txt\",\"url\":\"" + StubServer.URL + "/h5/notice.txt\"}");
        // Up to 250 rounds of 20 ms sleep plus looper time, about five seconds, for the download
        // to finish and the viewer to open.
        for (int i = 0; i < 250 && !opened(file); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(opened(file));
        assertEquals(VIEWER, startedName(started()));
        // For a URL under /x/ no activity is started.
        files.openDocument("{\"type\":\"txt\",\"url\":\"" + StubServer.URL + "/x/notice.txt\"}");
        assertEquals(null, started());
        // The downloaded copy must match the file on disk that the server serves at
        // /h5/notice.txt.
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/h5/notice.txt").toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void openDocumentOpensAnExistingFileAndRefusesBadUrls() throws Exception {
        File file = cached("old.txt");
        // An empty file is created in advance so openDocument finds it and opens it without
        // downloading.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        files.openDocument("{\"type\":\"txt\",\"url\":\"" + StubServer.URL + "/h5/old.txt\"}");
        assertTrue(opened(file));
        assertEquals(VIEWER, startedName(started()));
        // A URL whose last segment is ".." is refused with a toast, and so is an empty URL below.
        files.openDocument("{\"type\":\"txt\",\"url\":\"" + StubServer.URL + "/h5/..\"}");
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        files.openDocument("{\"type\":\"txt\",\"url\":\"\"}");
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageThatCannotBeReadGivesAnError() {
        // With invalid image data disallowed, decoding the empty path fails and the page gets the
        // error callback.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CompressUtil.sysPath("", PortalTest.webView, 100);
        assertEquals("javascript: dfmFileMgr.cbChooseImg('{\"code\":\"error\",\"msg\":\"操作失败\"}')", PortalTest.page());
    }

    /**
     * Writes a 64 by 48 JPEG at quality 90 so there is a real image to decode.
     */
    private static File picture(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void chooseImgAndTakeCameraReturnTheImageAsBase64() throws Exception {
        // chooseImg starts ACTION_PICK with request code 100.
        files.chooseImg("{}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(100, pick.requestCode);
        // no crop app here: the picked image goes back as it is
        Uri image = Uri.fromFile(picture(new File(activity.getCacheDir(), "picked.jpg")));
        // With no crop app registered, the picked image goes straight back to the page as a JPEG
        // data URL.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(PortalTest.page().startsWith("javascript: dfmFileMgr.cbChooseImg('{\"code\":\"success\","
                + "\"msg\":\"操作成功\",\"info\":{\"fileBase64\":\"data:image/jpeg;base64,"));

        // the camera and a crop app are there: the photo goes through the crop
        ResolveInfo app = new ResolveInfo();
        // Registering an app for ACTION_IMAGE_CAPTURE lets takeCamera find a camera to start.
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "camera";
        app.activityInfo.name = "camera.Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        cn.rongcloud.rce.kit.Kit.addCropper(activity);
        files.takeCamera("{}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, camera.requestCode);
        // The camera is told to write to ChooseImg.mImageUri, which the crop step then reads.
        assertEquals(ChooseImg.mImageUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompressUtil.INTENT_CROP, crop.requestCode);
        assertEquals(ChooseImg.mImageUri, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result is written through the FileProvider with this authority.
        assertEquals("cn.qgzghtest.com.FileProvider", output.getAuthority());
        // Creates an image at the crop output's file name in the cache dir, so an image is there
        // when the crop result is handled.
        picture(new File(activity.getCacheDir(), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(PortalTest.page().startsWith("javascript: dfmFileMgr.cbTakeCamera('{\"code\":\"success\","));
    }
}
