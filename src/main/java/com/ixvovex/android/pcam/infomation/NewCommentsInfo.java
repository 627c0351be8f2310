/*
 * Plain holder for one comment with its author's id, nickname and icon. createdAt is a boxed Long,
 * so it can be null.
 */
package com.ixvovex.android.pcam.infomation;

public class NewCommentsInfo {

    public String comment;
    public Long createdAt;
    public String icon;
    public String nikeName;
    public int playerId;
}
