package com.ixvovex.android.pcam.main.utils;

/**
 * Callback for starting playback. The video id is passed as a string.
 */
public interface PlayVideoListener {

    public void callBackToPlayVideo(String videoUrl, String BitmapUrl, String videoid);
}
