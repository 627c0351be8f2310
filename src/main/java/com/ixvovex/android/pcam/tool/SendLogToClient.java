/*
 * Posts small JSON reports to PcamApplication.sendLogUri through the shared Volley queue. Each
 * body has three fields: the fixed app name, a log type and the user id. Replies and errors are
 * only logged, and the requests are untagged, so several reports can be pending at once and none
 * cancels another.
 */
package com.ixvovex.android.pcam.tool;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvovex.android.pcam.PcamApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendLogToClient {

	// appName 固定为 rollit；tag 为日志类型；userId 为用户id
	public static void sendLogToClient(int uerId){
		// Same as sendInfoToClient with the tag fixed to "login".
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("appName", "rollit");
		params.put("tag", "login");
		params.put("userId", uerId);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, PcamApplication.sendLogUri, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {
						LG.e(SendLogToClient.class, "jsonobj = " + jsonobj.toString());

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						LG.e(SendLogToClient.class, "error = " + error.toString());
					}
				});
		// A zero initial timeout with -1 retries means a failed report is logged once and never
		// resent.
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		PcamApplication.getHttpQueues().add(newMissRequest);
	}	
	
	/**
	 * The caller chooses the log type sent in the tag field.
	 */
	public static void sendInfoToClient(int uerId,String tag){
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("appName", "rollit");
		params.put("tag", tag);
		params.put("userId", uerId);
		JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, PcamApplication.sendLogUri, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobj) {
						LG.e(SendLogToClient.class, "jsonobj = " + jsonobj.toString());

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						LG.e(SendLogToClient.class, "error = " + error.toString());
					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
		PcamApplication.getHttpQueues().add(newMissRequest);
	}
}
