package com.ixvovex.android.pcam.login.facebook;

/**
 * Callback passed to LoginManager.setFaceBookLogOutParams to report a logout result.
 */
public interface LogOutStateListener {
	
	/**
	 * callback listener 
	 * @param isSuccess whether logout success
	 * @param error error message
	 * */
	public void OnLogOutListener(boolean isSuccess,String error);
	
}
