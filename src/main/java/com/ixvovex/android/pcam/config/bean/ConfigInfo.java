/*
 * Holds three strings parsed from the config XML: a version, the server file URL and the cover ad
 * URL. PullParser fills the shared instance, and ConfigService compares it with the stored values.
 */
package com.ixvovex.android.pcam.config.bean;

/**
 * Xml文件model
 */
public class ConfigInfo {
    private String xmlVersion;
    private String serverUrl;
    private String coverAd;

    public String getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(String xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getCoverAd() {
        return coverAd;
    }

    public void setCoverAd(String coverAd) {
        this.coverAd = coverAd;
    }
}
