/*
 * Callback contract for HttpPostAndGet: one pair for general JSON posts, one pair for upload
 * status checks.
 */
package com.ixvovex.android.pcam.tool;

import java.util.Map;

import org.json.JSONObject;

public interface HttpResponseListener {
	public void httpResponse(JSONObject jsonobj, Map<Object, Object> params);
	public void httpREsponseError();
	public void checkStatusReponse(JSONObject jsonobj);
	public void checkStatusError();
}
