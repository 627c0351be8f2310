package com.ixvovex.android.pcam.infomation;

public class UserMessageInfo {

	private int retCode;

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
}
