/*
 * Gives every instance the same Typeface loaded from a bundled font asset; it is created on first
 * construction and kept in a static field for all later views.
 */
package com.solbevio.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's font (assets/fonts/sanfranciscotext-medium-webfont.ttf).
 */
public class CustomTextView extends TextView {
    private static Typeface typeface;

    public CustomTextView(Context context, AttributeSet attrs) {
        // The inflation constructor delegates with the platform's default TextView style
        // attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sanfranciscotext-medium-webfont.ttf");
        }
        setTypeface(typeface);
    }
}
