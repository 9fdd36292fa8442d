/*
 * Stand-in for the moment SDK's kit (io.rongcloud.moment.kit): keeps the app's context and the
 * OnMomentClick the app registers, and opens the plain moment screens.
 */
package io.rongcloud.moment.kit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rongcloud.moment.kit.activity.MomentActivity;

public class RongMomentKit {
    private static final RongMomentKit instance = new RongMomentKit();
    private Context context;
    private OnMomentClick onMomentClick;

    /** What the moment screens hand back to the app. */
    public interface OnMomentClick {
        /** Forward the picture (a file Uri) chosen in the picture screen. */
        void onForwardClick(View view, Uri uri);
    }

    public static RongMomentKit getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public OnMomentClick getOnMomentClick() {
        return onMomentClick;
    }

    public void setOnMomentClick(OnMomentClick onMomentClick) {
        this.onMomentClick = onMomentClick;
    }

    /** Everyone's moments (userId null) or one user's. */
    public void startMomentActivity(Context context, String userId) {
        context.startActivity(new Intent(context, MomentActivity.class).putExtra(MomentActivity.USER_ID, userId));
    }
}
