/*
 * Static front over one shared FaceBookLoginUtil. init fetches the instance, and each set method
 * hands it an activity, button, permission string or listener before calling open. The activity's
 * onActivityResult and onDestory must be forwarded here so the helper sees them.
 */
package com.ixvovex.android.pcam.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class LoginManager {
	
	/**
	 * Set only by init. The set methods use it without a null check, so init must run first, while
	 * onActivityResult and onDestory skip the call when it is still null.
	 */
	private static FaceBookLoginUtil mFbUtil = null;
	
	public static void init(Context context){
		mFbUtil = FaceBookLoginUtil.getInstance();
	}
	
	public static void setFaceBookLoginParams(final Activity activity, View loginButton,final String arrayPermission, LogInStateListener logInStateListener){
		mFbUtil.setFaceBookLoginActivity(activity);
		mFbUtil.setFaceBookLoginButton(loginButton);
		mFbUtil.setFaceBookReadPermission(arrayPermission);
		mFbUtil.setOnFaceBookLoginStateListener(logInStateListener);
		mFbUtil.open();
	}
	
	public static void setFaceBookLoginParamsWithOutButton(String arrayPermission, LogInStateListener logInStateListener){
		mFbUtil.setOnFaceBookLoginStateListener(logInStateListener);
		// The string is passed as publish permission here, whereas setFaceBookLoginParams passes
		// it as read permission.
		mFbUtil.setFaceBookPublishPermission(arrayPermission);
		mFbUtil.open();
	}
	
	public static void setFaceBookLogOutParams(Activity activity, View logoutButton, LogOutStateListener logOutStateListener){
		mFbUtil.setFaceBookLoginActivity(activity);
		mFbUtil.setFaceBookLogOutButton(logoutButton);
		mFbUtil.setOnFaceBookLogOutListener(logOutStateListener);
		mFbUtil.open();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		if(mFbUtil!=null){
			mFbUtil.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * onDestory method must be called in activity
	 * */
	public static void onDestory(){
		if(mFbUtil!=null){
			mFbUtil.onDestory();
		}
	}
}
