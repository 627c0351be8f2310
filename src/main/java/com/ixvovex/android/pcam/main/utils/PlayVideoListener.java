package com.ixvovex.android.pcam.main.utils;

/**
 * Callback for starting playback of a finished recording: its file path, start time and file name.
 */
public interface PlayVideoListener {

    public void callBackToPlayVideo(String videoPath, String startTime, String fileName);
}
