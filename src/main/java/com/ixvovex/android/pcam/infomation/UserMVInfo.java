package com.ixvovex.android.pcam.infomation;

import java.util.List;

public class UserMVInfo {

	private int retCode;
	private int userId;
	private String nickname;
	private String icon;
	private List<VideoInfo> mv;

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<VideoInfo> getMv() {
		return mv;
	}

	public void setMv(List<VideoInfo> mv) {
		this.mv = mv;
	}
}
