/*
 * Holds one banner entry: the image shown in the banner, the page opened on tap with its title, a
 * title id, and an app package and class name. CampaignFragment fills it with the six-argument
 * constructor and reads it through the getters when building banner images and opening
 * WebviewActivity. Fields that the chosen constructor does not set stay null, or 0 for titleId.
 */
package com.ixvovex.android.pcam.main.banner.bean;

/**
 * banner AD.
 */
public class ADInfo {
	
	private String adAppActionPackageName;
	private String adAppActionClassName;
	
	private String id;
	/**
	 * Image URL; CampaignFragment builds the banner views from it.
	 */
	private String url;
	/**
	 * Page loaded by WebviewActivity when this banner is tapped.
	 */
	private String contentUrl;
	private String contentTitle;
	/**
	 * Passed to WebviewActivity as its title id extra; 0 unless set.
	 */
	private int titleId;

	public ADInfo() {
		super();
	}
	
	public ADInfo(String url, String contentUrl) {
		super();
		this.url = url;
		this.contentUrl = contentUrl;
	}
	
	public ADInfo(String url, String contentUrl, String contentTitle) {
		super();
		this.url = url;
		this.contentUrl = contentUrl;
		this.contentTitle = contentTitle;
	}
	
	public ADInfo(String id, String url, String contentUrl ,String contentTitle) {
		super();
		this.id = id;
		this.url = url;
		this.contentUrl = contentUrl;
		this.contentTitle = contentTitle;
	}
	
	public ADInfo(int titleId, String url, String contentUrl, String contentTitle,
				  String adAppActionPackageName, String adAppActionClassName) {
		super();
		this.titleId = titleId;
		this.url = url;
		this.contentUrl = contentUrl;
		this.contentTitle = contentTitle;
		this.adAppActionPackageName = adAppActionPackageName;
		this.adAppActionClassName = adAppActionClassName;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentUrl() {
		return contentUrl;
	}
	
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getAdAppActionPackageName() {
		return adAppActionPackageName;
	}

	public void setAdAppActionPackageName(String adAppActionPackageName) {
		this.adAppActionPackageName = adAppActionPackageName;
	}

	public String getAdAppActionClassName() {
		return adAppActionClassName;
	}

	public void setAdAppActionClassName(String adAppActionClassName) {
		this.adAppActionClassName = adAppActionClassName;
	}

}
