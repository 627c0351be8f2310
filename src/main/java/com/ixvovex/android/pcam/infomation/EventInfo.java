/*
 * Bean for one event: a return code, a tag id, names, a creation time, city, location, a duration
 * string and a list of VideoInfo, each behind a getter and setter. No accessor checks or copies
 * its argument. setVideos stores the caller's list itself, so later changes to that list show
 * through getVideos.
 */
package com.ixvovex.android.pcam.infomation;

import java.util.List;

public class EventInfo {

    private int retCode;
    private int tagId;
    private String eventName;
    private String createAt;
    private String city;
    private String location;
    private String continueTime;
    /**
     * A separate field from eventName, with its own accessor pair. Neither setter touches the
     * other field, so a value set through one pair is never seen through the other.
     */
    private String eventNme;

    public String getEventNme() {
        return eventNme;
    }

    public void setEventNme(String eventNme) {
        this.eventNme = eventNme;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    /**
     * Declared after its accessors, which changes nothing at run time. It stays null until
     * setVideos is called.
     */
    private List<VideoInfo> videos;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
