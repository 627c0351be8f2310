/*
 * Bean for a search result: a return code, a list of CampaignInfo under the tag name, and a list
 * of LocationInfo. Setters store the given lists by reference, and getters return them as stored,
 * so either list may be null if it was never set.
 */
package com.ixvovex.android.pcam.infomation;

import com.ixvovex.android.pcam.main.info.CampaignInfo;

import java.util.List;

public class SearchEventInfo {

    private int retCode;
    /**
     * Each CampaignInfo entry comes from the main.info package. The other list holds this
     * package's LocationInfo.
     */
    private List<CampaignInfo> tagInfoList;
    private List<LocationInfo> locationInfoList;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public List<CampaignInfo> getTagInfoList() {
        return tagInfoList;
    }

    public void setTagInfoList(List<CampaignInfo> tagInfoList) {
        this.tagInfoList = tagInfoList;
    }

    public List<LocationInfo> getLocationInfoList() {
        return locationInfoList;
    }

    public void setLocationInfoList(List<LocationInfo> locationInfoList) {
        this.locationInfoList = locationInfoList;
    }
}
