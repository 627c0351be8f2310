package com.ixvovex.android.pcam.infomation;

import java.util.ArrayList;
import java.util.List;

public class TagInfo {

	public String tagName;
	public int tagId;
	public int count;
	/**
	 * Pairs of user id and avatar URL: odd indexes hold the URLs.
	 */
	public List icons = new ArrayList();

	public String getTagName() {
		return tagName;
	}

	public int getTagId() {
		return tagId;
	}

	public int getCount() {
		return count;
	}

	public List getIcons() {
		return icons;
	}
}
