/*
 * Background service that works through the shared upload queue PcamApplication.uploadVideoList
 * one entry at a time, with uploadSate 0 waiting, 1 uploading, 2 done and 3 failed. uploadVideo
 * takes the first waiting entry; for the WCT tag it first asks the IP check endpoint, whose reply
 * selects the upload address, and newUploadVideo then posts the file bytes with their metadata. A
 * WCT upload is finished by the server's reply, while other tags are polled on mvStatus every 10
 * seconds through mHandler until a final status or seven polls. Every finish, good or bad, calls
 * uploadVideo again so the queue drains, and each state change is posted on the EventBus.
 * currentVideoName links server replies back to the queue entry.
 */
package com.ixvovex.android.pcam.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.infomation.UploadVideoInfomation;
import com.ixvovex.android.pcam.main.info.HomePageInfo;
import com.ixvovex.android.pcam.tool.BitmapManager;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.LG;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;
import org.json.JSONObject;

@EService
public class FxService extends Service implements HttpResponseListener, CheckIpListener {
    /**
     * Set in onCreate, so it refers to the running service once it has been created.
     */
    public static FxService instance;
    /**
     * Request tags passed to HttpPostAndGet for the status poll and the upload.
     */
    private final String TAG_CHECK = "tag_check";
    private final String TAG_UPLOAD = "tag_upload";
    private final String CHECK_IP = "check_ip";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Rebuilt before each upload; checkStatusForCombineResult reads mvStatus from it, so a poll
     * relies on an upload having set it first.
     */
    WebAddress webAddress;
    /**
     * Created in onStart; newUploadVideo reads the file through it, so a start command must come
     * before any upload.
     */
    BitmapManager bitmapManager;
    /**
     * File name of the entry in flight; uploadAgainInfo and uploadSuccessInfo update the first
     * queue entry with this name, so of duplicate names only the first is ever changed.
     */
    public String currentVideoName;

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so the service is used by starting it, not by binding to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedPreferences = this.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Starts the queue only when nothing is uploading, which keeps this path from running two
     * uploads at once.
     */
    public void reUploadVideo() {
        if (!isUploadVideoNow()) {
            uploadVideo();
        }
    }

