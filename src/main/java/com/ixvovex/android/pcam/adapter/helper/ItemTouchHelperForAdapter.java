package com.ixvovex.android.pcam.adapter.helper;

/**
 * ListView数据操作接口
 */
public interface ItemTouchHelperForAdapter {
    /**
     * 两个item位置交换
     */
    boolean onItemMove(int fromPosition, int toPosition);
    /**
     * item移除
     */
    void onItemDismiss(int position);
}
