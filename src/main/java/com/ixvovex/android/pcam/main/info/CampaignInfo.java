/*
 * Holds one tag's id, name, count and icon strings; the icon list starts empty, never null.
 */
package com.ixvovex.android.pcam.main.info;

import java.util.ArrayList;
import java.util.List;

public class CampaignInfo {

	public int tagId;
	public String tagName;
	public int count;
	public List<String> icon = new ArrayList<String>();
}
