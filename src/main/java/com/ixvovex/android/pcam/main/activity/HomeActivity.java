/*
 * Main screen with three swipeable pages: user page (0), video recorder (1) and campaigns (2). It
 * opens on the recorder. It holds a bright-screen wake lock while in the foreground, takes
 * page-switch requests from EventBus, and picks the page on each resume from static flags set
 * elsewhere. It also reports push and analytics lifecycle events. A static reference to the
 * running instance lets other classes call setViewPageItem, setCurrentFragmen or onFinish.
 */
package com.ixvovex.android.pcam.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.config.service.ConfigService;
import com.ixvovex.android.pcam.main.banner.activity.WebviewActivity;
import com.ixvovex.android.pcam.main.fragment.CampaignFragment_;
import com.ixvovex.android.pcam.main.fragment.UserPageFragment_;
import com.ixvovex.android.pcam.main.fragment.VideoRecoderFragment_;
import com.ixvovex.android.pcam.main.utils.VideoRefreshNotify;
import com.ixvovex.android.pcam.services.FxService_;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.SendLogToClient;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;

@EActivity
public class HomeActivity extends FragmentActivity
{
	SharedPreferences mysharedPreferences;
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private static final String CLASS_LABEL = "RecordActivity"; // 息屏通知使用
	private PowerManager.WakeLock mWakeLock;// 息屏通知使用
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0.
	 */
	private long mExitTime;
	public static HomeActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		if (Build.VERSION.SDK_INT >= 19)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.home_activity);

		// 息屏通知
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired here and released in onPause. onResume re-acquires it only after onPause has
		// nulled it, so the first resume after onCreate does not take it twice.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CLASS_LABEL);
		mWakeLock.acquire();
		CloseActivityClass.activityList.add(this);
		mysharedPreferences = getSharedPreferences("application_info", Context.MODE_PRIVATE);
		// Guarded so the default bus holds this subscriber only once; onDestroy unregisters it.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
		initView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mWakeLock == null)
		{
			// 再次初始化mWakeLock
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CLASS_LABEL);
			mWakeLock.acquire();
		}
		// A pending WebviewActivity.isHave flag wins: it jumps to page 0 and is consumed.
		// Otherwise page 1 is forced only when isOtherApp is set. With neither flag set, the
		// current page stays.
		if (PcamApplication.isOtherApp) {
			if (WebviewActivity.isHave) {
				mViewPager.setCurrentItem(0);
				WebviewActivity.isHave  = false;
			} else {
				mViewPager.setCurrentItem(1);
			}
		}else {
			if (WebviewActivity.isHave) {
				mViewPager.setCurrentItem(0);
				WebviewActivity.isHave  = false;
			}
		}
		
		// Screen size is stored again on every resume, so the static values follow the current
		// display.
		getWindowRaw();
		JPushInterface.onResume(this);
		/** 友盟统计本页活动人数 */
		MobclickAgent.onPageStart("MainPage");
		MobclickAgent.onResume(this);
		
		//上传登录的用户信息
		sendinfoToserver();
	}
	
	/**
	 * AndroidAnnotations runs this on a background thread when it is called through the generated
	 * activity subclass, keeping the report off the UI thread.
	 */
	@Background
	public void sendinfoToserver() {
		SendLogToClient.sendInfoToClient(PcamApplication.userId, HomeActivity.class.getName());
	}
	public void getWindowRaw()
	{
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// 获取屏幕的宽高
		PcamApplication.screenWidth = display.getWidth();
		PcamApplication.screenHeight = display.getHeight();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Releasing and nulling here lets the screen dim while in the background, and tells
		// onResume to create a new lock.
		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		JPushInterface.onPause(this);
		/** 友盟分析关闭界面触发事件 */
		MobclickAgent.onPageEnd("MainPage");
		MobclickAgent.onPause(this);
	}
	
	public void setCurrentFragmen()
	{
		// 跳到视频界面
		mViewPager.setCurrentItem(1);
	}

	/**
	 * 接收从各个界面发送过来的切页信号 switchPage = 1/2/3 分别切换到第 0/2/1 页
	 */
	public void onEventMainThread(VideoRefreshNotify videoRefreshNotify)
	{
		if (videoRefreshNotify.switchPage == 1)
		{
			mViewPager.setCurrentItem(0);
		}
		else if (videoRefreshNotify.switchPage == 2)
		{
			mViewPager.setCurrentItem(2);
		}
		else if (videoRefreshNotify.switchPage == 3)
		{
			mViewPager.setCurrentItem(1);
		}
	}

	private void initView()
	{
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		UserPageFragment_ userPageFragment = new UserPageFragment_();
		VideoRecoderFragment_ videoRecoderFragment = new VideoRecoderFragment_();
		CampaignFragment_ campaignFragment = new CampaignFragment_();
		mFragments.add(userPageFragment);
		mFragments.add(videoRecoderFragment);
		mFragments.add(campaignFragment);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public int getCount() { return mFragments.size(); }

			@Override
			public Fragment getItem(int position) { return mFragments.get(position); }
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(2);
		// Starts on page 1, the recorder. The limit of 2 keeps all three fragments alive, so
		// switching pages does not recreate them.
		mViewPager.setCurrentItem(1);
	}

	public int getViewPageNumber()
	{
		if (mViewPager != null)
		{
			return mViewPager.getCurrentItem();
		}
		return -1;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mWakeLock != null)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
		// ConfigService stops with the activity; FxService_ is stopped only by the double-back
		// exit.
		Intent service = new Intent(this, ConfigService.class);
		stopService(service);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back must be pressed twice within 2000 ms to exit. Since mExitTime starts at 0, the
			// first press always shows the toast and records the time. A second press 1500 ms
			// later finishes and stops FxService_, while one 2500 ms later only shows the toast
			// again. True is returned either way, consuming the key.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				Toast.makeText(this, R.string.click_to_exit, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}
			else
			{
				finish();
				stopService(new Intent(HomeActivity.this, FxService_.class));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onFinish() {
		finish();
	}
	public void setViewPageItem(int page) {
		mViewPager.setCurrentItem(page);
	}
}
