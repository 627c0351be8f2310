/*
 * Exposes fixed fling thresholds through getters: a minimum swipe distance of 50 and a minimum
 * velocity of 0.
 */
package com.ixvovex.android.pcam.tool;

public class SnsConstant {

    /**
     * 最小的滑动距离
     */
    private static final int FLING_MIN_DISTANCE = 50;

    /**
     * 最小的滑动速度，控制滑屏幕的速度
     */
    private static final int FLING_MIN_VELOCITY = 0;

    public static int getFlingMinDistance() {
        return FLING_MIN_DISTANCE;
    }

    public static int getFlingMinVelocity() {
        return FLING_MIN_VELOCITY;
    }
}
