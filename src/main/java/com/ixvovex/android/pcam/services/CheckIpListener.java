/*
 * Callback pair for the IP check request; both methods get back the queue entry passed in, so the
 * caller can go on with that upload.
 */
package com.ixvovex.android.pcam.services;

import com.android.volley.VolleyError;
import com.ixvovex.android.pcam.infomation.UploadVideoInfomation;

public interface CheckIpListener {

    public void httpCheckIPResponse(String response, UploadVideoInfomation uploadVideoInfomation);

    public void httpCheckIPResponseError(VolleyError error, UploadVideoInfomation uploadVideoInfomation);

}
