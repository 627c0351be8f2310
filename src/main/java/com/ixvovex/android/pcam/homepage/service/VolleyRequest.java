/*
 * Wraps one Volley GET string request and forwards its outcome to an EventHttpResponseListener.
 */
package com.ixvovex.android.pcam.homepage.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvovex.android.pcam.PcamApplication;

public class VolleyRequest {
	public StringRequest stringRequest;
	public EventHttpResponseListener httpResponseListener;

	/**
	 * Must be called before requestGet, since both callbacks call the listener without a null
	 * check.
	 */
	public void setHttpResponseListener(EventHttpResponseListener httpResponseListener){
		this.httpResponseListener = httpResponseListener;
	}
	//获取活动信息
	public void requestGet(String url, String tag) {
		// Cancelling same-tag requests first keeps only one in flight per tag.
		PcamApplication.getHttpQueues().cancelAll(tag);

		// This StringRequest constructor issues a GET.
		stringRequest = new StringRequest(
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						httpResponseListener.httpResponse(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				httpResponseListener.httpREsponseError(error);
			}
		});
		stringRequest.setTag(tag);
		PcamApplication.getHttpQueues().add(stringRequest);
	}

}
