/*
 * Turns touches into an ordered list of cells and draws that list. onTouchEvent hands each point
 * to addCellAt, which hit-tests with cellAt, appends new cells and notifies the listener; onDraw
 * paints the grid, the chosen cells and the lines between them from the same list. The display
 * mode changes only the colour, stealth mode hides the path, and each touch-down clears the
 * previous pattern.
 */
package jsn.applock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of cells. A finger put down on a cell starts a pattern, moving over further cells
 * adds each of them once, and lifting the finger reports the pattern to the listener.
 */
public class LockPatternView extends View {

    public static class Cell {
        /**
         * One shared instance per position, built once, so identity equality is enough for
         * pattern.contains to find a cell.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern, MotionEvent event);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Capacity 9, because no cell repeats and a pattern therefore holds at most nine cells.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Also resets the mode to Correct, so a pattern shown as wrong is drawn in the normal colour
     * once cleared.
     */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /** The cell whose centre lies within a third of a cell's size of the point, or null. */
    private Cell cellAt(float x, float y) {
        // Only the central area of each cell is hit. In a 300 x 300 view, cells are 100 wide: x =
        // 150 lies in column 1 at its centre and counts, while x = 110 is 40 from that centre,
        // beyond the 33.3 limit, and misses. A swipe across the gaps between cells therefore adds
        // nothing.
        float width = getWidth() / 3f, height = getHeight() / 3f;
        // floor keeps negative coordinates negative, so a point left of or above the view fails
        // the range test instead of truncating to 0.
        int column = (int) Math.floor(x / width), row = (int) Math.floor(y / height);
        if (row < 0 || row > 2 || column < 0 || column > 2
                || Math.abs(x - (column + 0.5f) * width) > width / 3
                || Math.abs(y - (row + 0.5f) * height) > height / 3) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCellAt(float x, float y, MotionEvent event) {
        Cell cell = cellAt(x, y);
        // A miss or a repeat returns early, so listeners hear only of cells actually added.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        if (pattern.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            // The live list is passed, not a copy, so it keeps changing as later cells are added.
            listener.onPatternCellAdded(pattern, event);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                addCellAt(event.getX(), event.getY(), event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Replays the batched historical points first, in order, so a fast swipe that
                // crossed a cell between two events still adds it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i), event);
                }
                addCellAt(event.getX(), event.getY(), event);
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cell hit reports nothing, and the pattern is kept rather than
                // cleared, so it stays drawn until the next touch or clearPattern.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / 3f, height = getHeight() / 3f;
        // The dot radius is a tenth of the smaller cell side, e.g. 10 px for 100 px cells; chosen
        // cells are drawn at twice that.
        float radius = Math.min(width, height) / 10;
        int pathColor = displayMode == DisplayMode.Wrong ? Color.parseColor("#FF1744") : Color.WHITE;
        boolean showPath = !inStealthMode;

        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean chosen = showPath && pattern.contains(Cell.of(row, column));
                paint.setColor(chosen ? pathColor : Color.parseColor("#B0FFFFFF"));
                canvas.drawCircle((column + 0.5f) * width, (row + 0.5f) * height, chosen ? radius * 2 : radius, paint);
            }
        }
        if (showPath) {
            paint.setColor(pathColor);
            paint.setStrokeWidth(radius);
            // Starts at 1 so each cell joins the one before it; a single-cell pattern draws no
            // line.
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1), to = pattern.get(i);
                canvas.drawLine((from.column + 0.5f) * width, (from.row + 0.5f) * height,
                        (to.column + 0.5f) * width, (to.row + 0.5f) * height, paint);
            }
        }
    }
}
