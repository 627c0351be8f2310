/*
 * Plain public-field holder with two refresh flags, a notify string and an int switchPage.
 */
package com.ixvovex.android.pcam.main.utils;

public class VideoRefreshNotify {

    public boolean isVideoListActivityRefresh;
    public boolean isVideoListActivityPageRefresh;
    public String notify;
    public int switchPage;
}
