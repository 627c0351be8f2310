/*
 * A static user-agreement screen. It shows customer_protocol_activity, registers itself in
 * CloseActivityClass.activityList and closes when its back image is tapped. onResume and onPause
 * report the page as ProtocolPage to MobclickAgent and pass the lifecycle on to JPushInterface.
 */
package com.ixvovex.android.pcam;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.tool.CloseActivityClass;

/***
 * 用户协议页面
 */
public class CustomerProtecelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_protocol_activity);
        CloseActivityClass.activityList.add(this);

        ImageView back = (ImageView) findViewById(R.id.protocol_backImgBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // onPageStart and onPageEnd use the same page name so the two calls pair up.
        MobclickAgent.onPageStart("ProtocolPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("ProtocolPage");
        MobclickAgent.onPause(this);
    }
}
