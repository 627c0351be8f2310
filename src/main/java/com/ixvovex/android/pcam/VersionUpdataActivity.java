/*
 * Shows an app-update page, filled either from Intent extras or from a JSON reply to a POST of the
 * installed version name. When homePageCheckVersion is set, onResume shows the extras at once.
 * Otherwise each onResume posts the version to webAddress.userCheckversion, and the reply's
 * isMustUpdate code decides what happens. Code 3 closes the page. Code 2 shows the details and
 * lets the page be dismissed. Code 1 shows them with both dismiss areas left disabled, and the
 * download button then closes the whole app. Requests carry TAG_VERSION, so a new check or onStop
 * cancels any still pending.
 */
package com.ixvovex.android.pcam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity
public class VersionUpdataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag on every version request, so cancelAll(TAG_VERSION) removes only these requests from the
     * shared Volley queue.
     */
    private static final String TAG_VERSION = "tag_version";
    @SuppressWarnings("unused")
    Intent intent;
    /**
     * True when the caller already supplied the version data in extras; onResume then skips the
     * server query.
     */
    boolean homePageCheckVersion;
    RelativeLayout home_page_layout;
    LinearLayout progress_layout;
    ProgressBar version_processbar;
    RelativeLayout version_info_layout;
    RelativeLayout image_upload_layout;
    TextView new_version_number;
    TextView version_modify_info;
    LinearLayout upload_second_layout;
    private Context context;
    private String newVersion;
    private String downloadUrl;
    /**
     * Update code from the extras or the server; -1 means the extra was absent, and only 1, 2 and
     * 3 are acted on.
     */
    private int isMustUpdate;
    private String remark;
    WebAddress webAddress;
    /**
     * Caches the last version name read by getCurVersion; it keeps its previous value if the
     * package lookup fails.
     */
    public String VERSION_NAME = "";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is built, so the fields are ready by the time onResume
        // first runs.
        if (getIntent() != null) {
            initIntent(getIntent());
        }
        context = getApplicationContext();
        setContentView(R.layout.version_upload_layout);
        webAddress = new WebAddress(this);
        initLayout();
        CloseActivityClass.activityList.add(this);
    }

    /**
     * The defaults false and -1 mark missing extras; with -1, onResume leaves the page on its
     * progress view.
     */
    public void initIntent(Intent intent) {
        homePageCheckVersion = intent.getBooleanExtra("homePageCheckVersion", false);
        newVersion = intent.getStringExtra("newVersion");
        downloadUrl = intent.getStringExtra("downloadUrl");
        remark = intent.getStringExtra("remark");
        isMustUpdate = intent.getIntExtra("isMustUpdate", -1);
    }

    public void initLayout() {
        home_page_layout = (RelativeLayout) findViewById(R.id.home_page_layout);
        progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
        version_processbar = (ProgressBar) findViewById(R.id.version_processbar);
        version_info_layout = (RelativeLayout) findViewById(R.id.version_info_layout);
        image_upload_layout = (RelativeLayout) findViewById(R.id.image_upload_layout);
        new_version_number = (TextView) findViewById(R.id.new_version_number);
        version_modify_info = (TextView) findViewById(R.id.version_modify_info);
        upload_second_layout = (LinearLayout) findViewById(R.id.upload_second_layout);
        initOnClickListener();
    }

    /**
     * Both dismiss areas start disabled, so taps on them do nothing until update code 2 enables
     * them.
     */
    public void initOnClickListener() {
        home_page_layout.setOnClickListener(this);
        home_page_layout.setEnabled(false);
        progress_layout.setOnClickListener(this);
        image_upload_layout.setOnClickListener(this);
        version_info_layout.setOnClickListener(this);
        version_info_layout.setEnabled(false);
    }

    protected void onResume() {
        super.onResume();
        // From the home page, the extras are shown with no network call; otherwise the server is
        // asked again on every resume.
        if (homePageCheckVersion) {
            if (isMustUpdate != -1) {
                // Code 2 from the extras enables both dismiss areas, matching what the server path
                // does for the same code.
                if (isMustUpdate == 2) {
                    home_page_layout.setEnabled(true);
                    version_info_layout.setEnabled(true);
                }
                upgradePage();
            }
        } else {
            checkAppVersion(webAddress.userCheckversion, getCurVersion(this));
        }
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending check so its callbacks cannot start the login screen or finish() after
        // the page is stopped.
        PcamApplication.getHttpQueues().cancelAll(TAG_VERSION);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.version_info_layout:
                finish();
                break;

            case R.id.home_page_layout:
                finish();
                break;

            case R.id.image_upload_layout:
                // Hands downloadUrl to any app that can view it, then acts on the update code.
                Uri uri = Uri.parse(downloadUrl);
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(downloadIntent);
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                // Code 2 on the server path closes only this page, while code 2 from the home page
                // keeps it open. Code 1 closes the whole app through CloseActivityClass.
                if (isMustUpdate == 2 && !homePageCheckVersion) {
                    finish();
                } else if (isMustUpdate == 1) {
                    CloseActivityClass.exitClient(getApplicationContext());
                    CloseActivityClass.exitApp();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Hides the progress view and fills the info area. For example, newVersion "2.1" is put into
     * the version_number_string format, and remark becomes the change text.
     */
    public void upgradePage() {
        progress_layout.setVisibility(View.GONE);
        version_info_layout.setVisibility(View.VISIBLE);
        image_upload_layout.setBackgroundResource(R.drawable.popup_btn_button);
        String versionFormat = getResources().getString(R.string.version_number_string);
        String versionText = String.format(versionFormat, newVersion);
        new_version_number.setText(versionText);
        version_modify_info.setText(remark);
    }

    /**
     * AndroidAnnotations runs this body on a background thread. It only builds the request and
     * adds it to the queue, and Volley then delivers the listener calls on the main thread. The
     * request body is a JSON object with "version" set to versionName and "client" set to
     * "Android".
     */
    @SuppressWarnings("unused")
    @Background
    public void checkAppVersion(String webUrl, String versionName) {
        // Cancels an earlier check still in flight, so only the latest reply updates the page.
        PcamApplication.getHttpQueues().cancelAll(TAG_VERSION);
        Map<Object, Object> userInfoMap = new HashMap<Object, Object>();
        userInfoMap.put("version", versionName);
        userInfoMap.put("client", "Android");
        JsonObjectRequest newMissRequest = new JsonObjectRequest(Request.Method.POST, webUrl, new JSONObject(userInfoMap),
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobj) {
                // optInt gives 0 for a missing key, so any reply without retCode 1 goes to the
                // login screen.
                if (jsonobj.optInt("retCode") == 1) {
                    isMustUpdate = jsonobj.optInt("isMustUpdate");
                    // Codes other than 1, 2 and 3 change nothing, and the page stays on its
                    // progress view.
                    if (isMustUpdate == 3) {
                        finish();
                    } else if (isMustUpdate == 2) {
                        newVersion = jsonobj.optString("newVersion");
                        downloadUrl = jsonobj.optString("downloadUrl");
                        remark = jsonobj.optString("remark");
                        if (!homePageCheckVersion) {
                            home_page_layout.setEnabled(true);
                        }
                        version_info_layout.setEnabled(true);
                        upgradePage();
                    } else if (isMustUpdate == 1) {
                        newVersion = jsonobj.optString("newVersion");
                        downloadUrl = jsonobj.optString("downloadUrl");
                        remark = jsonobj.optString("remark");
                        upgradePage();
                    }
                } else {
                    Intent intent = new Intent(VersionUpdataActivity.this, LoginAndRegisterActivity_.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(VersionUpdataActivity.this, LoginAndRegisterActivity_.class);
                startActivity(intent);
                finish();
            }
        });
        // A retry count of -1 means a failed request is not retried, so the error listener fires
        // on the first failure.
        newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        newMissRequest.setTag(TAG_VERSION);
        PcamApplication.getHttpQueues().add(newMissRequest);
    }

    /**
     * Reads versionName from the package manager for this package, stores it in VERSION_NAME and
     * returns it.
     */
    public String getCurVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            VERSION_NAME = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return VERSION_NAME;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts only on the first down event, so holding the key does not trigger the exit
                // repeatedly. Opened from the home page or for a forced update, Back closes the
                // whole app.
                if (event.getRepeatCount() == 0) {
                    if (homePageCheckVersion || isMustUpdate == 1) {
                        CloseActivityClass.exitClient(getApplicationContext());
                        CloseActivityClass.exitApp();
                    } else {
                        finish();
                    }
                }
                break;
        }
        // The Back event still goes on to the superclass after the handling above.
        return super.onKeyDown(keyCode,event);
    }
}
