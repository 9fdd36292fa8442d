package com.zr.webkit;

import static com.zr.webkit.PortalTest.activity;
import static com.zr.webkit.PortalTest.bridge;
import static com.zr.webkit.PortalTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zr.webkit.dfm.DfmFileCtrl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.common.FragmentContainerActivity;
import stub.StubServer;

/** dfmFileMgr.openDocument of a .docx: FragmentContainerActivity shows its text. */
@RunWith(RobolectricTestRunner.class)
public class OpenDocxTest {
    @Test
    public void aDocxOpensAsItsTextAndBackClosesIt() throws Exception {
        new PortalTest().openPortal();
        File docx = new File(activity.getExternalCacheDir(), "plan.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
            zip.write("<Types/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/"
                    + "wordprocessingml/2006/main\"><w:body><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>年度</w:t></w:r>"
                    + "<w:r><w:t xml:space=\"preserve\">计划 &amp; 总结</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>一、职工活动</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        ((DfmFileCtrl) bridge("dfmFileMgr")).openDocument("{\"type\":\"docx\",\"url\":\"" + StubServer.URL + "/h5/plan.docx\"}");
        Intent intent = started();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());

        Activity viewer = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.frame_content)).getChildAt(0);
        assertEquals("年度计划 & 总结\n一、职工活动", ((TextView) scroll.getChildAt(0)).getText().toString());
        viewer.findViewById(R.id.view_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
