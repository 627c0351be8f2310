/*
 * Plain data holder with public string fields describing a user, without behaviour.
 */
package com.ixvovex.android.pcam.users;

public class UserInfo {		
	
	public String icon;
	public String nickname;
	public String userId;

}
