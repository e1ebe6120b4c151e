/*
 * Draws the points as a line chart scaled between their own minimum and maximum, so it shows shape
 * rather than absolute level. setData and setCurveTag only store state and invalidate, and onDraw
 * rebuilds every path from the current view size each time.
 */
package com.solbevio.btcontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.solbevio.code.util.PointUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings of one day as a curve (smoothed when the curve tag is set, else straight lines)
 * over a filled area, each point with its value above and its time below.
 */
public class BodyroundTrendView extends View {
    private final List<PointUtil> points = new ArrayList<>();
    private boolean curve;
    private final float dp;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BodyroundTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * dp);
        textPaint.setTextSize(11 * dp);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
    }

    public void setCurveTag(boolean curve) {
        this.curve = curve;
        invalidate();
    }

    /** The points, the colour resource of the area under the line, and that of the line. */
    public void setData(List<PointUtil> data, int bgColorRes, int lineColorRes) {
        points.clear();
        points.addAll(data);
        fillPaint.setColor(getResources().getColor(bgColorRes));
        // Applied after setColor, which also sets alpha, so the area is always translucent
        // whatever alpha the resource colour had.
        fillPaint.setAlpha(90);
        linePaint.setColor(getResources().getColor(lineColorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = points.size();
        if (n == 0) {
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (PointUtil p : points) {
            min = Math.min(min, p.getValue());
            max = Math.max(max, p.getValue());
        }
        // All-equal values would divide by zero; range 1 avoids that, and such points are drawn at
        // mid height.
        float range = max > min ? max - min : 1f;
        float top = 28 * dp, bottom = getHeight() - 24 * dp, side = 24 * dp;
        // Points are spaced evenly regardless of their time: width 400 px at density 1 with 5
        // points gives (400 - 48) / 4 = 88 px.
        float step = n > 1 ? (getWidth() - 2 * side) / (n - 1) : 0;
        float[] xs = new float[n], ys = new float[n];
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            xs[i] = n > 1 ? side + i * step : getWidth() / 2f;
            // The minimum maps to bottom and the maximum to top: values 60 to 70 at height 200 and
            // density 1 put 65 at 176 - 0.5 x 148 = 102.
            ys[i] = max > min ? bottom - (points.get(i).getValue() - min) / range * (bottom - top) : (top + bottom) / 2;
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else if (curve) {
                float mx = (xs[i - 1] + xs[i]) / 2;
                // Control points at the midpoint, each at one end's height, keep the curve flat at
                // each point and between the two values.
                line.cubicTo(mx, ys[i - 1], mx, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        // The line's copy is closed along the bottom to fill under it, and drawing the line
        // afterwards keeps it on top.
        Path area = new Path(line);
        area.lineTo(xs[n - 1], bottom);
        area.lineTo(xs[0], bottom);
        area.close();
        canvas.drawPath(area, fillPaint);
        canvas.drawPath(line, linePaint);
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(xs[i], ys[i], 3.5f * dp, linePaint);
            canvas.drawText(String.valueOf(points.get(i).getValue()), xs[i], ys[i] - 8 * dp, textPaint);
            canvas.drawText(points.get(i).getLabel(), xs[i], getHeight() - 8 * dp, textPaint);
        }
    }
}
