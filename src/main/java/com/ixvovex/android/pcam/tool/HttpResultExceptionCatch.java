/*
 * Reacts to an HTTP error text: if it holds the marker checked below, the client is exited and the
 * login screen opened; otherwise a short toast shows a generic web error.
 */
package com.ixvovex.android.pcam.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.login.LoginAndRegisterActivity_;

public class HttpResultExceptionCatch {
	Context context;
	
	public HttpResultExceptionCatch(Context context){
		this.context = context;
	}
	@SuppressLint("LongLogTag")
	public void catchExceptionFromHttpResult(String errorString){
		if(errorString.contains("Hello")){
			Intent intent = new Intent();
			intent.setClass(context, LoginAndRegisterActivity_.class);
			// Needed because the stored context need not be an Activity, and starting an activity
			// from a non-Activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CloseActivityClass.exitClient(context);
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.web_error_notify),	Toast.LENGTH_SHORT).show();
		}
	}

}
