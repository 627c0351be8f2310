/*
 * Plain holder for one upload job: file name, path and type, an upload state code with a separate
 * failure flag, phone number, title and group ids, GPS and address strings, a length and a start
 * time.
 */
package com.ixvovex.android.pcam.infomation;

public class UploadVideoInfomation {

    public String fileName;
    public String videopath;
    public int infoPosition;
    public String fileType;
    public int uploadSate;
    public String phoneNumber;
    /**
     * Kept apart from uploadSate, and nothing here ties the two together.
     */
    public boolean isFail;
    public int titleNameId;
    public String localGPS;
    public String localAddress;
    public int groupId;
    public String titleName;
    public String length;
    public String startTime;
}
