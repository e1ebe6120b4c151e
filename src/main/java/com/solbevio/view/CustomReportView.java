package com.solbevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A value against its standard ranges: one coloured segment per range (equal widths), the
 * boundary labels under the segment edges, the range names under the segments, and a marker
 * (the face icon, or a triangle) above the bar where the value falls. Within a segment the marker
 * moves linearly between its bounds; the outer segments run to the two ends.
 */
public class CustomReportView extends View {
    private List<Integer> colors = new ArrayList<>();
    private String[] ends = new String[0];
    private String[] topLabels = new String[0];
    private int[] names = new int[0];
    private float[] bounds = new float[0];
    private float value;
    private int face = -1;
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * dp);
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Colour resource ids of the ranges, lowest first. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * @param tag          not drawn
     * @param beginningEnd the values at the left and right ends
     * @param topStrdata   labels of the inner boundaries
     * @param bottomStrdata string ids naming each range
     * @param boundaries   the inner boundaries, ascending
     * @param face         drawable id of the marker, or -1 for a plain triangle
     * @param extra        not used; callers pass -1
     */
    public void setContent(String tag, String[] beginningEnd, String[] topStrdata, int[] bottomStrdata,
                           float[] boundaries, float value, int face, int extra) {
        this.ends = beginningEnd;
        this.topLabels = topStrdata;
        this.names = bottomStrdata;
        this.bounds = boundaries;
        this.value = value;
        this.face = face;
        invalidate();
    }

    private float end(int i, float fallback) {
        try {
            return Float.parseFloat(ends[i]);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Horizontal position of the marker as a fraction (0..1) of the bar. */
    private float markerFraction() {
        int segs = bounds.length + 1;
        int i = 0;
        while (i < bounds.length && value >= bounds[i]) {
            i++;
        }
        float lo = i == 0 ? end(0, bounds.length > 0 ? bounds[0] : value) : bounds[i - 1];
        float hi = i == bounds.length ? end(1, bounds.length > 0 ? bounds[bounds.length - 1] : value) : bounds[i];
        float frac = hi > lo ? Math.max(0f, Math.min(1f, (value - lo) / (hi - lo))) : 0.5f;
        return (i + frac) / segs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (64 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors == null || colors.isEmpty()) {
            return;
        }
        float w = getWidth() - 2 * 8 * dp;
        float left = 8 * dp;
        int segs = bounds.length + 1;
        float segW = w / segs;
        float barTop = 20 * dp, barBottom = 28 * dp;
        for (int i = 0; i < segs; i++) {
            paint.setColor(getResources().getColor(colors.get(Math.min(i, colors.size() - 1))));
            canvas.drawRect(left + i * segW, barTop, left + (i + 1) * segW, barBottom, paint);
            if (i < names.length) {
                canvas.drawText(getResources().getString(names[i]), left + (i + 0.5f) * segW, 58 * dp, textPaint);
            }
            if (i > 0 && i - 1 < topLabels.length) {
                canvas.drawText(topLabels[i - 1], left + i * segW, 42 * dp, textPaint);
            }
        }
        float x = left + markerFraction() * w;
        if (face != -1) {
            Drawable d = getResources().getDrawable(face);
            d.setBounds((int) (x - 8 * dp), (int) (2 * dp), (int) (x + 8 * dp), (int) (18 * dp));
            d.draw(canvas);
        } else {
            Path p = new Path();
            p.moveTo(x - 5 * dp, 10 * dp);
            p.lineTo(x + 5 * dp, 10 * dp);
            p.lineTo(x, 18 * dp);
            p.close();
            paint.setColor(0xFF333333);
            canvas.drawPath(p, paint);
        }
    }
}
