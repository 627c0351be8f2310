// Stand-in for the old Umeng social SDK (WeChat sign-in and share, Sina SSO): contacts nothing; tests preset its answers on UMServiceFactory.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final List<SocializeListeners.SnsPostListener> postListeners = new ArrayList<SocializeListeners.SnsPostListener>();
	private BaseShareContent shareContent;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * This stub never calls onError, which the SDK uses for failed sign-ins: with no preset
	 * profile it calls onCancel, otherwise onComplete with a Bundle holding only "uid", taken from
	 * the profile's "unionid".
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		final Map<String, Object> profile = UMServiceFactory.profile;
		listener.onStart(platform);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (profile == null) {
					listener.onCancel(platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", String.valueOf(profile.get("unionid")));
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		final Map<String, Object> profile = UMServiceFactory.profile;
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (profile == null) {
					listener.onComplete(UMServiceFactory.ST_CODE_ERROR_CANCEL, null);
				} else {
					listener.onComplete(UMServiceFactory.ST_CODE_SUCCESSED, new HashMap<String, Object>(profile));
				}
			}
		});
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		postListeners.add(listener);
	}

	public void setShareMedia(BaseShareContent content) {
		shareContent = content;
	}

	/**
	 * Nothing is sent to the platform here: the content is kept in UMServiceFactory.lastShared and
	 * every listener gets the preset shareResult.
	 */
	public void directShare(Activity activity, final SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		UMServiceFactory.Shared shared = new UMServiceFactory.Shared();
		shared.platform = platform;
		if (shareContent != null) {
			shared.title = shareContent.getTitle();
			shared.text = shareContent.getShareContent();
			shared.targetUrl = shareContent.getTargetUrl();
			shared.imageUrl = shareContent.getShareMedia() == null ? null : shareContent.getShareMedia().toUrl();
		}
		UMServiceFactory.lastShared = shared;
		final int status = UMServiceFactory.shareResult;
		final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>(postListeners);
		if (listener != null) {
			listeners.add(listener);
		}
		for (SocializeListeners.SnsPostListener l : listeners) {
			l.onStart();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (SocializeListeners.SnsPostListener l : listeners) {
					l.onComplete(platform, status, entity);
				}
			}
		});
	}
}
