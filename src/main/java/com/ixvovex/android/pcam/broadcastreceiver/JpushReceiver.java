/*
 * Handles JPush broadcasts in two steps. First, whenever an intent carries a non-empty
 * registration id, the id is committed to the user_info preferences and to
 * PcamApplication.jpushId, and the SentJPushIdToClient service is started. Then the intent action
 * picks a branch. A received notification with extras raises the stored newMessage counter and
 * posts the new total on EventBus as a HomePageInfo. An opened notification brings HomeActivity_
 * forward. Custom messages are only logged.
 */
package com.ixvovex.android.pcam.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.homepage.service.SentJPushIdToClient;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.main.info.HomePageInfo;
import com.ixvovex.android.pcam.tool.LG;

/**
 * 极光推送广播
 */
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	SharedPreferences.Editor editor;
	SharedPreferences.Editor meditor;
	SharedPreferences msharedPreferences;
	SharedPreferences sharedPreferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The push id and the unread message count are both kept in user_info, where the
		// profile senders read the push id.
		sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		msharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		meditor = msharedPreferences.edit();
		// The bundle is read with no null check, so the intent is expected to carry extras.
		LG.e(JpushReceiver.class,"pushididid = "+bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		//保存推送id
		if(bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)!=null&&!bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID).equals("")){
			editor.putString("jpushId", bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			editor.commit();
			// Only this block sets PcamApplication.jpushId; the registration branch below writes
			// the preference alone.
			PcamApplication.jpushId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			startService(context);
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			//保存推送id
			if(!bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID).equals("")){
				editor.putString("jpushId", bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
				editor.commit();
				startService(context);
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			// Logs every extra; getString yields null for any value that is not a String.
			for (String key : bundle.keySet()) {
				 LG.e(JpushReceiver.class, "Key = " + key + "content = "
						 + bundle.getString(key));
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// 在这里可以做些统计，或者做些其他工作
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			if(bundle.getString(JPushInterface.EXTRA_EXTRA)!=null&&!"".equals(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
				// The counter persists between broadcasts. For example, a stored 2 becomes 3, and
				// 3 is read back and posted, so subscribers get the running unread total rather
				// than 1.
				int newMessageCount = msharedPreferences.getInt("newMessage",0);
				meditor.putInt("newMessage",newMessageCount+1);
				meditor.commit();

				HomePageInfo homePageInfo = new HomePageInfo();
				homePageInfo.jpushNew = msharedPreferences.getInt("newMessage",0);
				EventBus.getDefault().post(homePageInfo);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// 在这里可以自己写代码去定义用户点击后的行为
			Intent i = new Intent(context, HomeActivity_.class);
			// NEW_TASK is required when starting an activity from a receiver's non-activity
			// context. CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity_ and drops the
			// activities above it, instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			// 在这里根据 JPushInterface.EXTRA_EXTRA 的内容处理代码，比如打开新的Activity，
			// 打开一个网页等..

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}

	}

	/**
	 * Starts SentJPushIdToClient with an intent that has no extras; both callers run it only after
	 * the id has been committed to preferences.
	 */
	public void startService(Context context) {
		Intent intent = new Intent(context, SentJPushIdToClient.class);
		context.startService(intent);
	}

}
