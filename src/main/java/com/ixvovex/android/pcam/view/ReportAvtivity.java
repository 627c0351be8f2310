/*
 * Lets the user report a video by picking one of three reasons and then tapping the report button.
 * The video id, MV id and isMv flag come from the launching intent. They are posted with the
 * chosen reason text to the report URL. The reply decides what happens next: the TokenTimeoutFix
 * path, a success toast and close, or a failure toast. Picking a reason does two things: it stores
 * the reason text in tipType and shows only that row's check icon.
 */
package com.ixvovex.android.pcam.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 举报页面
 *
 */
public class ReportAvtivity extends BaseActivity {

    /**
     * Tag shared by tipOffMethod and onStop, so a pending report can be cancelled as a group.
     */
    private final String TAG_REPORT = "tag_report";

    /**
     * Stays null until a reason row is tapped, and the report button refuses to send while it is
     * null.
     */
    private String tipType = null;
    private int tipMvid = 0;
    private int tipVideoid = 0;
    private boolean isMv = false;

    private ImageView tipIcon1;
    private ImageView tipIcon2;
    private ImageView tipIcon3;

    //举报请求合并参数
    public static final String REQUEST_ISMV = "isMv";
    /**
     * These keys name both the intent extras that initIntent reads and the JSON fields that are
     * posted, so callers must launch this screen with the same keys.
     */
    public static final String REQUEST_VIDEO_ID = "videoId";
    public static final String REQUEST_MV_ID = "mvId";
    public static final String REQUEST_PROSECUTE_TYPE = "prosecuteType";
    public static final String REQUEST_REASON = "reason";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout looks up its views.
        setContentView(R.layout.tipoff_layout);
        initIntent();
        initLayout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("ReportPage");
        MobclickAgent.onResume(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("ReportPage");
        MobclickAgent.onPause(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        // A report still pending when the screen stops is dropped and gets no reply or toast.
        PcamApplication.getHttpQueues().cancelAll(TAG_REPORT);
    }

    private void initIntent() {
        Intent intent = this.getIntent();

        // Missing extras fall back to 0 for both ids and false for isMv.
        tipMvid = intent.getIntExtra(REQUEST_MV_ID, 0);
        tipVideoid = intent.getIntExtra(REQUEST_VIDEO_ID, 0);
        isMv = intent.getBooleanExtra(REQUEST_ISMV, false);
    }

    /**
     * 初始化界面的layout
     */
    private void initLayout() {
        initTitleLayout();

        initItemLayout();
    }

    /***
     * 初始化title
     */
    private void initTitleLayout() {
        ImageView back = (ImageView) findViewById(R.id.tip_off_backImgBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tipOff = (TextView) findViewById(R.id.tv_tip_off);
        tipOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen reason nothing is sent, and the user is asked to pick one.
                if(tipType != null) {
                    tipOffMethod();
                }else {
                    Toast.makeText(ReportAvtivity.this, getString(R.string.please_choose_type), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 举报视频
     */
    private void tipOffMethod() {
        WebAddress webAddress = new WebAddress(this);
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put(REQUEST_ISMV, isMv);
        params.put(REQUEST_VIDEO_ID, tipVideoid);
        params.put(REQUEST_MV_ID, tipMvid);
        params.put(REQUEST_PROSECUTE_TYPE, tipType);
        // The free-text reason is always sent empty; only the chosen type carries meaning.
        params.put(REQUEST_REASON, "");
        // Tapping report again cancels the earlier pending report, so at most one is in flight.
        PcamApplication.getHttpQueues().cancelAll(TAG_REPORT);
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webAddress.reportMv,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobj) {
                // A reply whose msg is exactly this string goes to TokenTimeoutFix before retCode
                // is checked.
                if (jsonobj.optString("msg").equals("Hello World")) {
                    TokenTimeoutFix.tokenTimeoutFix(ReportAvtivity.this);
                } else {
                    // Only retCode 1 counts as success; any other value, or a missing one, shows
                    // the failure toast.
                    if(jsonobj.optInt("retCode") == 1) {
                        toastShow(R.string.report_success);
                        ReportAvtivity.this.finish();
                    }else {
                        Toast.makeText(ReportAvtivity.this, getString(R.string.report_mv_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including timeouts and server errors, shows the same network
                // hint.
                Toast.makeText(ReportAvtivity.this, getString(R.string.please_check_net), Toast.LENGTH_SHORT).show();
            }

        });

        // No retries: with a retry limit of -1, Volley gives up after the first failure.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        newMissRequest.setTag(TAG_REPORT);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }

    /**
     * 初始化举报原因
     */
    private void initItemLayout() {
        RelativeLayout tipSex = (RelativeLayout) findViewById(R.id.report_reason_sex_layout);
        tipSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getString returns the reason text in the device's language, and that text is
                // what gets posted as prosecuteType.
                tipType = getString(R.string.report_reason_sex);
                itemClickMethod(1);
            }
        });
        tipIcon1 = (ImageView) findViewById(R.id.report_reason_sex_img);

        RelativeLayout tipPol = (RelativeLayout) findViewById(R.id.report_reason_pol_layout);
        tipPol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipType = getString(R.string.report_reason_pol);
                itemClickMethod(2);
            }
        });
        tipIcon2 = (ImageView) findViewById(R.id.report_reason_pol_img);

        RelativeLayout tipOther = (RelativeLayout) findViewById(R.id.report_reason_other_layout);
        tipOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipType = getString(R.string.report_reason_other);
                itemClickMethod(3);
            }
        });
        tipIcon3 = (ImageView) findViewById(R.id.report_reason_other_img);
    }

    private void itemClickMethod(int position) {
        // Only the chosen row's icon shows: picking row 2 shows tipIcon2 and hides the other two.
        tipIcon1.setVisibility((position == 1) ? View.VISIBLE : View.GONE);
        tipIcon2.setVisibility((position == 2) ? View.VISIBLE : View.GONE);
        tipIcon3.setVisibility((position == 3) ? View.VISIBLE : View.GONE);
    }

    private void toastShow(int txt) {
        // Unlike the plain toasts used elsewhere in this screen, this one is centred on screen.
        Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
