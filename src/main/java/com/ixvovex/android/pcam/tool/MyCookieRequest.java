/*
 * JSON request that, before the usual body parsing, stores the value of the first Set-Cookie
 * header in the static cookies field, which is shared by every request.
 */
package com.ixvovex.android.pcam.tool;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class MyCookieRequest extends JsonObjectRequest {

	public static String cookies;

	public MyCookieRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		if (response.allHeaders != null) {
			for (Header header : response.allHeaders) {
				if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
					// "parley_session_id=<id>; Path=/" -> "<id>"
					String pair = header.getValue().split(";")[0];
					// Keeps the text after the first '=' of the first pair: "a=b=c" gives "b=c". A
					// pair with no '=' is kept whole, since indexOf then gives −1.
					cookies = pair.substring(pair.indexOf('=') + 1).trim();
					break;
				}
			}
		}
		return super.parseNetworkResponse(response);
	}
}
