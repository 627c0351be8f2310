/*
 * Shows, in a grid, the users who have "拼过" a tag; the tag name and the list of user ids and head
 * URLs come from the launching intent. onCreate reads the intent, builds the views and fills the
 * grid through UserHeadIconAdapter; the title shows the tag name between highlighted '#' marks.
 * The only interaction is the back button, which closes the screen.
 */
package com.ixvovex.android.pcam.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixvovex.android.pcam.BaseActivity;
import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.adapter.UserHeadIconAdapter;
import com.ixvovex.android.pcam.infomation.UserHeadAndId;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

/**
 * 展示拼过某个tag的人
 */
@EActivity
public class UserOfCombineHeadActivity extends BaseActivity implements View.OnClickListener{

    Context context;
    TextView title_select;

    int tagId;
    String tagName;
    GridView gridView;
    ImageView backImgBtn;
    UserHeadIconAdapter userHeadIconAdapter;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    List<UserHeadAndId> userHeadAndIdList = new ArrayList<>();
    WebAddress webAddress;
    String text_f = "#";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView below; otherwise Android throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The adapter gets the application context, not the activity.
        context = UserOfCombineHeadActivity.this.getApplicationContext();
        setContentView(R.layout.user_head_icon_layout);
        //取出intent参数
        if (getIntent() != null) {
            initIntent(getIntent());
        }
        sharedPreferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        webAddress = new WebAddress(this);
        initLayout();
        CloseActivityClass.activityList.add(this);
    }

    /**
     * 获取请求参数
     *
     * @param intent
     */
    public void initIntent(Intent intent) {
        tagId = intent.getIntExtra("tagId", 0);
        tagName = intent.getStringExtra("tagName");
        // This replaces the empty default list; with no "userInfo" extra the list becomes null.
        userHeadAndIdList = (List<UserHeadAndId>) intent.getSerializableExtra("userInfo");
    }

    /**
     * 初始化 layout
     */
    public void initLayout() {
       backImgBtn = (ImageView)findViewById(R.id.backImgBtn);
        title_select = (TextView)findViewById(R.id.title_select);
        gridView = (GridView)findViewById(R.id.gridView);
        // Filling the grid needs gridView and title_select found first, so this call comes last.
        addInfoToList();
    }

    /**
     * 填充gridView
     */
    public void addInfoToList() {
        userHeadIconAdapter = new UserHeadIconAdapter(context, userHeadAndIdList);
        gridView.setAdapter(userHeadIconAdapter);

        if(tagName != null) {
            // For tagName "cat" the title reads "拼过 #cat# 的人", with both '#' marks bold and
            // yellow. With no tagName the title is left as the layout has it.
            title_select.setText(Html.fromHtml("拼过 " + "<font color='#FCD64F'>" + "<b>" + text_f + "</font>" + "</b>" +
                            tagName + "<font color='#FCD64F'>" + "<b>" + text_f + "</font>" + "</b>" + " 的人")
            );
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is routed here; other ids are ignored.
        switch (view.getId()) {
            case R.id.backImgBtn:
                finish();
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; setting the listener again just replaces the same one.
        initOnClickListener();
    }

    /**
     * 初始化 onClickListener
     */
    public void initOnClickListener() {
        backImgBtn.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        JPushInterface.onResume(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
