/*
 * Draws a gauge: a fixed 240-degree arc and a white arc over it whose sweep animates from 0 to a
 * target angle, while a caller-supplied layout rotates to follow the sweep. setLevelIndex stores
 * the pointer and angle, then after a delay animDraw runs an animator that sets animatedValue and
 * invalidates, so onDraw redraws both arcs. onDraw uses zhizhenLayout, so setLevelIndex must be
 * called before the view draws.
 */
package com.solbevio.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.solbevio.code.util.ViewUtil;

public class HomeWeightView extends View {
    public static final String TAG = "DiscView";
    private Paint mPaint;
    /**
     * 外部路径画笔
     */
    private Paint arcPaint;
    /**
     * 每个path宽度
     */
    private int pathWidth;
    /**
     * View宽度
     */
    private int mWidth;

    /**
     * Current sweep in degrees, from 0 up to angle, written by the animator and read by drawArc.
     */
    float animatedValue;//扫描路径

    private RectF rectF;

    private int angle;

    private LinearLayout zhizhenLayout;

    /**
     * The Handler uses the calling thread's looper, so the sweep starts 500 ms after this call.
     */
    public void setLevelIndex(LinearLayout pointerView, int angle){
        this.zhizhenLayout = pointerView;
        this.angle = angle;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animDraw();
            }
        }, 500);
    }

    public HomeWeightView(Context context) {
        this(context, null);
    }

    public HomeWeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeWeightView(Context context,
                          AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * init paint
     */
    private void initPaint() {
        // 8 dp in pixels, used for both stroke widths and the rect inset.
        pathWidth = ViewUtil.dip2px(getContext(), 8);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(false);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(getResources().getColor(R.color.home_view_default));
        arcPaint.setStyle(Style.STROKE);
        arcPaint.setDither(false);
        arcPaint.setStrokeWidth(pathWidth);
        arcPaint.setStrokeJoin(Join.ROUND);
        arcPaint.setStrokeCap(Cap.ROUND);

        mPaint = new Paint();
        mPaint.setStyle(Style.STROKE);
        mPaint.setAntiAlias(false);
        mPaint.setStrokeWidth(pathWidth);
        mPaint.setStrokeJoin(Join.ROUND);
        mPaint.setStrokeCap(Cap.ROUND);
        mPaint.setColor(getContext().getResources().getColor(R.color.white));
    }

    /**
     * width==height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        initRect();
    }

    private void initRect() {
        rectF = new RectF();
        // Insetting by half the stroke keeps it inside the view; for example, a width of 300 and a
        // stroke of 24 give a rect from 12 to 288. The width is used for both axes.
        rectF.set(pathWidth / 2, pathWidth / 2, mWidth - pathWidth / 2, mWidth - pathWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawArc(canvas);
    }

    /**
     * 绘制弧形路径
     */
    private void drawArc(Canvas canvas) {

        // Angles run clockwise from 3 o'clock, so -210 starts lower left and a 240 sweep ends
        // lower right at 30 degrees.
        canvas.drawArc(rectF, -210, 240, false, arcPaint);
        canvas.drawArc(rectF, -210, animatedValue, false, mPaint);
        zhizhenLayout.setRotation(animatedValue - 29);
        // The final animated value equals angle, so the last frame uses an offset of 28 instead of
        // 29.
        if(animatedValue == angle){
            zhizhenLayout.setRotation(animatedValue - 28);
        }
    }

    public void animDraw() {
        // The sweep changes linearly over 1000 ms; for example, an angle of 120 reaches 60 at 500
        // ms.
        ValueAnimator anim = ValueAnimator.ofFloat(0, angle);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.setDuration(1000);
        anim.start();
    }
}
