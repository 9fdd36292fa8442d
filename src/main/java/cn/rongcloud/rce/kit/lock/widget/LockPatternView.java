/*
 * A custom view for a 3×3 pattern grid. A touch down clears the old pattern and notifies the
 * listener, and each down or move adds the dot under the finger if it is close to the dot's
 * centre. Lifting the finger hands a copy of the pattern to the listener. The pattern list (in
 * order) and the drawn grid (for lookup) always change together. onDraw colours lit dots and their
 * connecting lines by display mode, and a delayed clear can be posted or cancelled.
 */
package cn.rongcloud.rce.kit.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.rongcloud.rce.kit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3×3 grid of dots; a finger drawn across them makes a pattern, handed to the listener when the
 * finger lifts. Touches are ignored while the view is disabled.
 */
public class LockPatternView extends View {
    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /** 0..8, row by row. */
        public int getIndex() {
            // Row-major: row 1, column 2 gives 5.
            return row * 3 + column;
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    /**
     * One shared instance, so removeCallbacks can cancel exactly what postDelayed queued.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width in pixels for the connecting lines.
        paint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Also resets the mode, so an error display ends when the pattern is cleared.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    public void postClearPatternRunnable(long delay) {
        // Cancels any earlier clear first, so only the latest delay applies.
        removePostClearPatternRunnable();
        postDelayed(clearPatternRunnable, delay);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearPatternRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled means no later events of the gesture arrive here.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from an empty pattern, even if a delayed clear is
                // still pending.
                clearPattern();
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty() && listener != null) {
                    // Passes a copy so a later clear does not change the listener's list. A lift
                    // with no dots reports nothing.
                    listener.onPatternComplete(new ArrayList<>(pattern));
                }
                return true;
            default:
                // Other actions, such as cancel, are not handled and leave the current pattern as
                // it is.
                return false;
        }
    }

    /** Adds the dot under (x, y) when the point is near its centre and the dot is not in yet. */
    private void addCellAt(float x, float y) {
        // Example: in a 300×300 view, w = h = 100. A touch at (150,160) hits row 1, column 1 with
        // dx=0 and dy=10; 100 ≤ 35² = 1225, so index 4 is added. At (120,170), dx=-30 and dy=20
        // give 1300 > 1225, so nothing is added.
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        int column = (int) (x / w);
        int row = (int) (y / h);
        // A cast of a small negative coordinate truncates to 0, but such a point is far from the
        // centre and fails the distance check.
        if (row < 0 || row > 2 || column < 0 || column > 2 || drawn[row][column]) {
            return;
        }
        float dx = x - (column + 0.5f) * w;
        float dy = y - (row + 0.5f) * h;
        float radius = Math.min(w, h) * 0.35f;
        if (dx * dx + dy * dy <= radius * radius) {
            drawn[row][column] = true;
            pattern.add(new Cell(row, column));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Dots are drawn at 0.15 of the cell size, which is smaller than the 0.35 touch radius, so
        // a dot can be hit slightly outside what is drawn.
        float radius = Math.min(w, h) * 0.15f;
        int lit = getResources().getColor(displayMode == DisplayMode.ERROR ? R.color.rce_lock_red_dd5e5e : R.color.color_primary);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                paint.setColor(drawn[r][c] ? lit : getResources().getColor(R.color.rce_lock_grey_a5a5a5));
                canvas.drawCircle((c + 0.5f) * w, (r + 0.5f) * h, radius, paint);
            }
        }
        paint.setColor(lit);
        // Draws one segment between each pair of consecutive cells in drawing order; a single cell
        // draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * w, (a.row + 0.5f) * h, (b.column + 0.5f) * w, (b.row + 0.5f) * h, paint);
        }
    }
}
