/*
 * Public-field holder for one video on a user page, with owner, links, like and comment counts,
 * tag and a list of icon and id pairs that starts empty.
 */
package com.ixvovex.android.pcam.main.info;

import java.util.ArrayList;
import java.util.List;

public class UserPageInfo {

    public String ownerName;
    public int ownerId;
    public int mvId;
    public String videoUrl;
    public String coverUrl;
    public boolean isLike;
    public boolean isSelfVideo;

    public String icon;

    public int likeCount;
    public int commentCount;
    public List<IconAndId> icons = new ArrayList<IconAndId>();
    public String address;
    public int createdAt;

    public String tagName;

    public int tagId;
}
