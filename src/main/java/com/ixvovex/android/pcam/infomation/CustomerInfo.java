/*
 * Plain holder for a customer's name, integer id and picture, kept both as a string and as a
 * decoded Bitmap.
 */
package com.ixvovex.android.pcam.infomation;

import android.graphics.Bitmap;

public class CustomerInfo {

    public String customerName;
    public String customerPic;
    public int customerId;
    public Bitmap customerHead;
}
