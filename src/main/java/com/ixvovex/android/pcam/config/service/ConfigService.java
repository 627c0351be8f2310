/*
 * Keeps two downloaded XML files under RollitXml on external storage in step with the config
 * version held in PcamApplication.configInfo. All of the work happens in onCreate: it creates the
 * directory, compares the parsed version with the one in SPUtil, and starts asynchronous loopj GET
 * requests for the server file and the cover ad file. Each request reads its URL from SPUtil, so
 * the URL has to be stored there before its fetch begins. A success overwrites the file at its
 * fixed path, and a failure clears stored values so that a later run retries.
 */
package com.ixvovex.android.pcam.config.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ypy.eventbus.EventBus;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.broadcastreceiver.JpushInfo;
import com.ixvovex.android.pcam.config.bean.ConfigInfo;
import com.ixvovex.android.pcam.group.util.StringUtil;
import com.ixvovex.android.pcam.tool.SPUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

/**
 * Xml 下载服务
 */
public class ConfigService extends Service{
    private final static String TAG = "ConfigService";

    /**
     * The directory is resolved when the class loads, and both files sit directly inside it.
     */
    public final static String PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/RollitXml";
    public final static String PATH_SERVER = PATH + "/serverUrl.xml";
    public final static String PATH_COVER_AD = PATH + "/coverAd.xml";

    ConfigInfo info;
    // loopj holds a response handler only weakly, so these keep them until their replies arrive.
    private AsyncHttpResponseHandler serverHandler, coverAdHandler;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system is not asked to restart the service after its process is killed. Because the
        // checks live in onCreate, a startService call on an already running instance starts
        // nothing new.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        File file = new File(PATH);
        if (!file.exists()){
            file.mkdirs();
        }
        // The comparison uses whatever the shared object PullParser fills held when the service
        // was created.
        info = PcamApplication.configInfo;
        // If the version is the same, only files missing on disk are fetched again. If it is new,
        // the version is stored first and only the URLs that changed are fetched; a failed fetch
        // clears the stored version and URL again.
        String ver  = info.getXmlVersion();
        // An empty stored version, as a failed fetch leaves it, differs from any non-empty parsed
        // version, so the next run takes the new-version branch.
        if (SPUtil.getXmlVersion(getApplicationContext()).equals(ver)){
            Log.i(TAG,"xmlversion same");
            if (!isFileExist(PATH_SERVER)){
                getHttpForServer();
            }
            if (!isFileExist(PATH_COVER_AD)){
                getHttpForCoverAd();
            }
        }else {
            SPUtil.setXmlVersion(getApplicationContext(), info.getXmlVersion());
            // The URL is saved before the fetch because getHttpForServer reads it from SPUtil, not
            // from info. An unchanged URL is not fetched here even if its file is missing; a later
            // same-version run covers that case.
            if (!SPUtil.getServerUrl(getApplicationContext()).equals(info.getServerUrl())) {
                SPUtil.setServerUrl(getApplicationContext(), info.getServerUrl());
                getHttpForServer();
            }
            // A non-empty cover ad URL turns the cover ad on. An empty one turns it off and leaves
            // the stored URL and file in place.
            if(!StringUtil.isEmpty(info.getCoverAd())){
                SPUtil.setIsShowCoverAD(getApplicationContext(),true);
                if (!SPUtil.getCoverAD(getApplicationContext()).equals(info.getCoverAd())) {
                    SPUtil.setCoverAD(getApplicationContext(), info.getCoverAd());
                    getHttpForCoverAd();
                }
            }else{
                SPUtil.setIsShowCoverAD(getApplicationContext(),false);
            }
        }
    }

    /**
     * Checks existence only, so an empty file counts as present and is not fetched again.
     */
    private boolean isFileExist(String fileName){
        File file = new File(fileName);
        return file.exists();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private void getHttpForServer(){
        Log.i(TAG,"getHttpForServer+++++++++++");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(SPUtil.getServerUrl(getApplicationContext()), serverHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.i(TAG, "getHttpForServer");
                try {
                    saveToSDCard(PATH_SERVER, responseBody);
                    // The posted JpushInfo leaves jpushId null, so it carries nothing but the
                    // event itself. It is sent only when PcamApplication.initWebAddress is set.
                    if (PcamApplication.initWebAddress){
                        JpushInfo jpushInfo = new JpushInfo();
                        EventBus.getDefault().post(jpushInfo);
                    }
                }catch (Exception e){
                    // A write failure is only logged. The stored version and URL stay, so a later
                    // same-version run refetches only if the file does not exist.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Forgetting the version and the URL makes the next start fetch the file again.
                SPUtil.setXmlVersion(getApplicationContext(), "");
                SPUtil.setServerUrl(getApplicationContext(), "");
            }
        });
    }

    private void getHttpForCoverAd(){
        Log.i(TAG, "getHttpForCoverAd+_+++++");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(SPUtil.getCoverAD(getApplicationContext()), coverAdHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Log.i(TAG, "getHttpForCoverAd");
                try {
                    saveToSDCard(PATH_COVER_AD, responseBody);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Clearing the cover ad URL as well makes the next new-version run see it as
                // changed and fetch it again.
                SPUtil.setXmlVersion(getApplicationContext(), "");
                SPUtil.setCoverAD(getApplicationContext(), "");
            }
        });
    }

    /**
     * Replaces the whole file contents. Errors from createNewFile are ignored, while a failure to
     * open or write is thrown to the caller, and both handlers only log it. The finally block
     * closes the stream even when the write throws.
     */
    public void saveToSDCard(String filename,
                             byte[] data) throws Exception {
        Log.i(TAG, "saveToSDCard"+filename);
        File file = new File(filename);
        if (!file.exists()){
            try{
                file.createNewFile();
            }catch (Exception e){

            }
        }
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            outStream.write(data);
        } finally {
            outStream.close();
        }
    }
}
