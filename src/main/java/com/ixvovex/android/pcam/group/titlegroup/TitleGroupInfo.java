/*
 * Plain data holder for one list item; icons starts as an empty list rather than null, so it can
 * be read directly.
 */
package com.ixvovex.android.pcam.group.titlegroup;

import java.util.ArrayList;
import java.util.List;

public class TitleGroupInfo {
	public List<String> icons = new ArrayList<String>();
	public int mvId;
	public String coverUrl;
	public String videoUrl;
	public String ownerName;
	public int ownerId;
	public int tagId;
	public boolean like;
}
