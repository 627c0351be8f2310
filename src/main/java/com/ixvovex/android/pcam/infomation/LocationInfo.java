package com.ixvovex.android.pcam.infomation;

public class LocationInfo {
}
