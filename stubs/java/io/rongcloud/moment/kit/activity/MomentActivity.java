/* Stand-in for the moment SDK's moment screens: a plain page naming whose moments it shows (there is no moment server). */
package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.rongcloud.moment.R;

public class MomentActivity extends Activity {
    public static final String USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra(USER_ID);
        TextView text = new TextView(this);
        text.setText(userId == null ? getString(R.string.rc_moment_all) : getString(R.string.rc_moment_of, userId));
        setContentView(text);
    }
}
