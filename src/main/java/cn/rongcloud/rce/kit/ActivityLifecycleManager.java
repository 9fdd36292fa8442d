/*
 * Tracks live activities as a list ordered by creation, moving an activity to the end when it
 * resumes and removing it when it is destroyed. The last entry is therefore the most recently
 * resumed or created activity, and the one before it is the previous activity.
 */
package cn.rongcloud.rce.kit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in start order; the application registers it.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityLifecycleManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        // Null when no activity is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getPreviousActivity() {
        // With [A, B], the current activity is B and the previous one is A; with fewer than two
        // entries it is null.
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // the resumed one becomes the current one
        if (activities.remove(activity)) {
            // Re-added only if it was already tracked. For example, [A, B] with A resumed becomes
            // [B, A], so A is current.
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropped on destroy so that destroyed activities are neither held nor returned.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
