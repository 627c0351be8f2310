/*
 * The step between recording and upload. onCreate reads the clip path and the recording details
 * from the intent, and initLayout loads the clip into a looping video view. The lifecycle methods
 * start, pause and release playback. Submit forwards those details to UploadVideoActivity_,
 * together with the clip length from its metadata and the stored phone number, and leaves the file
 * in place. Cancel and Back both go through discardVideo, which deletes the file.
 */
package com.ixvovex.android.pcam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.widget.FullScreenVideoView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 预览录制的视频: loops the clip from the recorder; submit hands it to the upload queue,
 * cancel (button or Back) discards the clip file.
 */
@EActivity(R.layout.display_upload_activity)
public class DisplayAndUploadActivity extends BaseActivity {
    @ViewById
    FullScreenVideoView display_video_view;

    @ViewById
    TextView display_cancel;

    @ViewById
    TextView display_submit;

    /**
     * Intent extras, kept as received and forwarded unchanged on submit; titleNameId is 0 when
     * absent.
     */
    String videopath;
    String startTime;
    String fileName;
    String titleName;
    int titleNameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        videopath = intent.getStringExtra("videopath");
        startTime = intent.getStringExtra("startTime");
        fileName = intent.getStringExtra("fileName");
        titleName = intent.getStringExtra("titleName");
        titleNameId = intent.getIntExtra("titleNameId", 0);
        CloseActivityClass.activityList.add(this);
    }

    @AfterViews
    public void initLayout() {
        display_video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The prepared MediaPlayer is set to loop, so the preview repeats until the user
                // submits or cancels.
                mediaPlayer.setLooping(true);
            }
        });
        display_video_view.setVideoPath(videopath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting in onResume also resumes the preview after the app returns from the background;
        // onPause pauses it again.
        display_video_view.start();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("PreviewPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        display_video_view.pause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("PreviewPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player however the activity ends, submit included.
        display_video_view.stopPlayback();
    }

    @Click
    void display_submit() {
        Intent intent = new Intent(this, UploadVideoActivity_.class);
        intent.putExtra("fileName", fileName);
        intent.putExtra("videopath", videopath);
        intent.putExtra("titleName", titleName);
        intent.putExtra("titleNameId", titleNameId);
        intent.putExtra("startTime", startTime);
        // Length and phone number are worked out at submit time, not in onCreate.
        intent.putExtra("length", getVideoLength());
        intent.putExtra("phoneNum", getPhoneNum());
        startActivity(intent);
        // finish takes the preview off the back stack, so Back on the upload screen does not
        // return here; the clip file is kept for the upload.
        finish();
    }

    @Click
    void display_cancel() {
        discardVideo();
    }

    @Override
    public void onBackPressed() {
        // Back goes to discardVideo instead of the default handling, so leaving by Back also
        // deletes the clip.
        discardVideo();
    }

    private void discardVideo() {
        // Playback stops before the delete, so the player no longer reads the file.
        display_video_view.stopPlayback();
        if (videopath != null) {
            File file = new File(videopath);
            // Only an existing regular file is deleted; with a null path or a missing file the
            // screen just closes, and the delete result is not checked.
            if (file.isFile()) {
                file.delete();
            }
        }
        finish();
    }

    /**
     * Clip length in ms as text; null when it cannot be read, so the upload uses its default.
     */
    private String getVideoLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videopath);
            // METADATA_KEY_DURATION gives milliseconds as a string; a 10.5 s clip gives "10500".
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // release runs on both paths, and any exception it throws is swallowed so it
                // cannot replace the returned value.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The stored account is a phone number only for phone logins; other logins send "".
     */
    private String getPhoneNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Both keys come from the user_info preferences; a missing loginType counts as not a phone
        // login.
        if ("phone".equals(sharedPreferences.getString("loginType", ""))) {
            return sharedPreferences.getString("account", "");
        }
        return "";
    }
}
