/*
 * Callback reporting a change on a view at a given position.
 */
package com.solbevio.code.listener;

import android.view.View;

public interface OnChangedListener {
    void OnChanged(View view, int position);
}
