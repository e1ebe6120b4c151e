/*
 * Draws a line chart of Unit values for a window of consecutive indices into datas, starting at
 * start and running for visible() points, and rescales the chart each frame to that window's
 * minimum and maximum. feedWithAnim and setDateSection set the window and report its inclusive
 * first and last index through GetEdgeImp. A drag shifts start by whole point spacings and passes
 * vertical movement to YScrollLenster. A tap without movement stores the nearest point in checked
 * and reports it through CheckPointImp. The progress field, animated from 0 to 1 after each feed,
 * scales every point's height above the bottom so the line rises in.
 */
package com.solbevio.view.chartview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solbevio.view.utils.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of trend points, a window of at most MAX_VISIBLE points at a time (the newest after
 * feeding). A horizontal drag moves the window a point at a time and reports its first and last
 * index as the edge; a vertical drag reports its offset; a tap checks the nearest point (or none,
 * -1) and reports it. The goal line is drawn for the "weight" type.
 */
public class SuitLines extends View {

    /**
     * Receives the window's inclusive first and last index after a feed, a section change or a
     * drag that moves the window.
     */
    public interface GetEdgeImp {
        void requestLeftEdge(SuitLines suitLines, int[] suitEdge);
    }

    public interface CheckPointImp {
        void checkIndex(SuitLines suitLines, int index);
    }

    public interface YScrollLenster {
        /**
         * Receives the vertical finger movement since the previous move event, in pixels, positive
         * downward.
         */
        void scrrolYOffset(float deltaY);
    }

    private static final int MAX_VISIBLE = 7;

    private final List<Unit> datas = new ArrayList<>();
    private String type = "";
    private Unit goalUnit;
    private GetEdgeImp edgeImp;
    private CheckPointImp pointImp;
    private YScrollLenster yScrollLenster;
    /**
     * start is the index in datas of the leftmost drawn point; count is the size the window asks
     * for, which visible() cuts to what is left after start.
     */
    private int start;
    private int count = MAX_VISIBLE;
    private int checked = -1;
    private float progress = 1f;
    /**
     * lastX advances only by whole spacings, so leftover horizontal movement carries into the next
     * move event; down* are kept for the slop test.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private final float dp;
    private final int touchSlop;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint goalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SuitLines(Context context) {
        this(context, null);
    }

    public SuitLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        // Movement beyond this many pixels from the down position makes the gesture a drag, so
        // ACTION_UP no longer checks a point.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * dp);
        linePaint.setColor(0xFF5456CD);
        pointPaint.setColor(0xFF5456CD);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(11 * dp);
        textPaint.setTextAlign(Paint.Align.CENTER);
        goalPaint.setStyle(Paint.Style.STROKE);
        goalPaint.setStrokeWidth(dp);
        goalPaint.setColor(0xFFFF9800);
        goalPaint.setPathEffect(new DashPathEffect(new float[]{6 * dp, 4 * dp}, 0));
    }

    /** colors[0] draws the line, colors[1] (if given) the points. */
    public void setDefaultOneLineColor(int[] colors) {
        linePaint.setColor(colors[0]);
        pointPaint.setColor(colors.length > 1 ? colors[1] : colors[0]);
        invalidate();
    }

    public void setEdgeImp(GetEdgeImp edgeImp) {
        this.edgeImp = edgeImp;
    }

    public void setPointImp(CheckPointImp pointImp) {
        this.pointImp = pointImp;
    }

    public void setyScrollLenster(YScrollLenster yScrollLenster) {
        this.yScrollLenster = yScrollLenster;
    }

    public void setGoalUnit(Unit goalUnit) {
        this.goalUnit = goalUnit;
        invalidate();
    }

    /** Replaces the points, shows the newest window and lets the line rise in. */
    public void feedWithAnim(List<Unit> units, String type) {
        datas.clear();
        datas.addAll(units);
        this.type = type;
        checked = -1;
        count = MAX_VISIBLE;
        // With 10 units start is 10 - 7 = 3, showing indices 3 to 9; with 4 units start is 0.
        start = Math.max(0, datas.size() - count);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
        // The edge is reported at once, before the animation ends; an empty list reports nothing.
        reportEdge();
    }

    /** Shows exactly the points from index from to index to (either order); -1 is ignored. */
    public void setDateSection(int from, int to) {
        if (from < 0 || to < 0 || datas.isEmpty()) {
            return;
        }
        // Bounds are clamped to the last index and may come in either order: from 8 and to 3 on 6
        // points give a = 3, b = 5, count = 3.
        int a = Math.min(Math.min(from, to), datas.size() - 1);
        int b = Math.min(Math.max(from, to), datas.size() - 1);
        start = a;
        count = b - a + 1;
        checked = -1;
        invalidate();
        reportEdge();
    }

