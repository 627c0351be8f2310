/*
 * Uploads the user profile stored in the "user_info" preferences each time the service is started,
 * then stops itself. onCreate opens the preferences. Each onStart reads nickname, gender, city,
 * birthday and jpushId afresh and calls uploadUserName, which posts them as one JSON object
 * through the app's shared Volley queue. The service ends with stopSelf on success and on failure
 * alike.
 */
package com.ixvovex.android.pcam.homepage.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传用户资料的Service
 */

public class SentJPushIdToClient extends Service {
    private final String TAG_USER_NAME = "tag_user_name";
    private static final String TAG = "SentJPushIdToClient";

    SharedPreferences sharedPreferences;
    WebAddress webAddress;
    String nickname,gender,birthday,jpushId,city;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        webAddress = new WebAddress(this);

        nickname = sharedPreferences.getString("nickname", "");
        gender = sharedPreferences.getString("gender", "");
        city = sharedPreferences.getString("city", "");
        birthday = sharedPreferences.getString("birthday", "");
        // A missing key gives an empty string, so all five fields are always sent rather than left
        // out.
        jpushId = sharedPreferences.getString("jpushId", "");

        uploadUserName();

    }


    public void uploadUserName(){
        // Cancels an earlier upload still queued under the same tag, so when the service is
        // started twice in quick succession only the latest request's callbacks run and call
        // stopSelf.
        PcamApplication.getHttpQueues().cancelAll(TAG_USER_NAME);
        Map<String, String> userInfoMap = new HashMap<String, String>();
        userInfoMap.put("nickname", nickname);
        userInfoMap.put("gender", gender);
        userInfoMap.put("city", city);
        userInfoMap.put("birthday", birthday);
        userInfoMap.put("jpushId", jpushId);

        JSONObject jsonobj = new JSONObject(userInfoMap);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
                webAddress.editprofile, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonobj) {
                        // The response is only logged; the service stops however the request ends.
                        Log.d(TAG,"jsonobj = "+jsonobj.toString());
                        stopSelf();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	stopSelf();
            }
        });
        // With -1 as the maximum retry count, Volley's DefaultRetryPolicy allows no second
        // attempt, so the first failure goes straight to the error listener.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1,
                1.0f));
        newMissRequest.setTag(TAG_USER_NAME);
        PcamApplication.getHttpQueues().add(newMissRequest);

    }
}
