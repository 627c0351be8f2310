/*
 * A tap on send checks that the trimmed text is not empty, then posts it as the JSON key content
 * through the shared Volley queue. The response decides the outcome. Success thanks the user and
 * closes the screen. Any other retCode shows a failure toast and keeps the text, so the user can
 * try again. Network errors go to HttpResultExceptionCatch. The request carries TAG_FEEDBACK, so
 * both a new send and onStop can cancel it.
 */
package com.ixvovex.android.pcam;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/***
 * 意见反馈页面: sends the typed text to user/sendfeedback.
 */
@EActivity(R.layout.customer_callback_activity)
public class CustomerCallBackActivity extends BaseActivity {
    @ViewById
    ImageView feedback_backImgBtn;

    @ViewById
    EditText feedback_edit;

    @ViewById
    TextView feedback_send;

    private final String TAG_FEEDBACK = "tag_feedback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the content view, which the annotated layout sets after onCreate
        // returns.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        CloseActivityClass.activityList.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("FeedbackPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("FeedbackPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling under TAG_FEEDBACK stops a pending send from calling finish or showing a
        // toast after the screen has stopped.
        PcamApplication.getHttpQueues().cancelAll(TAG_FEEDBACK);
    }

    @Click
    void feedback_backImgBtn() {
        finish();
    }

    @Click
    void feedback_send() {
        String content = feedback_edit.getText().toString().trim();
        if ("".equals(content)) {
            // Blank input is reported with a toast and never sent.
            Toast.makeText(this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        sendFeedback(content);
    }

    public void sendFeedback(String content) {
        // A WebAddress is created for each send only to read userSendFeedbackUrl.
        WebAddress webAddress = new WebAddress(this);
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("content", content);
        // Drops any earlier feedback still pending, so repeated taps leave a single request in
        // flight.
        PcamApplication.getHttpQueues().cancelAll(TAG_FEEDBACK);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.userSendFeedbackUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobj) {
                // A msg of "Hello World" goes to TokenTimeoutFix, and neither toast is shown.
                if (jsonobj.optString("msg").equals("Hello World")) {
                    TokenTimeoutFix.tokenTimeoutFix(CustomerCallBackActivity.this);
                } else if (jsonobj.optInt("retCode") == 1) {
                    Toast.makeText(CustomerCallBackActivity.this, getString(R.string.feedback_thanks), Toast.LENGTH_SHORT).show();
                    // Only a retCode of 1 closes the screen; other codes leave the text in the
                    // field for another try.
                    finish();
                } else {
                    Toast.makeText(CustomerCallBackActivity.this, getString(R.string.feedback_send_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show no toast here; HttpResultExceptionCatch gets the error
                // text, and the field keeps its content.
                HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(getApplicationContext());
                httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
            }
        });
        // No retry after a failure, and a timeout of 0 ms.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        newMissRequest.setTag(TAG_FEEDBACK);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }
}
