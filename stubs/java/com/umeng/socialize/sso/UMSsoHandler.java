// Stand-in for the old Umeng social SDK (WeChat sign-in and share, Sina SSO): contacts nothing; tests preset its answers on UMServiceFactory.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	/**
	 * Empty in this stub, so the result is dropped; with the SDK, the app's onActivityResult hands
	 * the Sina SSO result to this method to finish the sign-in.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
