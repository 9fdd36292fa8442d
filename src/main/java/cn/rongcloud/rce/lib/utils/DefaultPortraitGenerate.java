/*
 * Makes a fallback portrait once per id and name pair and reuses it afterwards. The PNG goes under
 * the cache dir's portrait folder. Its file name is built from both values, so a later call with
 * the same pair finds the file and skips drawing. A changed name gives a new file. Both public
 * methods end in generate, which always answers a file Uri string.
 */
package cn.rongcloud.rce.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Draws a portrait for someone without one: the first letter of the name on a colour taken from
 * the id, saved as a PNG in the cache dir.
 */
public class DefaultPortraitGenerate {
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFF9575CD, 0xFF4DB6AC};
    private static final int SIZE = 120;

    public static String generateDefaultAvatar(StaffInfo staffInfo) {
        return generate(staffInfo.getUserId(), staffInfo.getName());
    }

    /**
     * Answers the file Uri of the drawn portrait as a string.
     */
    public static String generate(String id, String name) {
        File dir = new File(CacheTask.getInstance().getContext().getCacheDir(), "portrait");
        dir.mkdirs();
        // A null id or name is hashed as the text "null". For example, hashes of -13 and 40 give
        // the name 13_40.png.
        File file = new File(dir, Math.abs(String.valueOf(id).hashCode()) + "_" + Math.abs(String.valueOf(name).hashCode()) + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The colour depends on the id alone, so one person keeps one colour across renames.
            // An id hashing to -13 gives 13 % 6 = 1, the second colour.
            canvas.drawColor(COLORS[Math.abs(String.valueOf(id).hashCode()) % COLORS.length]);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            String letter = TextUtils.isEmpty(name) ? "?" : name.substring(0, 1);
            // The baseline is shifted by half of descent plus ascent, which centres the glyph
            // vertically. With ascent -45 and descent 12 the baseline is 60 + 16.5 = 76.5.
            canvas.drawText(letter, SIZE / 2f, SIZE / 2f - (paint.descent() + paint.ascent()) / 2, paint);
            // On an IOException the failure is only logged, and the Uri below is still returned.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                RceLog.e("DefaultPortraitGenerate", "portrait not saved: " + e);
            }
        }
        return Uri.fromFile(file).toString();
    }
}
