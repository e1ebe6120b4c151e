package com.solbevio.code.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * Images that point a direction (arrows, pointers) are mirrored for right-to-left languages.
 */
public class ImageUtil {

    /** The drawable as a bitmap, flipped horizontally when the UI language is Arabic or Hebrew. */
    public static Bitmap bitmapFlip(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int size = ViewUtil.dip2px(context, 24);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        if (!LanguageUIUtil.getInstance(context).isArOrIw()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
