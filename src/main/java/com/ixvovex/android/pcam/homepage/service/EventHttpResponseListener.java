/*
 * Receives a request's text response, or its VolleyError on failure.
 */
package com.ixvovex.android.pcam.homepage.service;

import com.android.volley.VolleyError;

/**
 * 网络请求的监听接口
 */
public interface EventHttpResponseListener {
    public void httpResponse(final String resposeStr);
    public void httpREsponseError(VolleyError error);
}
