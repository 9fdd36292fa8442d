/*
 * Keeps the pattern lock's state as static helpers over one private SharedPreferences file: the
 * enabled flag, the pattern string, the wrong-try count and the allowed flag. LockManager reads
 * the same file for its screenLock switch. Writes use apply, so they take effect in memory at once
 * and reach disk later.
 */
package cn.rongcloud.rce.kit.lock.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.rce.kit.lock.widget.LockPatternView;

import java.util.List;

/**
 * The pattern lock's state kept in preferences: on or off, the saved pattern, the wrong tries.
 */
public class PatternLockManager {
    private static final String PREFS = "rce_pattern_lock";

    /**
     * Package-private so that LockManager shares this file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    public static void setIsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("enabled", enabled).apply();
    }

    /** The pattern as its dots' indices, e.g. "0124". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        // Each index is a single digit from 0 to 8, so the string is unambiguous; cells (0,0),
        // (0,1), (1,1) give "014".
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getIndex());
        }
        return sb.toString();
    }

    public static void savePattern(Context context, List<LockPatternView.Cell> pattern) {
        prefs(context).edit().putString("pattern", patternToString(pattern)).apply();
    }

    public static boolean isPatternCorrect(Context context, List<LockPatternView.Cell> pattern) {
        // With no saved pattern the stored value is null and equals returns false, so every
        // drawing is rejected.
        return patternToString(pattern).equals(prefs(context).getString("pattern", null));
    }

    public static void clearPattern(Context context) {
        // After this, isPatternCorrect is false until a new pattern is saved.
        prefs(context).edit().remove("pattern").apply();
    }

    public static int getErrorCount(Context context) {
        // 0 when no count has been stored.
        return prefs(context).getInt("errorCount", 0);
    }

    public static void setErrorCount(Context context, int count) {
        prefs(context).edit().putInt("errorCount", count).apply();
    }

    /** False after too many wrong tries, until a new login. */
    public static void setIsAllowed(Context context, boolean allowed) {
        prefs(context).edit().putBoolean("allowed", allowed).apply();
    }
}
