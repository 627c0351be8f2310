/*
 * Plain holder pairing a player id with an icon string.
 */
package com.ixvovex.android.pcam.infomation;

public class UserHeadIconInfo {

    public int playerId;
    public String icon;
}
