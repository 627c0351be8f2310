/*
 * Plain data holder pairing a head icon string with a user name.
 */
package com.ixvovex.android.pcam.group.titlegroup;

public class TitleGroupManagerInfo {
	public String headIcon;
	public String userName;
}
