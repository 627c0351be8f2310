/*
 * Declares two no-argument callbacks a view holder implements: one on selection, one on clear.
 */
package com.ixvovex.android.pcam.adapter.helper;

/**
 * ItemViewHolder 操作接口
 */
public interface ItemTouchHelperForViewHolder {
    void onItemSelected();

    void onItemClear();
}
