package cn.horitech.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import util.DetectionUpdate;

/** The launcher: shows the app name while DetectionUpdate checks for updates and then opens the home. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(28);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        new DetectionUpdate().start(this, "splash");
    }
}