    /**
     * True as soon as any entry is in state 1; an empty list gives false.
     */
    public boolean isUploadVideoNow() {
        boolean isuploadNow = false;
        for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
            if (PcamApplication.uploadVideoList.get(i).uploadSate == 1) {
                isuploadNow = true;
                break;
            }
        }
        return isuploadNow;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        bitmapManager = new BitmapManager();
        // Each start command restarts the queue only if it is idle.
        if (!isUploadVideoNow()) {
            uploadVideo();
        }
    }

    public void uploadVideo() {
        if (PcamApplication.uploadVideoList == null || PcamApplication.uploadVideoList.isEmpty()) {
            return;
        }
        // If no entry is in state 0, this fresh object is the one that goes on below.
        UploadVideoInfomation uploadVideoInfomation = new UploadVideoInfomation();
        for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
            // The first waiting entry is marked uploading and its new state "1" is posted before
            // any request is sent.
            if (PcamApplication.uploadVideoList.get(i).uploadSate == 0) {
                uploadVideoInfomation = PcamApplication.uploadVideoList.get(i);
                PcamApplication.uploadVideoList.get(i).uploadSate = 1;
                sendEventBus(String.valueOf(PcamApplication.uploadVideoList.get(i).uploadSate));
                break;
            }
        }
        // Only the WCT tag goes through the IP check, which chooses between overseaUploadVideo
        // and mv_uploadfile. Other tags go straight to mv_uploadfile.
        if (uploadVideoInfomation.titleNameId == WebAddress.WCTTitleID) {
            webAddress = new WebAddress(FxService.this);

            checkIPFromServer(WebAddress.checkIP, CHECK_IP, uploadVideoInfomation);
        } else {
            webAddress = new WebAddress(FxService.this);
            newUploadVideo(webAddress.mv_uploadfile, uploadVideoInfomation);
        }
    }

    /**
     * The reply arrives in httpCheckIPResponse or httpCheckIPResponseError together with the same
     * entry.
     */
    public void checkIPFromServer(String webSite, String tag, UploadVideoInfomation uploadVideoInfomation) {
        HttpPostAndGet httpPostAndGet = new HttpPostAndGet(getApplicationContext());
        httpPostAndGet.setCheckIpListener(this);
        httpPostAndGet.checkIP(webSite, tag, uploadVideoInfomation);
    }

    /**
     * The whole file is read into memory and sent in one request with its metadata; the server's
     * answer comes back through httpResponse or httpREsponseError.
     */
    public void newUploadVideo(String webSite, UploadVideoInfomation uploadVideoInfomation) {
        try {
            if (uploadVideoInfomation.videopath != null && !"".equals(uploadVideoInfomation.videopath)) {
                // A read failure throws IOException, which marks the entry failed in the catch
                // below.
                byte[] videoByte = bitmapManager.getFile(uploadVideoInfomation.videopath);
                Map<Object, Object> params = new HashMap<Object, Object>();
                params.put("startTime", uploadVideoInfomation.startTime);
                params.put("fileType", uploadVideoInfomation.fileType);
                params.put("address", uploadVideoInfomation.localAddress);
                params.put("location", uploadVideoInfomation.localGPS);
                params.put("file", videoByte);
                params.put("phoneNumber", uploadVideoInfomation.phoneNumber);
                params.put("length", uploadVideoInfomation.length);
                params.put("fileName", uploadVideoInfomation.fileName);
                // httpResponse reads tagId back from these params to decide between finishing at
                // once and polling.
                params.put("tagId", uploadVideoInfomation.titleNameId);
                // Set just before the send, so the reply can find this entry.
                currentVideoName = uploadVideoInfomation.fileName;
                upLoadVideoOrCheckStatus(webSite, params);
            } else if (uploadVideoInfomation.uploadSate == 1) {
                // A queued entry without a file fails like a refused upload, and the queue goes on.
                currentVideoName = uploadVideoInfomation.fileName;
                uploadAgainInfo();
            }
        } catch (IOException e) {
            e.printStackTrace();
            currentVideoName = uploadVideoInfomation.fileName;
            uploadAgainInfo();
        }
    }

    /**
     * Marks the current entry failed (3), posts "3" and moves to the next waiting entry; failed
     * entries are not picked up again because uploadVideo takes only state 0. If no name matches,
     * nothing is marked but the queue still goes on.
     */
    public void uploadAgainInfo() {
        // The shared poll counter starts again for the next entry.
        PcamApplication.checkCount = 0;
        for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
            if (PcamApplication.uploadVideoList.get(i).fileName.equals(currentVideoName)) {
                PcamApplication.uploadVideoList.get(i).uploadSate = 3;
                sendEventBus(String.valueOf(PcamApplication.uploadVideoList.get(i).uploadSate));
                break;
            }
        }
        uploadVideo();
    }

    /**
     * Marks the current entry done (2), posts "2", deletes its local file and moves to the next
     * waiting entry.
     */
    public void uploadSuccessInfo() {
        PcamApplication.checkCount = 0;
        for (int i = 0; i < PcamApplication.uploadVideoList.size(); i++) {
            if (PcamApplication.uploadVideoList.get(i).fileName.equals(currentVideoName)) {
                PcamApplication.uploadVideoList.get(i).uploadSate = 2;
                sendEventBus(String.valueOf(PcamApplication.uploadVideoList.get(i).uploadSate));
                deleteFolderFile(PcamApplication.uploadVideoList.get(i).videopath);
                break;
            }
        }
        uploadVideo();
    }

    /**
     * Deletes only a regular file: null or empty paths, directories and missing files are left
     * alone, and the result of delete is ignored.
     */
    public void deleteFolderFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isFile()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void httpResponse(JSONObject jsonObject, Map<Object, Object> params) {
        // Codes 1 and 1007 both count as accepted; any other code fails the entry.
        if (jsonObject.optInt("retCode") == 1 || jsonObject.optInt("retCode") == 1007) {
            // WCT uploads are done on acceptance; other tags wait 10 seconds and then poll the
            // server for the result.
            if (params.get("tagId").toString().equals(String.valueOf(WebAddress.WCTTitleID))) {
                uploadSuccessInfo();
            } else {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessageDelayed(msg, 10000);
            }
        } else {
            uploadAgainInfo();
        }
    }

    /**
     * Built on the thread that creates the service, the main thread, so the delayed polls run
     * there; message 1 means poll now.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    checkStatusForCombineResult();
                    break;
            }
        }
    };

    /**
     * Counts at most seven polls. Traced: the upload is accepted at 0 s, polls go out at 10 to 70
     * s with checkCount 1 to 7, and if the 70 s reply still says status 3 the trigger at 80 s
     * finds checkCount 7 and fails the entry.
     */
    public void checkStatusForCombineResult() {
        // checkCount is static in PcamApplication and is reset to 0 by every finish.
        if (PcamApplication.checkCount < 7) {
            PcamApplication.checkCount++;
            Map<Object, Object> sendParams = new HashMap<Object, Object>();
            sendParams.put("fileName", this.currentVideoName);
            checkVideoStatus(webAddress.mvStatus, sendParams);
        } else {
            uploadAgainInfo();
        }
    }

    public void checkVideoStatus(String webSite, Map<Object, Object> params) {
        HttpPostAndGet httpPostAndGet = new HttpPostAndGet(getApplicationContext());
        httpPostAndGet.setHttpResponseListener(this);
        httpPostAndGet.checkUploadStatus(params, webSite, TAG_CHECK);
    }

    @Override
    public void httpREsponseError() {
        uploadAgainInfo();
    }

    @Override
    public void checkStatusReponse(JSONObject jsonObject) {
        LG.e(FxService.class, "checkStatusReponse = " + jsonObject.toString());
        // Status 1 means done, 2 means failed and 3 means still processing, which schedules
        // another poll in 10 seconds.
        if (jsonObject.optInt("retCode") == 1) {
            if (jsonObject.optInt("status") == 1) {
                uploadSuccessInfo();
            } else if (jsonObject.optInt("status") == 2) {
                uploadAgainInfo();
            } else if (jsonObject.optInt("status") == 3) {

                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessageDelayed(msg, 10000);

            }
        } else {

            // A retCode other than 1 is retried like status 3, and it counts toward the seven-poll
            // limit.
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessageDelayed(msg, 10000);
        }
    }

    @Override
    public void checkStatusError() {
        uploadAgainInfo();
    }

    /**
     * AndroidAnnotations runs this off the calling thread, so reading the reply does not block the
     * main thread.
     */
    @Background
    public void upLoadVideoOrCheckStatus(String webSite, Map<Object, Object> sendParams) {
        HttpPostAndGet httpPostAndGet = new HttpPostAndGet(getApplicationContext());
        httpPostAndGet.setHttpResponseListener(this);
        httpPostAndGet.sendDataAndGetResult(sendParams, webSite, TAG_UPLOAD);
    }

    /**
     * AndroidAnnotations runs this on the main thread, so every post is made from there.
     */
    @UiThread
    public void sendEventBus(String flag) {
        // Only pageRefresh is set; the other fields keep their defaults.
        HomePageInfo homePageInfo = new HomePageInfo();
        homePageInfo.pageRefresh = flag;
        EventBus.getDefault().post(homePageInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void httpCheckIPResponse(String response, UploadVideoInfomation uploadVideoInfomation) {
        // Only this exact reply selects overseaUploadVideo. Any other reply uses mv_uploadfile.
        if ("var locationflag=0;".equals(response)) {
            webAddress = new WebAddress(FxService.this);
            newUploadVideo(webAddress.overseaUploadVideo, uploadVideoInfomation);
        } else {
            LG.e(FxService.class, "s = mv_uploadfile");
            webAddress = new WebAddress(FxService.this);
            newUploadVideo(webAddress.mv_uploadfile, uploadVideoInfomation);
        }
    }

    /**
     * A failed IP check does not fail the upload. The upload falls back to overseaUploadVideo.
     */
    @Override
    public void httpCheckIPResponseError(VolleyError error, UploadVideoInfomation uploadVideoInfomation) {
        webAddress = new WebAddress(FxService.this);
        newUploadVideo(webAddress.overseaUploadVideo, uploadVideoInfomation);
    }
}
