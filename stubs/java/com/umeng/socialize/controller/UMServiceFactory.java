// Stand-in for the old Umeng social SDK (WeChat sign-in and share, Sina SSO): contacts nothing; tests preset its answers on UMServiceFactory.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMServiceFactory {
	public static final int ST_CODE_SUCCESSED = 200;
	public static final int ST_CODE_ERROR_CANCEL = 40000;

	public static class Shared {
		public SHARE_MEDIA platform;
		public String title;
		public String text;
		public String targetUrl;
		public String imageUrl;
	}

	public static Shared lastShared;

	static Map<String, Object> profile;
	static int shareResult = ST_CODE_ERROR_CANCEL;
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}

	public static void presetProfile(Map<String, Object> signedIn) {
		profile = signedIn == null ? null : new HashMap<String, Object>(signedIn);
	}

	public static void presetShareResult(int status) {
		shareResult = status;
	}

	public static synchronized void reset() {
		profile = null;
		shareResult = ST_CODE_ERROR_CANCEL;
		lastShared = null;
		services.clear();
	}
}
