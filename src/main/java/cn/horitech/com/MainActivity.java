package cn.horitech.com;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** The home: the H5 front end in Cordova's WebView, its launch page and plugins from res/xml/config.xml. */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
