/*
 * Plays a remote video full screen while it is still downloading: a background thread streams it
 * into a timestamped .mp4 in the external cache folder, and the video view plays that growing
 * local file. The download thread only posts message codes to mHandler, which runs on the main
 * thread. The handler loads or reloads the file into the view once enough bytes exist, after a
 * playback error, or when the download ends. A once-a-second tick saves the play position, so a
 * reload resumes where playback stopped. Overlay buttons like, comment on, share or edit the video
 * by its id, and onDestroy interrupts the download and deletes the file.
 */
package com.ixvovex.android.pcam.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixvovex.android.pcam.CommentsActivity_;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.sharedout.ShareToThirdActivity_;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.LG;
import com.ixvovex.android.pcam.tool.WebAddress;
import com.ixvovex.android.pcam.widget.FullScreenVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity
public class FullScreenDisplayVideoActivity extends BaseActivity implements View.OnClickListener,HttpResponseListener{

	/**
	 * Intent extra keys read in init(); VIDEO_PATH must carry the remote URL or the screen
	 * finishes, and MV_ID defaults to 0 when absent.
	 */
	public static final String VIDEO_PATH="videoPath";
	public static final String MV_ID="mvId";
	private FullScreenVideoView mVideoView;
	private String remoteUrl;
	private String localUrl;
	private File cacheFile;
	private Thread cacheThread;
	
	/**
	 * Computed once at class load; each playback writes a new file here, named after the current
	 * time in milliseconds.
	 */
	private static final String FILE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath() + "/RollitCache/";
	
	/**
	 * isReady is set on the main thread and read by the download thread to choose its byte gap;
	 * isError is set by the error listener and cleared when the handler reloads the file.
	 */
	private boolean isReady=false;
	private boolean isError=false;
	
	/**
	 * Byte gaps for the download thread: playback first starts once more than 2,048,000 bytes are
	 * written, then a reload is offered every 512,000 bytes times (errorCnt + 1).
	 */
	private static final int READY_BUFF=512*1000*4;	
	private static final int CACHE_BUFF=512*1000;
	
	/**
	 * Message codes for mHandler; the download thread sends READY, UPDATE, END and ERROR,
	 * VIDEO_STATE_UPDATE is a self-repeating tick and VIDEO_STATE_STOP cancels it.
	 */
	private static final int CACHE_VIDEO_READY=1;  //缓冲视屏完成
	private static final int CACHE_VIDEO_UPDATE=2;  //视频更新
	private static final int CACHE_VIDEO_END=3;  //缓冲视频结束
	private static final int VIDEO_STATE_UPDATE=0;
	private static final int VIDEO_STATE_STOP=4;
	private static final int CACHE_VIDEO_ERROR=5;  //download failed
	private static final int ERROR_TIME_DELAY=0;
	
	private int errorCnt=0;
	/**
	 * Last saved play position in milliseconds, used by onPrepared to seek after every load.
	 */
	private int curPosition=0;
	
	private long mediaLength=0;
	
	/**
	 * readSize counts bytes in the cache file; mediaLength is the expected full size, both written
	 * by the download thread.
	 */
	private long readSize=0;
	private String ownerName;
	private String tagName;
	/**
	 * Volley tag that lets likeVideo cancel a still-queued earlier like before adding a new one.
	 */
	private final String TAG_LIKE="tag_detail";
	private static final String TAG_VIDEOID="videoId";
	public static final String PREVIEW_IMAGE="coverPath";
	
	int MVID;
	
	WebAddress webAddress;
	Context context;
	
