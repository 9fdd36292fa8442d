package cn.horitech.com;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import org.apache.cordova.CordovaActivity;

/**
 * The home: the H5 front end in Cordova's WebView, its plugins from res/xml/config.xml; the page is the
 * downloaded resource bundle's (DownloadTask unzips it into files/main/bundle), else config.xml's launch page.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File bundle = new File(getFilesDir(), "main/bundle/www/index.html");
        loadUrl(bundle.isFile() ? Uri.fromFile(bundle).toString() : launchUrl);
    }
}
