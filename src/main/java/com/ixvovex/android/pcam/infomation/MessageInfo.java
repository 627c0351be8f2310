package com.ixvovex.android.pcam.infomation;

import java.util.ArrayList;
import java.util.List;

public class MessageInfo {

	public int compoundCount;
	public String tagName;
	public int tagId;
	public String icon;
	public List<UserHeadAndId> typeOneIcons = new ArrayList<UserHeadAndId>();

	private boolean read;
	private int playerId;
	private String nickname;
	private String createdAt;
	private String comment;
	private int messageType;

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
