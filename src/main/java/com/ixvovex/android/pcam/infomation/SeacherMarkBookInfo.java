/*
 * Plain holder pairing a bookmark name with its integer id.
 */
package com.ixvovex.android.pcam.infomation;

public class SeacherMarkBookInfo {

    public String markBookName;
    public int markBookId;
}
