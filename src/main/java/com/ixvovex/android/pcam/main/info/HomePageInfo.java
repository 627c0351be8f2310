/*
 * Plain public-field holder posted on the EventBus; the upload service sets only pageRefresh, to a
 * queue entry's new upload state as a string.
 */
package com.ixvovex.android.pcam.main.info;

public class HomePageInfo {

    public boolean isLocationSuccess;
    public String pageRefresh;
    public boolean isInvite;
    public boolean isRefreshPage;
    public int jpushNew;
    public String inviterName;
    public int inviterId;
    public String location;
    public int groupId;
    public String groupName;
    public String icon;
    public boolean refreshTagname;
    public int tagId;
    public String address;
    public int tagName;

}
