/*
 * Keeps the third-party launch state held in PcamApplication's static fields: addThirdInfo fills
 * it from an incoming Intent, clearThirdDate resets it, and sendBroadToThird sends a bare
 * broadcast carrying only BACK_RECEIVER_ACTION.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;
import android.content.Intent;

import com.ixvovex.android.pcam.PcamApplication;

public class ClearThirdInfo {

	public static String BACK_RECEIVER_ACTION = "Rollit.Back.Receiver";

	public static void clearThirdDate() {
		PcamApplication.tagName="";
		PcamApplication.tagId=0;
		PcamApplication.isOtherApp=false;
		PcamApplication.ThirdParty_Account="";
	}

	/**
	 * A null intent leaves the fields untouched; missing string extras become null, not the empty
	 * strings that clearThirdDate sets.
	 */
	public static void addThirdInfo(Intent intent) {
		if (intent != null) {
			PcamApplication.isOtherApp = intent.getBooleanExtra("isOtherApp", false);
			PcamApplication.tagName = intent.getStringExtra("defaultTitle");
			PcamApplication.tagId = intent.getIntExtra("defaultTileId", 0);
			PcamApplication.ThirdParty_Account = intent.getStringExtra("account");
		}
	}
	public static void sendBroadToThird(Context context){
		Intent intent = new Intent();
        intent.setAction(BACK_RECEIVER_ACTION);
        context.sendBroadcast(intent);
	}
}
