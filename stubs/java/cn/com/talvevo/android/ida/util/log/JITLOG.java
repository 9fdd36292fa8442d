/* Stand-in for the PKI library's log: when isLog is on, formats the pattern ("{0}") and writes it to the log. */
package cn.com.talvevo.android.ida.util.log;

import android.util.Log;

import java.text.MessageFormat;

public final class JITLOG {
    public static boolean isLog = false;

    private JITLOG() {
    }

    public static void LOG(String pattern, Object... args) {
        if (isLog) {
            Log.i("JITLOG", args.length == 0 ? pattern : MessageFormat.format(pattern, args));
        }
    }
}
