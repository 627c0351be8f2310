/*
 * Drives the SMS login screen: it collects a four-digit code, either typed into a hidden edit box
 * or pulled from an incoming SMS, and shows it digit by digit in four boxes. Releasing the submit
 * view posts the phone number and code to the login URL. On success it saves the user's profile,
 * token and cookies and moves to a profile-setup, event or home screen. A Handler-driven countdown
 * hides the resend control until it runs out. The SMS receiver and listeners are attached in
 * onStart and the receiver is removed again in onStop, with both pending request tags cancelled
 * there.
 */
package com.ixvovex.android.pcam.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixvovex.android.pcam.homepage.service.EventRecommendActivity_;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.MyCookieRequest;
import com.ixvovex.android.pcam.tool.SendLogToClient;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The typed path and the SMS path both end in display(String) and both write identifyingCode,
 * which is the only value the submit handler reads.
 */
@EActivity
public class InputVerification extends BaseActivity implements  View.OnClickListener{
    /**输入验证码的页面**/
    TextView get_phoneNun_layout_image; //提交验证码登录按钮
    Context  context;
    TextView repost_phoneNum_text;	    //重新发送验证码按钮
    ImageView back_image;               //返回按钮
    /**
     * Seconds left before resend is offered; the handler decrements it once per message and sets
     * it back to 60 when it reaches zero.
     */
    int countDownNum = 60;
    TextView display_phone_number;
    /**
     * Taken from the "phoneNumber" intent extra; it is both shown on screen and sent as the
     * account in the login and resend requests.
     */
    String   phoneNumer;
    Resources resources;
    TextView security_code_one;         //将验证码显示到对应的文本框中
    TextView security_code_two ;        //将验证码显示到对应的文本框中
    TextView security_code_three ;      //将验证码显示到对应的文本框中
    TextView security_code_four ;       //将验证码显示到对应的文本框中
    SMS_Receiver smsReceiver;
    IntentFilter filter;
    EditText       verify_number_edit;  //短信验证码
    Message         message;
    TextView        count_down_text;     //重新发送验证码的倒计时
    String countDownString;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
	WebAddress webAddress;
    String identifyingCode;               //用户输入的验证码
    /**
     * Every login request carries this tag, so cancelAll with it drops a pending login before a
     * new one is queued and again in onStop.
     */
    final private String TAG_CLIENT = "tag_client";  //  post 请求标签
    final private String TAG_RESEND = "tag_resend";  // 重新发送短信验证码请求标签
    /***重新发送验证码的倒计时  倒计时结束后才显示重新发送按钮**/
    Handler mHandler = new Handler(){
        // Each message advances the countdown by one step. For example, starting at 60, the first
        // message shows 60 and schedules the next one, and messages showing 59 down to 1 follow at
        // one-second intervals. The 61st message finds 0 and switches back to the resend control.
        public void handleMessage(android.os.Message msg) {
            if (countDownNum > 0){
                count_down_text.setVisibility(View.VISIBLE);
                countDownString = String.format(getResources().getString(R.string.count_down_number_string), countDownNum);
                count_down_text.setText(countDownString);
                repost_phoneNum_text.setVisibility(View.GONE);  //重新发送验证码不显示
                countDownNum--;
                // A fresh Message is needed because a Message object cannot be queued again while
                // the system still holds it; the one-second delay sets the tick rate.
                Message remessage = new Message();
                mHandler.sendMessageDelayed(remessage, 1000);
            }else {
                //重新发送验证码显示
                repost_phoneNum_text.setVisibility(View.VISIBLE);
                count_down_text.setVisibility(View.GONE);
                // Resetting here lets a later resend call run a full 60-second countdown again.
                countDownNum =60;

            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for toasts fired from network callbacks, so they do not
        // depend on this activity still being shown.
        context = getApplicationContext();
        resources = getResources();
        setContentView(R.layout.input_verification_number);
        phoneNumer = getIntent().getStringExtra("phoneNumber");
        // The "user_info" preferences are where a successful login stores the id, nickname, icon,
        // login type, account, token and cookies.
        sharedPreferences = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Keeps the soft keyboard open so the user can type into the code field right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		webAddress = new WebAddress(this);
        initLayout();
    }
    public void initLayout(){
        security_code_one = (TextView) findViewById(R.id.security_code_one);
        security_code_two = (TextView) findViewById(R.id.security_code_two);
        security_code_three = (TextView) findViewById(R.id.security_code_three);
        security_code_four = (TextView) findViewById(R.id.security_code_four);
        repost_phoneNum_text = (TextView) findViewById(R.id.repost_phoneNum_text);
        count_down_text = (TextView) findViewById(R.id.count_down_text);
        get_phoneNun_layout_image = (TextView) findViewById(R.id.get_phoneNun_layout_image);
        display_phone_number = (TextView) findViewById(R.id.display_phone_number);
        verify_number_edit = (EditText) findViewById(R.id.verify_number_edit);
        back_image = (ImageView) findViewById(R.id.back_image);
        // Sending one message right after the views are bound starts the first countdown as soon
        // as the screen is created.
        message = new Message();
        mHandler.sendMessage(message);  //开始倒计时
    }
    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is registered in each onStart and unregistered in onStop, so the
        // registrations stay paired across stop and start cycles.
        smsReceiver = new SMS_Receiver();
        filter= new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
        initOnCicklistener();
    }
    public void initOnCicklistener(){
        ontouch_get_phoneNun_layout_image();
        repost_phoneNum_text.setOnClickListener(this);

        back_image.setOnClickListener(this);
    }

    @Background
    public void postToClient( Map<Object,Object> params){
        PcamApplication.getHttpQueues().cancelAll(TAG_CLIENT);

        MyCookieRequest newMissRequest = new MyCookieRequest(Request.Method.POST,
                webAddress.loginUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobj) {
                // The retCode values 1001 and 0 show a failure toast, 1 means logged in, and any
                // other value is ignored without feedback.
                if (jsonobj.optInt("retCode") == 1001 || jsonobj.optInt("retCode") == 0){
                    Toast.makeText(context,
                            getResources().getString(R.string.fail_to_verfiy), Toast.LENGTH_SHORT).show();
                }else if (jsonobj.optInt("retCode") == 1) { //retCode 1是登陆成功
                    try {
                        // The userInfo value is read as a string and parsed again into a
                        // JSONObject; a parse failure drops into the catch block, so nothing after
                        // it runs.
                        JSONObject userInof = new JSONObject(jsonobj.optString("userInfo"));
                        // The videoLength value from the response becomes the application-wide
                        // default, and it is set before anything else on this path.
                        PcamApplication.defaultVideoLenght = jsonobj.optInt("videoLength");

                        editor.putInt("id",userInof.optInt("id"));
                        PcamApplication.userId = userInof.optInt("id");
                        editor.putString("nickname",userInof.optString("nickname"));
                        editor.putString("icon",userInof.optString("icon"));	//用户头像
                        editor.putString("loginType","phone");		//登录类型是 手机登录
                        editor.putString("account",userInof.optString("phone")); //手机登录则保存手机号
                        editor.putString("token",jsonobj.optString("token"));		 //后台返回token
                        // The cookies come from the static field on MyCookieRequest that the
                        // request fills in, so they must be read inside this callback after the
                        // response arrives.
                        editor.putString("cookies", MyCookieRequest.cookies); 	//将获取到的cookie保存
                        // commit writes synchronously, so the stored values exist before the next
                        // screen starts and reads them.
                        editor.commit();

                        // An empty nickname, or the literal string "null", sends the user to set a
                        // head image and name first, and isPhoneLogin tells that screen how the
                        // user signed in.
                        if (userInof.optString("nickname") == null || "".equals(userInof.optString("nickname")) ||
                                "null".equals(userInof.optString("nickname"))){
                            Intent modifyUserInfoIntent = new Intent(InputVerification.this
                                    ,UserHeadAndNameActivity.class);
                            modifyUserInfoIntent.putExtra("isPhoneLogin",true);
                            startActivity(modifyUserInfoIntent);
                            finish();
                        }else {
                            // Finishing this screen and calling the static close method on
                            // LoginAndRegisterActivity removes both login screens from the back
                            // stack.
                            finish();
                            /**关闭LoginAndRegisterActivity**/
                            LoginAndRegisterActivity.onFinish();
                            Intent intent;
                            // When the application flag hasAdv is set, the event recommendation
                            // screen opens instead of the home screen.
                            if (PcamApplication.hasAdv){
                                intent = new Intent(InputVerification.this ,EventRecommendActivity_.class);
                            } else {
                                intent = new Intent(InputVerification.this ,HomeActivity_.class);
                            }
                            startActivity(intent);
                        }
                        // This runs on both the new-user branch and the existing-user branch,
                        // after the navigation has started.
                        SendLogToClient.sendLogToClient(userInof.optInt("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure is passed as its toString text to HttpResultExceptionCatch,
                // which decides what to show.
                HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(context);
                httpResultExceptionCatch.catchExceptionFromHttpResult(error.toString());
            }
        });

        // The values passed to Volley's DefaultRetryPolicy are an initial timeout of 0, a retry
        // count of -1 and a backoff multiplier of 1.0.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1,1.0f));
        newMissRequest.setTag(TAG_CLIENT);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }
    public void ontouch_get_phoneNun_layout_image(){
        get_phoneNun_layout_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing swaps in the pressed colours. Login runs only on ACTION_UP, so a press
                // that is cancelled or moves away never submits.
                if (event.getAction()== event.ACTION_DOWN){
                    get_phoneNun_layout_image.setTextColor(resources.getColor(R.color.title_white_color));
                    get_phoneNun_layout_image.setBackgroundResource(R.drawable.login_btn_pre);
                }else if(event.getAction() == event.ACTION_UP){
                    /**执行登录操作**/
                    InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the window token of whichever view has focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    get_phoneNun_layout_image.setTextColor(resources.getColor(R.color.string_effect_color));
                    get_phoneNun_layout_image.setBackgroundResource(R.drawable.login_btn);
                    // A null value means the field is empty and no SMS code has been read; it gets
                    // the same "not enough digits" toast as a code shorter than four.
                    if (identifyingCode != null){
                        // A code of four or more characters is sent. For example, "123" gets the
                        // toast and "1234" is posted.
                        if (identifyingCode.length() < 4){
                            Toast.makeText(context,
                                    getResources().getString(R.string.verifyNum_not_enough), Toast.LENGTH_SHORT).show();
                        }else {
                            // The empty token, the account type "phone" and the client type 2 are
                            // sent as they are, together with the push registration id from the
                            // application.
                            Map<Object,Object> params = new HashMap<Object,Object>();
                            params.put("token", "");
                            params.put("accountType", "phone");
                            params.put("account", phoneNumer);
                            params.put("pin",  identifyingCode);
                            params.put("jpushId", PcamApplication.jpushId);
                            params.put("cilentType",2);

                            postToClient(params);
                        }
                    }else {
                        Toast.makeText(context,
                                getResources().getString(R.string.verifyNum_not_enough), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the event unconsumed, so other handling of the touch
                // still runs.
                return false;
            }
        });
    }

    /**设置验证码显示**/
    public void display(){

        // When the box is emptied the four boxes and identifyingCode are cleared.
        if (verify_number_edit.getText().toString()!= null&& !"".equals(verify_number_edit.getText().toString())){
            // The typed text becomes identifyingCode, replacing any code read earlier from an SMS.
            display(verify_number_edit.getText().toString());
            identifyingCode = verify_number_edit.getText().toString();
        }else {
            identifyingCode = null;
            security_code_one.setText("");
            security_code_two.setText("");
            security_code_three.setText("");
            security_code_four.setText("");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("InputPINCode");
        MobclickAgent.onResume(this);
        display_phone_number.setText(phoneNumer);
        // Attaching the watcher here means every edit calls display(), which keeps the boxes and
        // identifyingCode in step with the field.
        verify_number_edit.addTextChangedListener(new EditChangeListener());
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("InputPINCode");
        MobclickAgent.onPause(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image:
                finish();
                break;
            case R.id.repost_phoneNum_text:
             getVerifyNumberAgaing();
                break;
        }
    }
    /***重新获取短信验证码  post发送**/
    public void  getVerifyNumberAgaing() {
        // Cancelling the resend tag first means only the latest resend request is left in the
        // queue.
        PcamApplication.getHttpQueues().cancelAll(TAG_RESEND);
        // Restarting the countdown straight away hides the resend control while the request is in
        // flight.
        Message msg = new Message();
        mHandler.sendMessage(msg);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phoneNumer);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(
                Request.Method.POST, webAddress.getPinUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobj) {
                try {
                    // The parsed copy of the success response is thrown away, so success has no
                    // visible effect; only failures are reported, through the toast in
                    // onErrorResponse.
                    new JSONObject(jsonobj.toString());  //将数据转换成Json

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,getResources().getString(R.string.fail_to_verfiy),Toast.LENGTH_SHORT).show();
            }
        });
        newMissRequest.setTag(TAG_RESEND);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // This matches the registration in onStart; cancelling both tags stops either response
        // from arriving after the screen has stopped.
        unregisterReceiver(smsReceiver);
        PcamApplication.getHttpQueues().cancelAll(TAG_CLIENT);
        PcamApplication.getHttpQueues().cancelAll(TAG_RESEND);
    }
    /**编辑框内容变化监听  即输入框内容变化监听**/
    class EditChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does any work, so the boxes are refreshed once per edit with
            // the final text.
            display();  //设置验证码的显示
        }
    }
    public class SMS_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Every exception inside onReceive, including a missing extras bundle or pdus
                // entry, is caught and ignored, so a bad broadcast changes nothing.
                if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
                    // The "pdus" extra holds one byte array per part of the message, and each part
                    // is decoded on its own.
                    Object [] pdus = (Object []) intent.getExtras().get("pdus");
                    SmsMessage[] message =new SmsMessage[pdus.length];
                    for(int i=0;i<pdus.length;i++){
                        message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String telNumber = message[i].getDisplayOriginatingAddress();
                        // Only parts whose displayed sender equals this fixed number are read.
                        // Parts from any other sender leave the code unchanged.
                        if ("106905705810373".equals(telNumber)){  //验证码短信的发送号码
                            String smsContent = message[i].getDisplayMessageBody();
                            if (smsContent!=null){
                                // The pattern matches every non-digit, so replaceAll keeps only
                                // the digits. For example, "code 1234." becomes "1234", and any
                                // other digits in the body are joined on as well.
                                String regEx = "[^0-9]";

                                Pattern p = Pattern.compile(regEx);

                                Matcher m = p.matcher(smsContent);
                                // The code from the SMS is written only to identifyingCode and the
                                // boxes, not into the edit field, and submitting reads this value.
                                identifyingCode = m.replaceAll("").trim();
                                display(identifyingCode);
                            }
                        }
                    }
                }
            }catch (Exception e){
            }
        }
    }

    //将验证码显示到对应的文本框中
    public void display(String identifyingCode){
        // Each character goes into its own box in order. For example, "123" fills the first three
        // boxes and blanks the fourth.
        if (identifyingCode.length() == 4){
            security_code_one.setText(identifyingCode.substring(0,1));
            security_code_two.setText(identifyingCode.substring(1,2));
            security_code_three.setText(identifyingCode.substring(2, 3));
            security_code_four.setText(identifyingCode.substring(3));
        }else if (identifyingCode.length() ==3){
            security_code_one.setText(identifyingCode.substring(0,1));
            security_code_two.setText(identifyingCode.substring(1,2));
            security_code_three.setText(identifyingCode.substring(2, 3));
            security_code_four.setText("");
        }else if (identifyingCode.length() == 2){
            security_code_one.setText(identifyingCode.substring(0,1));
            security_code_two.setText(identifyingCode.substring(1,2));
            security_code_three.setText("");
            security_code_four.setText("");
        }else if (identifyingCode.length() == 1){
            security_code_one.setText(identifyingCode.substring(0,1));
            security_code_two.setText("");
            security_code_three.setText("");
            security_code_four.setText("");
        }else{
            // Any length other than 1 to 4 clears all four boxes. For example, "" or "12345" both
            // leave them empty.
            security_code_one.setText("");
            security_code_two.setText("");
            security_code_three.setText("");
            security_code_four.setText("");
        }
    }
}
