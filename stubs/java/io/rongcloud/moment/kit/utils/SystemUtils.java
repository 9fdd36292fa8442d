/* Stand-in for the moment SDK's utils (io.rongcloud.moment.kit.utils): its toast. */
package io.rongcloud.moment.kit.utils;

import android.content.Context;
import android.widget.Toast;

public class SystemUtils {
    public static void showMomentToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
