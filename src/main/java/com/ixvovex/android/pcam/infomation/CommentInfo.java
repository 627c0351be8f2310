/*
 * Plain holder with public fields for one comment entry: a decoded Bitmap picture and three
 * strings.
 */
package com.ixvovex.android.pcam.infomation;

import android.graphics.Bitmap;

public class CommentInfo {
    public Bitmap customerpic;
    public String befortime;
    public String customername;
    public String comentcontent;
}
