/*
 * Callback for a login outcome: user and token, or an error message.
 */
package com.ixvovex.android.pcam.login.facebook;

public interface LogInStateListener {
	void OnLoginSuccess(User user,String accessToken);
	void OnLoginError(String msg);
}
