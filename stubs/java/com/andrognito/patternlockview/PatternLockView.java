// Stand-in for the PatternLockView library's 3x3 pattern-drawing view (com.andrognito.patternlockview).
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    private static final int SIZE = 3;
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1, touchY = -1;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        touchX = touchY = -1;
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    private float centerX(int column) {
        return (getWidth() / (float) SIZE) * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() / (float) SIZE) * (row + 0.5f);
    }

    /** The dot whose touch circle holds the point, or null. */
    private Dot dotAt(float x, float y) {
        int column = (int) (x * SIZE / getWidth());
        int row = (int) (y * SIZE / getHeight());
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
            return null;
        }
        float radius = Math.min(getWidth(), getHeight()) / (SIZE * 3f);
        return Math.hypot(x - centerX(column), y - centerY(row)) <= radius ? new Dot(row, column) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                for (PatternLockViewListener listener : listeners) {
                    listener.onStarted();
                }
                // fall through: the first touch may already hit a dot
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                Dot dot = dotAt(touchX, touchY);
                if (dot != null && !pattern.contains(dot)) {
                    pattern.add(dot);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onProgress(getPattern());
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = touchY = -1;
                invalidate();
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(getPattern());
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / (float) SIZE;
        pathPaint.setStrokeWidth(cell / 12f);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean selected = pattern.contains(new Dot(row, column));
                dotPaint.setColor(selected ? pathPaint.getColor() : Color.DKGRAY);
                canvas.drawCircle(centerX(column), centerY(row), cell / (selected ? 7f : 10f), dotPaint);
            }
        }
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }
    }

    /** One dot of the grid, identified by its row and column. */
    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * SIZE + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }
}
