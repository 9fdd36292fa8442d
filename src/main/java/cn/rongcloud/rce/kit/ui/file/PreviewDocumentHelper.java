/*
 * Renders a local file as text in a scrolling view inside a given container. The path's extension
 * picks the route: a .docx is unzipped and its XML is read with a pull parser, and any other file
 * must decode as strict UTF-8. Any IO, parse or decoding failure shows a failure message instead.
 */
package cn.rongcloud.rce.kit.ui.file;

import android.app.Activity;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PreviewDocumentHelper {

    /**
     * Shows the document's text in the container: a .docx's paragraphs, a plain UTF-8 text file as it
     * is; any other file (a PDF, an image) shows that it can't be opened.
     */
    public static void openDocument(String path, Activity activity, int containerId) {
        TextView textView = new TextView(activity);
        try {
            // The extension check ignores case, so ".DOCX" also takes the docx route. A binary
            // file on the other route fails in plainText with a CharacterCodingException, which is
            // an IOException and so is caught below.
            textView.setText(path.toLowerCase().endsWith(".docx") ? docxText(new File(path))
                    : plainText(readAll(new FileInputStream(path))));
        } catch (IOException | XmlPullParserException e) {
            textView.setText(R.string.rce_open_document_failed);
        }
        // The container gains a new ScrollView on each call, so calling twice shows two copies.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        ((ViewGroup) activity.findViewById(containerId)).addView(scrollView);
    }

    /** The text of word/document.xml's w:t elements, a line per w:p paragraph. */
    private static String docxText(File file) throws IOException, XmlPullParserException {
        // try-with-resources closes the zip, and the entry stream with it, even when parsing
        // throws.
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("word/document.xml");
            if (entry == null) {
                throw new IOException("no word/document.xml in " + file);
            }
            XmlPullParser parser = Xml.newPullParser();
            // names as written, "w:t"
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(zip.getInputStream(entry), "UTF-8");
            StringBuilder text = new StringBuilder();
            // nextText leaves the parser on the closing w:t tag, so next() goes on after it. For
            // example, <w:p><w:t>Hi</w:t></w:p><w:p><w:t>there</w:t></w:p> builds "Hi\nthere\n".
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("w:t")) {
                    text.append(parser.nextText());
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("w:p")) {
                    text.append('\n');
                }
            }
            // The trim drops the newline left by the last paragraph, which turns the example above
            // into "Hi\nthere".
            return text.toString().trim();
        }
    }

    /** The bytes as text; CharacterCodingException when they are not UTF-8 or hold control characters. */
    private static String plainText(byte[] bytes) throws CharacterCodingException {
        // A fresh decoder reports malformed or unmappable bytes by throwing rather than
        // substituting characters.
        String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        for (char c : text.toCharArray()) {
            // A NUL byte decodes to U+0000 and is rejected here, while newlines, carriage returns
            // and tabs are allowed.
            if (c < ' ' && c != '\n' && c != '\r' && c != '\t') {
                throw new CharacterCodingException();
            }
        }
        return text;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. An empty file yields
            // an empty array and so empty text.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
