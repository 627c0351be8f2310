/*
 * Plays a clip chosen for editing, lets the user type a subtitle of up to 12 characters, and
 * returns that subtitle as the activity result. onCreate reads the slice from the intent, reports
 * the view to the server, and starts playback from the remote URL. A background thread downloads
 * the same clip to a local file and posts messages to mHandler. The handler switches the VideoView
 * to the local file once enough is cached, reloads it after playback errors, and polls the play
 * position so that each switch resumes near the same spot. A global layout listener detects the
 * soft keyboard and slides the subtitle box above it.
 */
package com.ixvovex.android.pcam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ant.liao.GifView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.SliceInfo;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.FullScreenVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑视频选择视频部分展示视频--页面
 */
public class EditVideoDisplayActivity extends BaseActivity implements View.OnClickListener {

    /* ===============================================自定标签 */
    private static final String TAG_VIDEOID = "videoId";

    /* ===============================================自定全局常量 */
    // 传递字幕的关键字
    public static final String MV_SUBTITLE = "subtitle";

    /**
     * Folder on external storage that holds the downloaded clips; loadAndPlay names each file
     * inside it with a millisecond timestamp.
     */
    private static final String FILE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/RollitCache/";

    /**
     * Public codes for callers: RESULT_CODE is the code passed to setResult when a valid subtitle
     * is confirmed.
     */
    public static final int REQUEST_CODE = 120;
    public static final int RESULT_CODE = 121;

    /* ===============================================控件 */
    private RelativeLayout mMainLayout;
    private RelativeLayout mProgressLayout;
    private RelativeLayout mControlLayout;
    private FullScreenVideoView mVideoView;
    private ImageView mPreImage;
    private ImageView mComplete;
    private ImageView mAddMusic;
    private ImageView mAddSubtitle;
    private EditText mEditSubText;

    /* ===============================================远程数据 */
    private String mRemoteUrl;
    /**
     * Video id taken from the slice and sent with the browse report; it stays 0 if the intent
     * carries no slice.
     */
    private int MVID;
    private String mPreImgUrl;

    /* ===============================================本地数据 */
    private boolean isReady = false;
    /**
     * Set by the player's error listener and cleared by the handler once it has reloaded the local
     * file.
     */
    private boolean isError = false;
    /**
     * Counts playback errors. The first error triggers an immediate reload, and each error also
     * raises the number of bytes the download thread waits for between update messages.
     */
    private int errorCnt = 0;
    /**
     * Path of the cache file for the current download; playVideo writes to it and the handler
     * plays from it.
     */
    private String localUrl;
    private InitImageLoader mImgLoader;
    /**
     * Last known play position in milliseconds, polled every second and used by onPrepared to seek
     * after each source switch.
     */
    private int curPosition = 0;
    private File cacheFile;
    /**
     * Download thread started by playVideo; onStop interrupts it so the loop stops after its next
     * read.
     */
    private Thread mCacheThread;
    /**
     * Total expected size: the response's content length plus the bytes already in the file.
     */
    private long mediaLength = 0;
    private long readSize = 0;
    /**
     * Bytes that must arrive between two update messages once the local file is playing. The
     * threshold is multiplied by errorCnt + 1, so one error raises it to 1024000.
     */
    private static final int CACHE_BUFF = 512000;
    /**
     * Bytes that must be cached before playback first switches from the remote stream to the local
     * file.
     */
    private static final int READY_BUFF = 2048000;
    private static final int ERROR_TIME_DELAY = 0;
    private int mVideoDuration = 0;
    private String mSubTitleText = "";

    /* ===============================================自定常量 */
    // handler消息集合
    private static final int VIDEO_STATE_UPDATE = 0;
    /**
     * Message codes. READY, UPDATE and END come from the download thread; UPDATE is also sent by
     * the error listener; STATE_UPDATE reschedules itself until STATE_STOP removes it.
     */
    private static final int CACHE_VIDEO_READY = 1;
    private static final int CACHE_VIDEO_UPDATE = 2;
    private static final int CACHE_VIDEO_END = 3;
    private static final int VIDEO_STATE_STOP = 4;