    /**
     * At least 1 even when start lies past the end, so spacing and drawing always see a positive
     * count.
     */
    private int visible() {
        return Math.max(1, Math.min(count, datas.size() - start));
    }

    private float spacing() {
        int n = visible();
        // Spreads the points across the width minus a 30dp margin on each side; a single point
        // gives 0, which also stops horizontal dragging.
        return n < 2 ? 0 : (getWidth() - 60 * dp) / (n - 1);
    }

    private float xOf(int index) {
        if (visible() < 2) {
            return getWidth() / 2f;
        }
        return 30 * dp + (index - start) * spacing();
    }

    private void reportEdge() {
        if (edgeImp != null && !datas.isEmpty()) {
            edgeImp.requestLeftEdge(this, new int[]{start, start + visible() - 1});
        }
    }

    private boolean showGoal() {
        return "weight".equals(type) && goalUnit != null && goalUnit.getValue() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (datas.isEmpty()) {
            return;
        }
        int end = start + visible();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = start; i < end; i++) {
            min = Math.min(min, datas.get(i).getValue());
            max = Math.max(max, datas.get(i).getValue());
        }
        if (showGoal()) {
            min = Math.min(min, goalUnit.getValue());
            max = Math.max(max, goalUnit.getValue());
        }
        // Pads the range by 10% on each side, or by 1 when all values are equal, so max - min is
        // never zero: values 60 to 70 become 59 to 71.
        float pad = max > min ? (max - min) * 0.1f : 1f;
        min -= pad;
        max += pad;
        float top = 30 * dp, bottom = getHeight() - 30 * dp;
        if (showGoal()) {
            // The goal uses the same mapping as the points but without progress, so it stays put
            // while the line rises in.
            float gy = bottom - (goalUnit.getValue() - min) / (max - min) * (bottom - top);
            canvas.drawLine(0, gy, getWidth(), gy, goalPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(goalUnit.getShowValue(), 4 * dp, gy - 4 * dp, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        Path path = new Path();
        for (int i = start; i < end; i++) {
            float x = xOf(i);
            // With min 59, max 71, 240 px between top and bottom and progress 1, a value of 65
            // sits 120 px above bottom.
            float y = bottom - (datas.get(i).getValue() - min) / (max - min) * (bottom - top) * progress;
            if (i == start) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        for (int i = start; i < end; i++) {
            Unit unit = datas.get(i);
            float x = xOf(i);
            float y = bottom - (unit.getValue() - min) / (max - min) * (bottom - top) * progress;
            canvas.drawCircle(x, y, (i == checked ? 6 : 3.5f) * dp, pointPaint);
            if (i == checked) {
                canvas.drawText(unit.getShowValue(), x, y - 10 * dp, textPaint);
            }
            String day = unit.getExtX();
            // A day of 10 or more characters shows characters 5 to 9, the "MM-dd" part of
            // "yyyy-MM-dd"; shorter days print whole, and null prints as "null".
            canvas.drawText(day != null && day.length() >= 10 ? day.substring(5, 10) : String.valueOf(day),
                    x, getHeight() - 10 * dp, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            // Returning true for DOWN is what makes the view receive the following MOVE and UP
            // events.
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                float step = spacing();
                if (step > 0 && Math.abs(x - lastX) >= step) {
                    // With a 50 px spacing, a 120 px drag to the left gives shift 2, moving two
                    // points toward newer data, and lastX moves 100 px, leaving 20 px pending.
                    int shift = (int) ((lastX - x) / step);
                    // Keeps start between 0 and the size minus the visible count, so the window
                    // never runs past either end.
                    int newStart = Math.max(0, Math.min(start + shift, datas.size() - visible()));
                    lastX -= shift * step;
                    if (newStart != start) {
                        start = newStart;
                        invalidate();
                        reportEdge();
                    }
                }
                if (yScrollLenster != null && y != lastY) {
                    yScrollLenster.scrrolYOffset(y - lastY);
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never left the touch slop counts as a tap.
                if (!moved) {
                    performClick();
                    checkAt(x);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Checks the visible point nearest to x, if it lies within half a spacing (20dp at least). */
    private void checkAt(float x) {
        int found = -1;
        // The radius starts at half a spacing, at least 20dp, and shrinks to each closer-or-equal
        // distance, so the nearest point wins and a tie goes to the later index.
        float best = Math.max(spacing() / 2, 20 * dp);
        for (int i = start; i < start + visible() && i < datas.size(); i++) {
            float d = Math.abs(xOf(i) - x);
            if (d <= best) {
                best = d;
                found = i;
            }
        }
        // A tap away from every point clears the highlight and reports -1.
        checked = found;
        invalidate();
        if (pointImp != null) {
            pointImp.checkIndex(this, checked);
        }
    }
}
