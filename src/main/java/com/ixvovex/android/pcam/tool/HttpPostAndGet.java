/*
 * Wraps Volley requests sent through the shared queue from PcamApplication.getHttpQueues() and
 * routes each reply to a listener set beforehand. Most methods first cancel every queued request
 * carrying the given tag, then build a request, turn off retries, tag it and queue it, so only the
 * newest request per tag reports back. JSON POST results go to the HttpResponseListener, the IP
 * check's text result goes to the CheckIpListener, and commonHttpResultNull reports nothing. The
 * matching setter must be called before a reply arrives, because the callbacks call the listener
 * fields directly.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.infomation.UploadVideoInfomation;
import com.ixvovex.android.pcam.services.CheckIpListener;

import java.util.Map;

import org.json.JSONObject;

public class HttpPostAndGet {

	/**
	 * Receives the JSON results of every method except checkIP and commonHttpResultNull.
	 */
	HttpResponseListener httpResponseListener;
	CheckIpListener checkIpListener;
	/**
	 * Holds the last request built by sendDataAndGetResult; the other methods keep their requests
	 * in locals.
	 */
	JsonObjectRequest mMissRequest;
	public JSONObject jsonobj;
	public Context context;
	private static final String TAG = "HttpPostAndGet";

	public HttpPostAndGet(Context context) {

		this.context = context;

	}

	public void setHttpResponseListener(HttpResponseListener httpResponseListener) {
		this.httpResponseListener = httpResponseListener;
	}
	public void setCheckIpListener(CheckIpListener checkIpListener) {
		this.checkIpListener = checkIpListener;
	}
	
	/**
	 * 
	 * @param params
	 *            需要传送的Map集合
	 * @param webAddress
	 *            相应的接口地址
	 * @param tag
	 *            标识
	 */
	public void checkUploadStatus(final Map<Object, Object> params, String webAddress, String tag) {
		// 检测请求是否存在request，存在则取消掉
		PcamApplication.getHttpQueues().cancelAll(tag);
		// The reply goes to checkStatusReponse or checkStatusError rather than httpResponse, so a
		// caller can tell status checks apart from other posts. Each map entry becomes a field of
		// the JSON body.
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress, new JSONObject(params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobj) {
				httpResponseListener.checkStatusReponse(jsonobj);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				httpResponseListener.checkStatusError();

			}
		});
		// A zero initial timeout with a maximum of -1 retries: Volley's retry check (attempts so
		// far <= maximum) fails on the first retry, so a failed request goes straight to the error
		// listener.
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		newMissRequest.setTag(tag);
		PcamApplication.getHttpQueues().add(newMissRequest);
		
	}
	/**
	 * 
	 * @param params
	 *            需要传送的Map集合
	 * @param webAddress
	 *            相应的接口地址
	 * @param tag
	 *            标识
	 */
	public void sendDataAndGetResult(final Map<Object, Object> params, String webAddress, String tag) {
		// 检测请求是否存在request，存在则取消掉
		PcamApplication.getHttpQueues().cancelAll(tag);
		// The original params map is handed back with the reply, so one listener serving several
		// posts can tell which one answered.
		mMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress, new JSONObject(params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobj) {
				httpResponseListener.httpResponse(jsonobj, params);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				httpResponseListener.httpREsponseError();

			}
		});
		mMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		mMissRequest.setTag(tag);
		PcamApplication.getHttpQueues().add(mMissRequest);
	}

	/**
	 * 
	 * @param webAddress
	 *            相应的接口地址
	 * @param tag
	 *            标识
	 */
	public void checkIP(String webAddress, String tag,final UploadVideoInfomation uploadVideoInfomation) {
		// 检测请求是否存在request，存在则取消掉
		PcamApplication.getHttpQueues().cancelAll(tag);

		// A plain GET whose body text, not JSON, goes to checkIpListener together with the
		// uploadVideoInfomation given by the caller, so the listener knows which upload the check
		// belongs to.
		StringRequest newMissRequest = new StringRequest(Request.Method.GET, webAddress, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						checkIpListener.httpCheckIPResponse(response,uploadVideoInfomation);
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						checkIpListener.httpCheckIPResponseError(error,uploadVideoInfomation);
					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		newMissRequest.setTag(tag);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
	
	/**
	 * 
	 * @param params
	 *            需要传送的Map集合
	 * @param webAddress
	 *            相应的接口地址
	 * @param tag
	 *            标识
	 */
	public void commonHttpResult(final Map<Object, Object> params, String webAddress, String tag) {
		// 检测请求是否存在request，存在则取消掉
		PcamApplication.getHttpQueues().cancelAll(tag);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress, new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonobj) {
						// Unlike sendDataAndGetResult, params is not passed back; the listener
						// gets null.
						httpResponseListener.httpResponse(jsonobj, null);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						httpResponseListener.httpREsponseError();

					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		newMissRequest.setTag(tag);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
	
	public void getJSONByVolley(String uri) {
		// No tag and no retry policy are set here, so earlier requests are not cancelled, this one
		// cannot be cancelled by tag, and Volley's default retry policy applies.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,uri, null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						httpResponseListener.httpResponse(response, null);
					}
				}, 
				new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							httpResponseListener.httpREsponseError();
						}
				}
		);
		PcamApplication.getHttpQueues().add(jsonObjectRequest);
	}
	/**
	 * 
	 * @param params
	 *            需要传送的Map集合
	 * @param webAddress
	 *            相应的接口地址
	 * @param tag
	 *            标识
	 */
	public void commonHttpResultNull(final Map<Object, Object> params, String webAddress, String tag) {
		// 检测请求是否存在request，存在则取消掉
		PcamApplication.getHttpQueues().cancelAll(tag);
		// Both callbacks are empty: the post is sent for its side effect only, and the caller
		// learns nothing about success or failure.
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress, new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonobj) {
						

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						

					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		newMissRequest.setTag(tag);
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
}
