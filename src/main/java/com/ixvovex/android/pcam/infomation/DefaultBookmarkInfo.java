/*
 * Plain holder pairing a bookmark string with its integer id.
 */
package com.ixvovex.android.pcam.infomation;

public class DefaultBookmarkInfo {
    public String bookmark;
    public int bookmarkId;
}
