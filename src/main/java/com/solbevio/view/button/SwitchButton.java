/*
 * State lives only in checked. onClick calls setChecked, which stores the value, requests a
 * redraw, then notifies the listener, so isChecked already returns the new value inside the
 * callback.
 */
package com.solbevio.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solbevio.view.R;

/**
 * On/off switch drawn as a rounded track with a round thumb. A click toggles it; setChecked, and
 * so a click, reports the new state to the listener.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnChangedListener {
        void OnChanged(SwitchButton v, boolean checkState);
    }

    private boolean checked;
    private OnChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener. A later setOnClickListener from outside replaces it,
        // and clicks then stop toggling.
        setOnClickListener(this);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies on every call, even when the value does not change or the call comes from code
     * rather than a click.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 50x30 dp; at density 2 that is 100x60 px unless the parent's spec limits it.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // A radius of half the height gives the track fully round ends.
        float r = h / 2f;
        track.set(0, 0, getWidth(), h);
        paint.setColor(getResources().getColor(checked ? R.color.view_switch_on : R.color.view_switch_off));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb radius is r minus 3 px (pixels, not dp). With height 60, r is 30, the thumb
        // radius is 27, and its centre x is 30 when off or the width minus 30 when on.
        canvas.drawCircle(checked ? getWidth() - r : r, r, r - 3, paint);
    }
}
