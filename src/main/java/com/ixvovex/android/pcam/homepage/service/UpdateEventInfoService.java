/*
 * Started service that downloads event ad data and caches it in the event_info preferences.
 * onStart calls getEventInfo, which sends a tagged GET through VolleyRequest with this service as
 * listener. A non-empty reply wipes the preferences, then dataToObject stores the ad fields and
 * stops the service.
 */
package com.ixvovex.android.pcam.homepage.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.ixvovex.android.pcam.tool.WebAddress;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.json.JSONArray;
import org.json.JSONObject;

@EService
public class UpdateEventInfoService extends Service implements
		EventHttpResponseListener {
	
	private static String TAG_GET_EVENT = "tag_get_event";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Returning null means the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = getSharedPreferences("event_info",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		getEventInfo();
	}

	@Background
	public void getEventInfo() {
		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest
				.setHttpResponseListener(UpdateEventInfoService.this); 
		volleyRequest.requestGet(WebAddress.eventWebUri, TAG_GET_EVENT);
	}

	/**
	 * Each array element writes the same keys, so only the last ad's values remain; two ads leave
	 * the second one's imgUrl. An empty array sets nothing, so hasAdvInfo stays absent. stopSelf
	 * is reached only when the text parses as an array.
	 */
	public void dataToObject(String data) {
		JSONArray adArray;
		if(data != null){
		try {
			adArray = new JSONArray(data);
			for (int i = 0; i < adArray.length(); i++) {
				JSONObject ad = adArray.getJSONObject(i);
				editor.putString("linkUrl", ad.optString("adBrowserAction"));
				editor.putString("imgUrl",ad.optString("adImageUrl"));
				editor.putString("adName",ad.optString("adName"));
				editor.putInt("duration",ad.optInt("adDurationTime"));
				editor.putBoolean("hasAdvInfo",true);
				editor.commit();
			}
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}}

	}

	@Override
	public void httpResponse(String response) {
		if( response != null && ! "".equals(response)){
			// Clearing before parsing means old ad data is gone even when the new text fails to
			// parse.
			editor.clear();
			editor.commit();
			dataToObject(response);
		}
	}

	@Override
	public void httpREsponseError(VolleyError error) {
	}
}
