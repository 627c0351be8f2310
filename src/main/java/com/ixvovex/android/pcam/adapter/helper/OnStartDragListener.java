package com.ixvovex.android.pcam.adapter.helper;

import android.support.v7.widget.RecyclerView;

/**
 * 开始拖拽监听
 */
public interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
