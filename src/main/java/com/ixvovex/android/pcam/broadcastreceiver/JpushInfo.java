package com.ixvovex.android.pcam.broadcastreceiver;

/**
 * 接收极光推送ID event
 */
public class JpushInfo {
	/** 极光推送ID */
	public String jpushId;
}
