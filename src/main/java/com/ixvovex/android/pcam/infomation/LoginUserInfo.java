/*
 * Plain holder for a logged-in user's profile, with every field, including the push id, kept as a
 * string.
 */
package com.ixvovex.android.pcam.infomation;

public class LoginUserInfo {
    public String account;
    public String nickname;
    public String gender;
    public String icon;
    public String accountType;
    public String city;
    public String birthday;
    public String jpushId;
}
