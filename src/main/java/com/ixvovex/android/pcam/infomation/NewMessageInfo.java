/*
 * Plain holder for one message row: a name, a time string, two decoded Bitmap heads and a customer
 * id.
 */
package com.ixvovex.android.pcam.infomation;

import android.graphics.Bitmap;

public class NewMessageInfo {

    public String messageName;
    public String messageTime;
    public Bitmap partnerHead;
    public Bitmap messageHead;
    public int customerId;

}
