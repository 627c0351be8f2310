/*
 * Shows the shared upload queue PcamApplication.uploadVideoList. When launched with a non-empty
 * fileName, it appends that video to the queue and may start FxService_. Each onResume drops
 * entries whose uploadSate is 2. HomePageInfo events posted through EventBus either refresh the
 * list or, for "closePage", close the screen.
 */
package com.ixvovex.android.pcam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.adapter.UploadVideoListAdapter;
import com.ixvovex.android.pcam.group.util.StringUtil;
import com.ixvovex.android.pcam.infomation.UploadVideoInfomation;
import com.ixvovex.android.pcam.main.info.HomePageInfo;
import com.ixvovex.android.pcam.services.FxService_;
import com.ixvovex.android.pcam.tool.CloseActivityClass;

import org.androidannotations.annotations.EActivity;

@EActivity
public class UploadVideoActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView upload_video_listview;
	private UploadVideoListAdapter mUploadAdapter;

	Context context;
	TextView image_left;

	String fileName;
	String videopath;
	public String titleName;
	public int titleNameId;
	String startTime;
	Intent intent;
	private String mVideoDuration = "";
	String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The isRegistered guard avoids registering twice. onDestroy unregisters, so events stop
		// once the activity is gone.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		CloseActivityClass.activityList.add(this);
		setContentView(R.layout.new_upload_video_layout);

		image_left = (TextView) findViewById(R.id.image_left);
		image_left.setOnClickListener(this);

		context = getApplicationContext();
		if (getIntent() != null) {
			initIntent(getIntent());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// iterate backwards so removals do not skip entries
		for (int i = PcamApplication.uploadVideoList.size() - 1; i >= 0; i--) {
			// For example, states [2, 0, 2] remove index 2 and then index 0, which leaves [0].
			if (PcamApplication.uploadVideoList.get(i).uploadSate == 2) {
				PcamApplication.uploadVideoList.remove(i);
			}

		}
		mUploadAdapter.notifyDataSetChanged();
		JPushInterface.onResume(UploadVideoActivity.this);
		MobclickAgent.onPageStart("UploadPage"); 
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(UploadVideoActivity.this);
		MobclickAgent.onPageEnd("UploadPage"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Delivered on the main thread by EventBus naming convention. Any pageRefresh other than
	 * "closePage" only redraws rows from the shared list.
	 */
	public void onEventMainThread(HomePageInfo homePageInfo) {
		if (!"closePage".equals(homePageInfo.pageRefresh)) {
			mUploadAdapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	/**
	 * Without a fileName extra, the screen only displays the existing queue. Both branches build
	 * the adapter, which onResume and onEventMainThread rely on.
	 */
	public void initIntent(Intent intent) {

		if (intent.getStringExtra("fileName") != null
				&& !"".equals(intent.getStringExtra("fileName"))) {
			fileName = intent.getStringExtra("fileName");
			videopath = intent.getStringExtra(("videopath"));
			titleName = intent.getStringExtra("titleName");
			titleNameId = intent.getIntExtra("titleNameId", 0);
			startTime = intent.getStringExtra("startTime");
			mVideoDuration = intent.getStringExtra("length");
			phoneNum = intent.getStringExtra("phoneNum");
			addVideoToList();
		} else {
			initListView();
		}

	}

	/**
	 * The new entry starts with uploadSate 0, empty GPS and address, and groupId 0. An empty
	 * duration extra is replaced by the fixed string "2048".
	 */
	public void addVideoToList() {
		UploadVideoInfomation uploadVideoInfomation = new UploadVideoInfomation();
		uploadVideoInfomation.videopath = videopath;
		uploadVideoInfomation.fileName = fileName;
		uploadVideoInfomation.titleName = titleName;
		uploadVideoInfomation.titleNameId = titleNameId;
		uploadVideoInfomation.localGPS = "";
		uploadVideoInfomation.localAddress = "";

		if (!StringUtil.isEmpty(mVideoDuration)) {
			uploadVideoInfomation.length = mVideoDuration;
		} else {
			uploadVideoInfomation.length = "2048";
		}

		uploadVideoInfomation.fileType = "";
		uploadVideoInfomation.startTime = startTime;
		uploadVideoInfomation.phoneNumber = phoneNum;
		uploadVideoInfomation.groupId = 0;
		uploadVideoInfomation.uploadSate = 0;
		PcamApplication.uploadVideoList.add(uploadVideoInfomation);
		initListView();

		// 如果未进行上传，启动上传
		boolean isUploadNow = false;
		// An entry in state 1 means an upload is already running, so no new service start is
		// requested.
		for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
			if (PcamApplication.uploadVideoList.get(i).uploadSate == 1) {
				isUploadNow = true;
				break;
			}
		}

		if (!isUploadNow) {
			startUploadService();
		}
	}

	private void initListView() {
		upload_video_listview = (ListView) findViewById(R.id.upload_video_listview);


		mUploadAdapter = new UploadVideoListAdapter(UploadVideoActivity.this,
				PcamApplication.uploadVideoList);
		upload_video_listview.setAdapter(mUploadAdapter);
	}

	/**
	 * Guarded again by the global isUploading flag, so startService is called only when both
	 * checks show that no upload is running.
	 */
	public void startUploadService() {
		if (!PcamApplication.isUploading) {
			Intent uploadIntent = new Intent(this, FxService_.class);
			startService(uploadIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		default:
			break;
		}
	}

}
