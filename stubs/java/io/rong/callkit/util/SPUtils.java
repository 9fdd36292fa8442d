/* Stand-in for the call kit's preferences (io.rong.callkit.util.SPUtils): clear() empties its store. */
package io.rong.callkit.util;

import android.content.Context;

public class SPUtils {
    public static void clear(Context context) {
        context.getSharedPreferences("rong_callkit", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
