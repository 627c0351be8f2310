/*
 * Plain holder pairing an icon string with an int user id.
 */
package com.ixvovex.android.pcam.main.info;

public class IconAndId {

    public String icon;

    public int userId;


}
