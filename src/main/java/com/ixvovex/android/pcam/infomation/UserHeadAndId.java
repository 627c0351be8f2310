/*
 * Serializable pair of a head image string and a user id, so it can be passed whole through an
 * Intent or a Bundle.
 */
package com.ixvovex.android.pcam.infomation;

import java.io.Serializable;

public class UserHeadAndId implements Serializable {
    public String userHeadUrl;
    public int userId;
}