    /* ===============================================重写方法 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the clip plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_edit_video_layout);
        // Both bar heights are measured before any layout pass, because the keyboard listener
        // compares against their sum.
        statusBarHeight = getStatusBarHeight(this);
        navigationHeight = getNavigationBarHeight(this);
        // initIntent must run first, because init reads MVID, mRemoteUrl and the preview URL that
        // it sets.
        initIntent();
        init();
    }

    /**
     * Copies the clip's id, URL, preview image URL and existing subtitle from the serializable
     * "slice" extra. If the extra is missing, every field keeps its default and init closes the
     * screen.
     */
    private void initIntent() {
        Intent intent = getIntent();
        SliceInfo.Slice slice = (SliceInfo.Slice) intent.getSerializableExtra("slice");
        if (slice != null) {
            MVID = slice.getVideoId();
            mRemoteUrl = slice.getSliceUrl();
            mPreImgUrl = slice.getSliceTitlePageUrl();
            mSubTitleText = slice.getText();
        }
    }

    /**
     * 初始化操作
     */
    private void init() {
        // 回传缓存操作--视频id
        sendPlayVideoToClient(MVID);
        // The browse report above is sent even when no URL was supplied, so the id 0 is reported
        // in that case.
        if (mRemoteUrl == null) {
            this.finish();
        } else {// 开启视频缓存并播放
            setDataAndStart(mRemoteUrl, mPreImgUrl);
        }
    }

    /**
     * The order matters. The image loader must exist before initPreviewImg. initPreviewImg sets
     * mPreImage, which initBody brings to the front. initBody finds mVideoView, which loadAndPlay
     * uses. loadAndPlay sets localUrl before playVideo's thread reads it.
     */
    public void setDataAndStart(String videoUrl, String imageUrl) {
        // 初始化加载页签
        mImgLoader = new InitImageLoader(this);
        initLoadingGif();
        initPreviewImg(imageUrl);
        // Finds the views, fills the subtitle box, stacks the preview image and progress layer
        // above the video, and starts watching layout changes to detect the keyboard.
        initBody();
        initOnclickListener();
        // Starts streaming the remote URL at once; the local copy only takes over later, through
        // handler messages.
        loadAndPlay(videoUrl);
        playVideo();
    }

