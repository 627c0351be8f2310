/*
 * Holds process-wide state. One Volley request queue is built in onCreate and returned by
 * getHttpQueues. Public static fields, such as the upload list and the screen size, are read and
 * written directly by the screens. onCreate also starts the image loader and JPushInterface before
 * any activity is created.
 */
package com.ixvovex.android.pcam;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvovex.android.pcam.config.bean.ConfigInfo;
import com.ixvovex.android.pcam.infomation.UploadVideoInfomation;
import com.ixvovex.android.pcam.tool.InitImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class PcamApplication extends Application {

	public static String sendLogUri = "http://log.app-server.example/parleyserver/log/send";
	/**
	 * These static fields last as long as the process, not as long as any one activity.
	 */
	public static String jpushId;
	public static int userId;
	public static int defaultVideoLenght = 10;
	public static boolean hasAdv;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean initWebAddress;
	public static ConfigInfo configInfo = new ConfigInfo();
	public static String tagName = "";
	public static int tagId;
	public static boolean isOtherApp;
	public static String ThirdParty_Account = "";
	public static List<UploadVideoInfomation> uploadVideoList = new ArrayList<UploadVideoInfomation>();
	public static int checkCount;
	public static boolean isUploading;
	public static String eventImageUrl;
	public static String eventTitle;
	public static boolean setBookMark;

	private static RequestQueue queues;

	@Override
	public void onCreate() {
		super.onCreate();
		queues = Volley.newRequestQueue(getApplicationContext());
		// The InitImageLoader instance is discarded; only its constructor call matters here.
		new InitImageLoader(getApplicationContext());
		JPushInterface.init(this);
	}

	public static RequestQueue getHttpQueues() {
		return queues;
	}
}
