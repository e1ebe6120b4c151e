package com.solbevio.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that is bound with one item of type T and its position.
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void refreshData(T data, int position) {
    }
}