    /**
     * 初始化控件
     */
    private void initBody() {
        mVideoView = (FullScreenVideoView) findViewById(R.id.edit_video_videoview);
        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        mControlLayout = (RelativeLayout) findViewById(R.id.edit_video_control_layout);
        mComplete = (ImageView) findViewById(R.id.edit_video_complete);
        mAddMusic = (ImageView) findViewById(R.id.edit_video_music);
        mAddSubtitle = (ImageView) findViewById(R.id.edit_video_subtitle);
        mMainLayout = (RelativeLayout) findViewById(R.id.edit_video_control_layout);

        initEditText();
        // The preview image and loading layer cover the video until onPrepared brings the video
        // and controls back to the front.
        mPreImage.bringToFront();
        mProgressLayout.bringToFront();

        // 监听键盘和编辑框的展示动画
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                globalLayoutListener);
    }

    /**
     * 初始化控件监听器
     */
    private void initOnclickListener() {
        mComplete.setOnClickListener(this);
        mAddMusic.setOnClickListener(this);
        mAddSubtitle.setOnClickListener(this);
        this.findViewById(R.id.edit_video_back).setOnClickListener(this);
        mControlLayout.setOnClickListener(this);
    }
    //============================ 编辑框和键盘动画效果
    private int statusBarHeight = 0;
    /*键盘的高度*/
    private int keyboardHeight = 0;
    private boolean isShowKeyboard = false;
    private int navigationHeight = 0;

    /**
     * 初始化编辑框
     */
    private void initEditText() {
        mEditSubText = (EditText) findViewById(R.id.edit_video_subtext);
        // Caps the subtitle at 12 characters and mirrors the trimmed text into mSubTitleText on
        // every change.
        mEditSubText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // On overflow, the text is cut back to 12 characters. Calling setText re-enters
                // this watcher, but the length is then 12, so it stops. Example: with 13
                // characters and the cursor at 13, the text is cut to 12 and the cursor clamped to
                // 12.
                int maxLen = 12;
                Editable editable = mEditSubText.getText();
                int len = editable.length();
                if (len > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxLen);
                    mEditSubText.setText(newStr);
                    editable = mEditSubText.getText();

                    // 新字符串的长度
                    int newLen = editable.length();
                    // 旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed text, which is the value the confirm button checks and
                // returns.
                mSubTitleText = mEditSubText.getText().toString().trim();
            }
        });
        // Any editor action, such as the keyboard's done key, only hides the keyboard and reports
        // the action as consumed.
        mEditSubText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // 收起键盘
                closeInputWindow();
                return true;
            }
        });
        // Shows the slice's existing subtitle with the cursor at its end.
        mEditSubText.setText(mSubTitleText);
        mEditSubText.setSelection(mSubTitleText.length());
    }

    //===================上报视频浏览
    private void sendPlayVideoToClient(int mvId) {
        // Posts the video id to the browse endpoint in the background. Both the response and any
        // error are ignored.
        WebAddress web = new WebAddress(this);
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("mvId", mvId);
        // Cancels any earlier request with the same tag first, so only the latest report from this
        // screen stays queued.
        PcamApplication.getHttpQueues().cancelAll(TAG_VIDEOID);
        JsonObjectRequest newMissRequest =
                new JsonObjectRequest(Request.Method.POST,
                        web.mvBrowse, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonobj) {
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                });
        // The retry policy is built from ERROR_TIME_DELAY as the initial timeout, a retry count of
        // -1 and a backoff multiplier of 1.0.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(
                ERROR_TIME_DELAY,
                -1, 1.0f));
        newMissRequest.setTag(TAG_VIDEOID);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }

    // ====================== 播放器相关方法
    public void loadAndPlay(String videoUrl) {
        // Streams the remote URL directly. The timestamped localUrl gives each call, including the
        // one from onRestart, a fresh cache file.
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        localUrl = FILE_PATH + System.currentTimeMillis() + ".mp4";
        // Runs on every source change, including each switch to the local file. It seeks to the
        // last polled position so playback continues from about where it was.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.seekTo(curPosition);
                mp.start();
                // Looping is requested on each prepared player. The video and controls are raised
                // above the preview image and loading layer.
                mp.setLooping(true);
                mVideoView.bringToFront();
                mControlLayout.bringToFront();
                mVideoDuration = mp.getDuration();
            }

        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer skips the completion
                // listener. The first error reloads the local file at once; later ones wait for
                // the next cache message.
                isError = true;
                // 重新设置播放资源
                errorCnt++;
                mVideoView.pause();
                if (errorCnt == 1) {
                    mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
                }
                return true;
            }
        });

        // When a clip ends, it restarts from position 0 using the local file rather than the
        // remote URL.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                curPosition = 0;
                mVideoView.setVideoPath(localUrl);
                mVideoView.start();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Tapping the control layer toggles pause and play. Back hides the keyboard and closes
        // without a result. Confirm validates the subtitle. The subtitle button focuses the box
        // and shows the keyboard.
        switch (v.getId()) {
            case R.id.edit_video_control_layout:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                break;
            case R.id.edit_video_back:
                // 关闭键盘
                closeInputWindow();
                finish();
                break;
            case R.id.edit_video_complete:
                // 关闭键盘
                closeInputWindow();
                // The subtitle must match this pattern in full. The '+' makes an empty or
                // all-space subtitle fail, and any character outside the listed set also fails.
                String regex = "^[a-zA-Z0-9一-龥_,.?，。？]+$";
                if (mSubTitleText.matches(regex)) {
                    Intent intent = new Intent(
                            EditVideoDisplayActivity.this,
                            EditVideoActivity.class);
                    intent.putExtra(MV_SUBTITLE, mSubTitleText);
                    // Returns the subtitle under MV_SUBTITLE with RESULT_CODE. The caller reads it
                    // in its onActivityResult.
                    setResult(RESULT_CODE, intent);
                    finish();
                } else {
                    Toast.makeText(
                            EditVideoDisplayActivity.this,
                            this.getResources()
                                    .getString(R.string.input_type_error),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edit_video_subtitle:
                editTextGetFocus();
                openInputWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the file written by the download thread. onStop calls this after interrupting that
     * thread.
     */
    private void deleteCacheFile() {
        if (cacheFile != null && cacheFile.exists()) {
            if (cacheFile != null) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Makes the box focusable again, because editTextClearFocus turns focusability off when the
     * keyboard closes.
     */
    public void editTextGetFocus() {
        mEditSubText.setFocusable(true);
        mEditSubText.setFocusableInTouchMode(true);
        mEditSubText.requestFocus();
    }

    public void editTextClearFocus() {
        mEditSubText.setFocusable(false);
        mEditSubText.setFocusableInTouchMode(false);
        mEditSubText.clearFocus();

    }

    /**
     * Forces the soft keyboard up for the subtitle box. The layout listener then sees the shrunken
     * visible frame and slides the box up.
     */
    public void openInputWindow() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 开启键盘
        imm.showSoftInput(mEditSubText, InputMethodManager.SHOW_FORCED);
    }

    public void closeInputWindow() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 关闭键盘
        imm.hideSoftInputFromWindow(mEditSubText.getWindowToken(), 0);
    }

    /**
     * Slides the box up by the measured keyboard height plus 50 pixels over 300 ms. fillAfter
     * keeps it there after the animation ends.
     */
    private void moveUpEdittext() {

        float toY = keyboardHeight + 50;
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, -toY);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        mEditSubText.startAnimation(translateAnimation);
    }

    /**
     * Reverses moveUpEdittext, animating from the same offset back to the box's resting position.
     */
    private void moveDownEdittext() {
        float toY = keyboardHeight + 50;
        Animation translateAnimation = new TranslateAnimation(0, 0, -toY, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        mEditSubText.startAnimation(translateAnimation);
    }

    /**
     * Reports a navigation bar only when the device has neither a permanent menu key nor a back
     * key. A NoSuchMethodError from either query leaves that flag false.
     */
    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;

        // 通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasMenuKey = false;
        boolean hasBackKey = false;
        try {
            hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        } catch (NoSuchMethodError e) {
        }
        try {
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        } catch (NoSuchMethodError e) {
        }

        // 判断设备是否有返回键、菜单键以确定是否有navigation bar
        if (!hasMenuKey && !hasBackKey) {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟导航栏的高度
     *
     * @param activity
     * @return
     */
    public int getNavigationBarHeightEx(Context activity) {
        // 判断设备是否有navigation bar
        if (checkDeviceHasNavigationBar(activity)) {
            // Falls back to 0 when the key check finds physical keys, and otherwise reads the
            // system dimension.
            return getNavigationBarHeight(activity);
        } else {
            return 0;
        }
    }

    /**
     * 获取虚拟导航栏的高度
     *
     * @param activity
     * @return
     */
    public int getNavigationBarHeight(Context activity) {
        // 获取navigation bar的资源ID
        Resources resources = activity.getResources();
        // Looks up the platform's "navigation_bar_height" dimension by name and converts it to
        // pixels.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Called by the layout listener on the transition to the keyboard being shown.
     */
    private void onShowKeyboard() {
        moveUpEdittext();
    }

    /**
     * Also drops focus, so the box stops receiving input until the subtitle button is pressed
     * again.
     */
    private void onHideKeyboard() {
        moveDownEdittext();
        editTextClearFocus();
    }

    /**
     * 监听Activity布局变化,判断键盘是否弹出,弹出时把输入框向上移动键盘高度的位置
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Detects the keyboard by comparing the root view height with the visible window
            // frame. Example: root 1920, visible frame 0 to 1000 gives h = 920. With a 60 px
            // status bar and no navigation height, the offset is 60, so the keyboard counts as
            // shown.
            Rect r = new Rect();
            // 获取当前界面可视部分
            EditVideoDisplayActivity.this.mMainLayout
                    .getWindowVisibleDisplayFrame(r);
            // 获取屏幕的高度
            int screenHeight = EditVideoDisplayActivity.this.mMainLayout
                    .getRootView().getHeight();
            // 屏幕高度与可视部分高度之差
            int h = screenHeight - (r.bottom - r.top);

            // Differences up to the status bar plus navigation height are treated as system bars,
            // not as a keyboard.
            int offect = (EditVideoDisplayActivity.this.statusBarHeight + EditVideoDisplayActivity.this.navigationHeight);

            // The keyboard height is measured only once, on the first frame that exceeds the
            // offset. In the example above it becomes 920 - 60 = 860, so the box moves up by 910.
            if (EditVideoDisplayActivity.this.keyboardHeight == 0
                    && h > offect) {
                EditVideoDisplayActivity.this.keyboardHeight = h
                        - EditVideoDisplayActivity.this.statusBarHeight;
            }

            // isShowKeyboard makes the animations fire only on state changes, not on every layout
            // pass.
            if (EditVideoDisplayActivity.this.isShowKeyboard) {
                // 软键盘已收起
                if (h <= offect) {
                    EditVideoDisplayActivity.this.isShowKeyboard = false;
                    onHideKeyboard();
                }
            } else {
                if (h > offect) {
                    EditVideoDisplayActivity.this.isShowKeyboard = true;
                    onShowKeyboard();
                }
            }

        }
    };

    /**
     * Reads the status bar height through reflection on the internal dimen class. Any exception is
     * printed and the result stays 0.
     */
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    // =====================系统方法调用
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause to the push and analytics libraries, with "PlayPage" as the
        // page name.
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("PlayPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("PlayPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop deleted the cache, so the clip streams again while a new download starts.
        isReady = false;
        // playVideo starts a new download thread writing to the new localUrl that loadAndPlay just
        // created.
        loadAndPlay(mRemoteUrl);
        playVideo();
    }

    @Override
    protected void onStop() {
        // Stops playback and the download, resets the counters, ends position polling and
        // deletes the partial download when the activity leaves the screen.
        mVideoView.stopPlayback();
        // Interruption is noticed only between reads, so a read that is blocking finishes first.
        mCacheThread.interrupt();
        readSize = 0;
        mediaLength = 0;
        curPosition = 0;
        mHandler.sendEmptyMessage(VIDEO_STATE_STOP);
        deleteCacheFile();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // =======================handler消息处理
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            // Runs on the main thread: the field is created while the activity is constructed, so
            // the download thread's messages are handled on the UI looper.
            switch (mes.what) {
                // Saves the position while playing and polls again in 1000 ms. The first poll is
                // sent by the download thread once the connection is open.
                case VIDEO_STATE_UPDATE:
                    if (mVideoView.isPlaying()) {
                        curPosition = mVideoView.getCurrentPosition();
                    }
                    mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
                    break;
                // Switches playback to the partly downloaded file. onPrepared then seeks to
                // curPosition.
                case CACHE_VIDEO_READY:
                    isReady = true;
                    mVideoView.setVideoPath(localUrl);
                    mVideoView.start();
                    break;
                // Reloads the local file only if an error was flagged, so playback retries on the
                // larger file.
                case CACHE_VIDEO_UPDATE:
                    if (isError) {
                        mVideoView.setVideoPath(localUrl);
                        mVideoView.start();
                        isError = false;
                    }
                    break;
                // At the end of the download, reloads after a pending error, and also makes the
                // switch if the ready threshold was never reached (for a clip of 2048000 bytes or
                // less).
                case CACHE_VIDEO_END:
                    if (isError) {
                        mVideoView.setVideoPath(localUrl);
                        mVideoView.start();
                        isError = false;
                    }
                    if (!isReady) {
                        mVideoView.setVideoPath(localUrl);
                        mVideoView.start();
                        isReady = true;
                    }
                    break;
                // Cancels the pending position poll, ending the one-second loop.
                case VIDEO_STATE_STOP:
                    mHandler.removeMessages(VIDEO_STATE_UPDATE);
                    break;
                default:
                    break;
            }
            super.handleMessage(mes);

        }
    };

    // ============================= loading画面和预览画面
    private void initLoadingGif() {
        // Sets up the animated loading image shown over the video until it is prepared.
        GifView uploading = (GifView) findViewById(R.id.loading);
        uploading.setGifImage(R.drawable.loadingpage);
        uploading.setGifImageType(GifView.GifImageType.COVER);
    }

    /**
     * Loads the preview image when a URL is given. Loading, an empty URL and failures all show the
     * preview background colour, with memory and disk caching.
     */
    private void initPreviewImg(String imageUrl) {
        mPreImage = (ImageView) findViewById(R.id.edit_video_preview_image);
        if (imageUrl != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.video_preivew_bg)
                    .showImageForEmptyUri(R.color.video_preivew_bg)
                    .showImageOnFail(R.color.video_preivew_bg).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            mImgLoader.getImageLoader().displayImage(imageUrl, mPreImage,
                    options);
        }
    }

    // ================= 视频缓存对象
    private void playVideo() {
        // Downloads mRemoteUrl into localUrl and tells the handler when enough has arrived to
        // switch to or reload the local file.
        mCacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    URL url = new URL(mRemoteUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // The file is created with any missing parent folders. Its current length
                    // becomes the starting offset, and the stream appends to it.
                    cacheFile = new File(localUrl);
                    if (!cacheFile.exists()) {// 不存在文件
                        cacheFile.getParentFile().mkdirs();
                        cacheFile.createNewFile();
                    }
                    readSize = cacheFile.length();
                    outputStream = new FileOutputStream(cacheFile, true);
                    connection.setRequestProperty(
                            "User-Agent", "NetFox");
                    // Asks the server for the bytes from the current file length onward, which is
                    // 0 for a new file.
                    connection.setRequestProperty("RANGE",
                            "bytes=" + readSize + "-");
                    inputStream = connection.getInputStream();
                    mediaLength = connection.getContentLength();
                    // An unknown content length ends the thread without any message, so playback
                    // stays on the remote stream.
                    if (mediaLength == -1) {
                        return;
                    }
                    mediaLength += readSize;
                    byte buffer[] = new byte[1024 * 4];
                    long lastSize = 0;
                    // Starts the one-second position polling that the handler keeps rescheduling.
                    mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
                    do {
                        int numread = inputStream.read(buffer);
                        if (numread == -1) {
                            break;
                        }
                        // A stopped screen has deleted the cache file, so this download ends here.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        try {
                            outputStream.write(buffer, 0, numread);
                            readSize += numread;
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                        // Before the first switch, the 2048000-byte threshold applies. After it,
                        // update messages follow every CACHE_BUFF * (errorCnt + 1) bytes, measured
                        // from the last message.
                        if (isReady) {
                            if (readSize - lastSize > CACHE_BUFF * (errorCnt + 1)) {
                                lastSize = readSize;
                                mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
                            }
                        } else {
                            // Before the first switch, 2048000 bytes must be written past lastSize.
                            // Until then playback stays on the remote stream set in loadAndPlay.
                            if (readSize - lastSize > READY_BUFF) {
                                lastSize = readSize;
                                mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
                            }
                        }

                    } while (true);
                    // Reached only when the stream reports end of data, not after an interrupt or
                    // an exception.
                    mHandler.sendEmptyMessage(CACHE_VIDEO_END);
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Closes the connection and both streams however the loop ended; close errors
                    // are ignored.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ex) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        });
        mCacheThread.start();
    }
}
