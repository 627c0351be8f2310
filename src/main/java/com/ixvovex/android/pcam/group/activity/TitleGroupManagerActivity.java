/*
 * Shows the members of one tag group in a grid, with the tag name as the header and a back arrow
 * that closes the screen. The grid is filled from a locally built list. A group-info request for
 * the same tag is sent during view setup, but the response callbacks are empty, so the grid shows
 * only that local list. It needs the tagName and tagId extras sent by TitleGroupActivity.
 */
package com.ixvovex.android.pcam.group.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.group.adapter.TitleGroupManageAdapter;
import com.ixvovex.android.pcam.group.titlegroup.TitleGroupManagerInfo;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity
public class TitleGroupManagerActivity extends Activity

    implements View.OnClickListener,HttpResponseListener{

    private static final String GROUP_INFO_TAG = "group_info_tag";
    GridView gridView;
    TitleGroupManageAdapter titleGroupManageAdapter;
    ImageView image_left;
    TextView tag_name;
    TextView manager_name;

    String tagName;
    int tagId;
    List<TitleGroupManagerInfo> titleGroupManagerInfoList = new ArrayList<TitleGroupManagerInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_group_manager_activity);
        // initIntent must run first, because initView shows tagName, hands the list to the adapter
        // and requests with tagId.
        initIntent(getIntent());
        initView();
    }

    public void initIntent(Intent intent){
        // The same TitleGroupManagerInfo object is added five times, so the grid gets five entries
        // that share one object: changing a field on any entry changes all five.
        TitleGroupManagerInfo titleGroupManagerInfo = new TitleGroupManagerInfo();
        titleGroupManagerInfo.headIcon =
                "http://img0.imgtn.bdimg.com/it/u=592700783,2885883601&fm=21&gp=0.jpg";
        titleGroupManagerInfo.userName = "123";
        titleGroupManagerInfoList.add(titleGroupManagerInfo);
        titleGroupManagerInfoList.add(titleGroupManagerInfo);
        titleGroupManagerInfoList.add(titleGroupManagerInfo);
        titleGroupManagerInfoList.add(titleGroupManagerInfo);
        titleGroupManagerInfoList.add(titleGroupManagerInfo);
        tagName = intent.getStringExtra("tagName");
        // tagId defaults to 0 when the extra is absent, and that value is then requested as
        // groupId.
        tagId = intent.getIntExtra("tagId",0);
    }

    public void initView(){
        image_left = (ImageView)findViewById(R.id.image_left);
        tag_name = (TextView)findViewById(R.id.tag_name);
        manager_name = (TextView)findViewById(R.id.manager_name);
        gridView = (GridView) findViewById(R.id.gridView);
        titleGroupManageAdapter = new TitleGroupManageAdapter(getApplicationContext(),titleGroupManagerInfoList);

        tag_name.setText(tagName);
        gridView.setAdapter(titleGroupManageAdapter);
        image_left.setOnClickListener(this);

        getTitleGroupInfoFromClient();
    }

    @Background
    public void getTitleGroupInfoFromClient(){

        Map<Object,Object> params = new HashMap<Object,Object>();
        // The tag id is sent under the key groupId, and the result is routed to this activity's
        // listener methods with GROUP_INFO_TAG.
        params.put("groupId",tagId);
        WebAddress webAddress = new WebAddress(getApplicationContext());
        HttpPostAndGet httpPostAndGet = new HttpPostAndGet(getApplicationContext());
        httpPostAndGet.setHttpResponseListener(this);
        httpPostAndGet.commonHttpResult(params,webAddress.groupInfoSite,GROUP_INFO_TAG);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_left:
                finish();
                break;
            default:break;
        }
    }

    /**
     * Responses and errors are ignored, so the grid keeps showing the list from initIntent.
     */
    @Override
    public void httpResponse(JSONObject jsonObject, Map<Object, Object> params) {

    }

    @Override
    public void httpREsponseError() {

    }

    @Override
    public void checkStatusReponse(JSONObject jsonObject) {

    }

    @Override
    public void checkStatusError() {

    }
}
