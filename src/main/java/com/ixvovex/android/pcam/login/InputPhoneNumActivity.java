/*
 * Screen that collects an 11-character mobile number, prefixes +86 and posts it as JSON to
 * webAddress.getPinUrl, then opens InputVerification_ when the server answers. Views are looked up
 * in onCreate and listeners are attached in onStart. The ACTION_UP branch of the touch listener on
 * the send text view starts the request. The phoneNumber field is shared: the touch handler writes
 * it and the response listener reads it to pass on. Every request carries TAG_CODE, so a new tap
 * or onStop can cancel whatever is still pending on the shared queue.
 */
package com.ixvovex.android.pcam.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity
public class InputPhoneNumActivity extends BaseActivity implements
        View.OnClickListener {

    TextView input_phoneNun_layout_image;
    EditText phoneNum_edit;
    String phoneNumber;
    /**
     * The tag marks this screen's requests on the application-wide queue, so cancelAll(TAG_CODE)
     * removes only those requests.
     */
    private final String TAG_CODE = "tag_code";
    ImageView back_image;
    WebAddress webAddress;
    Context context;
    Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        resources = getResources();
        setContentView(R.layout.input_phone_number);
        // Opens the keyboard as soon as the screen appears, so the number can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        webAddress = new WebAddress(InputPhoneNumActivity.this);
        initLayout();
    }

    public void initLayout() {
        back_image = (ImageView) findViewById(R.id.back_image);
        input_phoneNun_layout_image = (TextView) findViewById(R.id.input_phoneNun_layout_image);
        phoneNum_edit = (EditText) findViewById(R.id.phoneNum_edit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. Setting the listeners again replaces the earlier ones rather than
        // adding more.
        initOnCicklistener();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A request that Volley cancels delivers no response, so leaving the screen stops a late
        // reply from opening the verification screen.
        PcamApplication.getHttpQueues().cancelAll(TAG_CODE);
    }

    public void initOnCicklistener() {
        back_image.setOnClickListener(this);
        ontouch_input_phoneNun_layout_image();
    }

    @Background
    public void postToClient(Map<Object, Object> params) {
        // Drops any earlier request still pending, so repeated taps leave at most one in flight.
        PcamApplication.getHttpQueues().cancelAll(TAG_CODE);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST,
                webAddress.getPinUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply body is never read: any successful JSON response moves on. The
                        // number is read from the field when the reply arrives, not from the value
                        // that was sent.
                        Intent showInputVerification = new Intent(
                                InputPhoneNumActivity.this,
                                InputVerification_.class);
                        showInputVerification.putExtra("phoneNumber",
                                phoneNumber);
                        startActivity(showInputVerification);
                        // Closes this screen, so going back from verification does not return
                        // here.
                        finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shown for both network errors and the 5-second timeout. The screen stays open so
                // the user can tap again.
                Toast.makeText(
                        context,
                        getString(R.string.send_fail_and_resend_code),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // A retry count of -1 means a failed request is never resent, so each tap sends at most
        // one request; an answer slower than 5 s counts as a failure.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(5000, -1, 1.0f));
        newMissRequest.setTag(TAG_CODE);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }

    /**
     * Handles press feedback and sending by hand through touch events. The deprecation warning
     * comes from Resources.getColor(int) without a theme.
     */
    @SuppressWarnings("deprecation")
    public void ontouch_input_phoneNun_layout_image() {
        input_phoneNun_layout_image.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN only switches to the pressed colours and background. A cancelled gesture
                // matches neither branch, so those pressed colours stay until the next UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    input_phoneNun_layout_image.setTextColor(resources.getColor(R.color.title_white_color));
                    input_phoneNun_layout_image.setBackgroundResource(R.drawable.login_btn_pre);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    phoneNumber = phoneNum_edit.getText().toString();
                    if (null != phoneNumber) {
                        // Only the length is checked, so any 11 characters pass. For example, 11
                        // typed characters become 14 once +86 is prefixed.
                        if (phoneNumber.length() == 11) {
                            // prefix the country code for mainland China
                            phoneNumber = "+86" + phoneNumber;
                            Map<Object, Object> map = new HashMap<Object, Object>();
                            map.put("phoneNumber", phoneNumber);
                            postToClient(map);
                        } else {
                            // Hides the keyboard first so the toast below is not covered.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            Toast.makeText(
                                    context,
                                    getString(R.string.number_length_not_enough),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Restores the normal look whether or not a request was sent.
                    input_phoneNun_layout_image.setTextColor(resources.getColor(R.color.string_effect_color));
                    input_phoneNun_layout_image.setBackgroundResource(R.drawable.login_btn);
                }
                // Returning false leaves each event unconsumed, so the view's own touch handling
                // still runs. Whether later events of the gesture reach this listener depends on
                // that handling accepting the DOWN.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These calls pair with the ones in onPause. The page name passed to onPageStart must
        // match the one passed to onPageEnd.
        JPushInterface.onResume(InputPhoneNumActivity.this);
        MobclickAgent.onPageStart("InputMobilePhone");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(InputPhoneNumActivity.this);
        MobclickAgent.onPageEnd("InputMobilePhone");
        MobclickAgent.onPause(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image is the only view given this click listener, so this is the only case
            // handled.
            case R.id.back_image: {
                InputPhoneNumActivity.this.finish();
            }
        }
    }

}