	InitImageLoader imageLoader;
	ImageView preivew_image;
	RelativeLayout progress_layout,click_layout,title_layout,back_layout;
	ImageView like,comment,share,edit;
	String imageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getApplicationContext();
		webAddress=new WebAddress(context);
		CloseActivityClass.activityList.add(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Order matters: the views must be found before init() attaches listeners to mVideoView,
		// and the download starts last, once localUrl is set.
		setContentView(R.layout.full_srceen_display_video);
		imageLoader=new InitImageLoader();
		initLayout();
		init();
		playVideo();
	}
	public void initLayout(){
		progress_layout=(RelativeLayout)findViewById(R.id.progress_layout);
		initLoadingGif();
		mVideoView=(FullScreenVideoView)findViewById(R.id.videoview);
		click_layout=(RelativeLayout)findViewById(R.id.click_layout);
		title_layout=(RelativeLayout)findViewById(R.id.title_layout);
		back_layout=(RelativeLayout)findViewById(R.id.back_layout);
		like=(ImageView)findViewById(R.id.like);
		comment=(ImageView)findViewById(R.id.comment);
		share=(ImageView)findViewById(R.id.share);
		edit=(ImageView)findViewById(R.id.edit);
		initPreviewImg();
		progress_layout=(RelativeLayout)findViewById(R.id.progress_layout);
		// Stacks the preview, spinner and title bar above the video view; onPrepared later brings
		// the video, click area and title to the front, which covers the preview and spinner once
		// playback starts.
		preivew_image.bringToFront();
		progress_layout.bringToFront();
		title_layout.bringToFront();
		initOnClickListener();
	}
	/** 预览图片 */
	private void initPreviewImg(){
		preivew_image=(ImageView)findViewById(R.id.preview_image);
		imageUrl=getIntent().getStringExtra(PREVIEW_IMAGE);
		// Loading, empty and failed states all show the plain preview background colour, and
		// RGB_565 uses two bytes per pixel.
		if(imageUrl!=null){
			DisplayImageOptions options=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.video_preivew_bg)
			.showImageForEmptyUri(R.color.video_preivew_bg)
			.showImageOnFail(R.color.video_preivew_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			imageLoader.getImageLoader().displayImage(imageUrl, preivew_image,options);
		}
	}
	private void initLoadingGif(){
		GifView uploading=(GifView)findViewById(R.id.loading);
		uploading.setGifImage(R.drawable.loadingpage);
		uploading.setGifImageType(GifView.GifImageType.COVER);
	}
	public void initOnClickListener(){
		click_layout.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		like.setOnClickListener(this);
		comment.setOnClickListener(this);
		share.setOnClickListener(this);
		edit.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("PlayPage"); //统计页面
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("PlayPage"); //统计页面
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		LG.e(FullScreenDisplayVideoActivity.class, "onStop()");
		// stopPlayback releases the player; curPosition is zeroed so the next prepare seeks to the
		// start, and VIDEO_STATE_STOP cancels the pending position tick.
		mVideoView.stopPlayback();
		readSize=0;
		mediaLength=0;
		curPosition=0;
		mHandler.sendEmptyMessage(VIDEO_STATE_STOP);
		super.onStop();
	}
	
	
	private void deleteCacheFile(){
		// Deletes the cache file only if one was created and still exists.
		if(cacheFile!=null&&cacheFile.exists()){			
			if(cacheFile!=null)
				cacheFile.delete();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_layout:
			// Errors while stopping are ignored, so finish() is always reached.
			try{
				if(mVideoView!=null){
					if(mVideoView.isPlaying())
						mVideoView.pause();
					mVideoView.stopPlayback();
				}
			}catch(Exception e){
				
			}
			finish();
			break;
		case R.id.click_layout:
			// Tapping the video area toggles between play and pause.
			if(mVideoView!=null){
				if(!mVideoView.isPlaying()){
					mVideoView.start();
				}
				else{
					mVideoView.pause();
				}
			}
			break;
		case R.id.like:
			likeVideo(MVID);
			break;
		case R.id.comment:
			Intent intent = new Intent(FullScreenDisplayVideoActivity.this, CommentsActivity_.class);
			// The comment, share and edit screens all receive the video id; share also passes the
			// cover URL and the owner and tag names from the intent.
			intent.putExtra("MVID",MVID);
			startActivity(intent);
			break;
		case R.id.share:
			Intent shareIntent = new Intent(FullScreenDisplayVideoActivity.this,
					ShareToThirdActivity_.class);
			shareIntent.putExtra("coverPage", imageUrl);
			shareIntent.putExtra("ownerName", ownerName);
			shareIntent.putExtra("MVID", MVID);
			shareIntent.putExtra("tagName", tagName);
			shareIntent.putExtra("isFromSelf", false);
			startActivity(shareIntent);
			break;
		case R.id.edit:
			Intent editIntent = new Intent(FullScreenDisplayVideoActivity.this,
					EditVideoActivity.class);
			editIntent.putExtra("mvId", MVID);
			editIntent.putExtra("from", EditVideoActivity.FROM_VIDEO_LIST_PAGE_ACTIVITY);
			startActivity(editIntent);
			break;
		}
	}
	/**
	 * 喜歡事件
	 * @param mvId
	 */
	private void likeVideo(int mvId) {
		// Only the newest tap stays queued; responses and errors are ignored, so the like gives no
		// feedback here.
		PcamApplication.getHttpQueues().cancelAll(TAG_LIKE);
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mvId);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.mvLikeUrl, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		newMissRequest.setTag(TAG_LIKE);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
	@Background
	public void sendPlayVideoToClient(int mvId){
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("mvId", mvId);
		HttpPostAndGet httpPostAndGet=new HttpPostAndGet(getApplicationContext());
		httpPostAndGet.setHttpResponseListener(this);
		httpPostAndGet.commonHttpResult(params, webAddress.mvBrowse,TAG_VIDEOID);
	}
	private void init(){
		remoteUrl=getIntent().getStringExtra(VIDEO_PATH);
		MVID=getIntent().getIntExtra(MV_ID, 0);
		ownerName=getIntent().getStringExtra("ownerName");
		tagName=getIntent().getStringExtra("tagName");
		// The view is reported before the URL check, so it is sent even when the screen then
		// finishes.
		sendPlayVideoToClient(MVID);
		if(remoteUrl==null){
			// playVideo still runs after this; new URL(null) throws in the download thread, and
			// because the activity is finishing, no toast is shown.
			this.finish();
		}else{
		    localUrl=FILE_PATH+System.currentTimeMillis()+".mp4";
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaplayer) {
					// After every load, playback resumes from the last saved position; for
					// example, 42,000 ms saved by the tick before an error means the reloaded file
					// starts at 42 s.
					mVideoView.seekTo(curPosition);
					mediaplayer.start();
					mediaplayer.setLooping(true);
					mVideoView.bringToFront();
					click_layout.bringToFront();
					title_layout.bringToFront();
				}
			});
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					// On completion the file is reloaded from the start, which also picks up any
					// bytes written since the last load.
					curPosition=0;
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
				}
			});
			// Returning true marks the error as handled, so the completion listener is not called
			// for it. The first error is retried right away; later retries follow the widened
			// CACHE_BUFF gap and the end of the download.
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
					isError=true;
					errorCnt++;
					mVideoView.pause();
					if(errorCnt==1){
						mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
					}
					return true;
				}
			});
		}
	}
	
	public final Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case VIDEO_STATE_UPDATE:
				// Saves the position each second while playing and reposts itself; only
				// VIDEO_STATE_STOP removes the pending tick.
				if(mVideoView.isPlaying()){
					curPosition=mVideoView.getCurrentPosition();
				}
				mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
				break;
			case CACHE_VIDEO_READY:
				// The first READY comes once readSize passes 2,048,000 bytes; setting isReady
				// switches the download thread to the smaller reload gap.
				isReady=true;
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				break;
			case CACHE_VIDEO_UPDATE:
				// An UPDATE reloads only if playback has hit an error, typically by reaching the
				// end of the bytes written so far; otherwise the playing file is left alone.
				if(isError){
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					isError=false;
				}
				break;
			case CACHE_VIDEO_END:
				if(isError){
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					isError=false;
				}
				// A file shorter than the ready gap never sent READY, so playback starts here when
				// the download ends.
				if(!isReady){
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					isReady=true;
				}
				break;
			case VIDEO_STATE_STOP:
				mHandler.removeMessages(VIDEO_STATE_UPDATE);
				break;
			case CACHE_VIDEO_ERROR:
				Toast.makeText(FullScreenDisplayVideoActivity.this, R.string.please_check_net, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void playVideo() {
		  cacheThread=new Thread(new Runnable(){			
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection connection = null;
				InputStream is = null;
				FileOutputStream os=null;
				byte[] buffer = null;
				long lastSize=0;
				try {
					url = new URL(remoteUrl);
					connection = (HttpURLConnection) url.openConnection();
					cacheFile=new File(localUrl);
					if(!cacheFile.exists()){
						cacheFile.getParentFile().mkdirs();
						cacheFile.createNewFile();
					}
					// readSize starts at the existing file length, the stream appends, and the
					// RANGE header asks the server for bytes from that offset on.
					readSize=cacheFile.length();
					os=new FileOutputStream(cacheFile, true);
					connection.setRequestProperty("User-Agent", "NetFox");
					connection.setRequestProperty("RANGE", "bytes="+readSize+"-");
					is = connection.getInputStream();
					
					// The total is the reply's length plus the bytes already held; when the server
					// sends no length, the thread returns without a message, so playback never
					// starts.
					mediaLength=connection.getContentLength();
					if(mediaLength==-1){
						return;
					}
					mediaLength+=readSize;
					buffer = new byte[1024*4];
					int size=0;
					/*读取缓冲*/
					mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
					// Reads 4 KB at a time; the interrupt flag is checked only after a read
					// returns.
					while((size=is.read(buffer))!=-1){
						// A closed screen has deleted the cache file, so the download ends here.
						if(Thread.currentThread().isInterrupted()){
							return;
						}
						try{
							os.write(buffer, 0, size);
							readSize+=size;
						}catch(Exception e){
							e.printStackTrace();
							throw e;
						}
						// Example: with lastSize at 2,048,001 and errorCnt at 1, the next UPDATE
						// is sent once readSize exceeds 2,048,001 + 1,024,000 = 3,072,001 bytes.
						if(!isReady){
							if(readSize-lastSize>READY_BUFF){
								lastSize=readSize;
								mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
							}
						}else{
							if(readSize-lastSize>CACHE_BUFF*(errorCnt+1)){
								lastSize=readSize;
								mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
							}
						}
					}
					mHandler.sendEmptyMessage(CACHE_VIDEO_END);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download is told, unless the screen is closing or has ended it.
					if(!isFinishing()&&!Thread.currentThread().isInterrupted()){
						mHandler.sendEmptyMessage(CACHE_VIDEO_ERROR);
					}
				} finally {
					// Resources are released on every exit path, including the early returns for a
					// missing length or an interrupt.
					if(connection!=null){
						connection.disconnect();
					}
					if(os!=null){
						try {
							os.close();
						} catch (IOException e) {
							
						}
					}
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							
						}
					}
				}
			}
		  });
		  cacheThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt only sets a flag that the download loop checks after its next read, while
		// the cache file is deleted right away.
		cacheThread.interrupt();
		deleteCacheFile();
	}
	
	/**
	 * HttpResponseListener callbacks for sendPlayVideoToClient; all four are empty, so the
	 * server's reply and any failure are ignored.
	 */
	@Override
	public void checkStatusError() {
		
	}
	@Override
	public void httpResponse(JSONObject jsonObject, Map<Object, Object> params) {
		
	}
	@Override
	public void httpREsponseError() {
		
	}
	@Override
	public void checkStatusReponse(JSONObject jsonObject) {
		
	}
}
