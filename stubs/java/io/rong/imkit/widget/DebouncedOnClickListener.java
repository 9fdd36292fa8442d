/* Stand-in for the IM kit's click listener (io.rong.imkit.widget): drops a click coming within 500 ms of the last. */
package io.rong.imkit.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private long last;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (last == 0 || now - last >= 500) {
            last = now;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
