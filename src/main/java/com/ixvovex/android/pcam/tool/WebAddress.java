/*
 * Holds the server addresses the app calls. Fixed config and ad URLs are static constants; IPurl
 * and OverSeaIPurl are mutable statics, and each WebAddress instance builds its endpoint URLs
 * once, in the constructor, from IPurl and the session value stored under "cookies" in the
 * user_info preferences. A changed base URL or a new session therefore only takes effect in
 * instances created afterwards. isPRO and isSpecialID are plain string and array checks.
 */
package com.ixvovex.android.pcam.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class WebAddress {
	public static final String rootConfigUrl = "http://config-storage.example/prod_config/rollit/common-android/rootConfig.xml";
	public static final String webUri = "https://cloud.example/configserver/getConfigJson.do?app=rollit&version=1.1.0&fileName=config.json";
	public static final String bannerWebUri = "https://cloud.example/adserver/adversFetch.do?deviceId=123&init=true&advertuserId=3";
	public static final String BNWebUri = "https://cloud.example/adserver/adversFetch.do?deviceId=123&init=true&advertuserId=2";

	/**
	 * Query prefix that every session-bound endpoint appends, followed directly by the stored
	 * session value.
	 */
	public static String parleySession = "?parley_session_id=";
	public static String eventWebUri = "";
	/**
	 * Not final: the constructor reads whatever value these hold at the moment it runs.
	 */
	public static String OverSeaIPurl = "http://oversea.app-server.example/parleyserver/";
	public static String IPurl = "http://www.app-server.example/parleyserver/";

	/**
	 * True only for an exact, case-sensitive match with IPurl's initial text; any other base,
	 * including OverSeaIPurl or the same address without its trailing slash, gives false. A null
	 * argument throws.
	 */
	public static boolean isPRO(String ipurl) {
		if (ipurl.equals("http://www.app-server.example/parleyserver/")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Linear list scanned by isSpecialID; its one entry equals WCTTitleID.
	 */
	public static int SpecialID[] = { 477 };

	/**
	 * 特殊活动ID，WCT
	 */
	public static int WCTTitleID = 477;

	/**
	 * 特殊活动ID，WCT 名字
	 */
	public static String WCTTitleName = "愿望成真";

	/**
	 * WCT web地址
	 */
	public static String dreamAchieveH5Site = "http://wct.partner.example/wctphone/";

	public static String checkIP = "http://m.partner.example/booking/authentication/checkip";

	/**
	 * Returns on the first match; with the current one-entry array, only a tagId equal to
	 * WCTTitleID gives true.
	 */
	public static boolean isSpecialID(int tagId) {
		boolean isSpecialID = false;
		for (int i = 0; i < SpecialID.length; i++) {
			if (tagId == SpecialID[i]) {
				isSpecialID = true;
				break;
			}
		}
		return isSpecialID;
	}

	/**
	 * Public fields filled only by the constructor; they are plain strings, so later changes to
	 * IPurl or to the stored session do not update them.
	 */
	public String getPinUrl, loginUrl, editprofile, mv_uploadfile, lbs_sendlocation, eventDetailUrl, mvLikeUrl, mvGetCommentUrl, mvCommentUrl, userGetMVListUrl, userGetMessageUrl, userSendFeedbackUrl, logoutUri, searchEventsUrl, mvGetcontributions, eventDefaultorrecommendtag,
			eventCreate, eventSearch,userCheckversion, mvDelUrl, mvShare, mvStatus, editMv, reportMv, mvDetailUrl, mvGetNearbyUser, eventCreateGroup, eventInviteUsers, groupmembers, joinorquitgroup, groupMsg, getMapVideoInfo,searchPlayer,
			joinlotus, mvBrowse, personVideo, groupInfoSite, overseaUploadVideo;

	public WebAddress(Context context) {
		super();
		// Reads the same user_info file that SPUtil uses; a missing session value yields an empty
		// string, so URLs still end in the bare query prefix.
		SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Endpoints such as getPinUrl, loginUrl, userCheckversion and mvBrowse carry no session
		// suffix.
		getPinUrl = IPurl + "user/getpin";
		loginUrl = IPurl + "user/login";
		editprofile = IPurl + "user/editprofile" + parleySession + prefs.getString("cookies", "");
		// Example: with a stored session value S, this becomes IPurl + "mv/uploadfile" +
		// parleySession + S; every session-bound line follows this shape.
		mv_uploadfile = IPurl + "mv/uploadfile" + parleySession + prefs.getString("cookies", "");
		lbs_sendlocation = IPurl + "lbs/sendlocation" + parleySession + prefs.getString("cookies", "");
		eventDetailUrl = IPurl + "event/detail" + parleySession + prefs.getString("cookies", "");
		mvLikeUrl = IPurl + "mv/like" + parleySession + prefs.getString("cookies", "");
		mvGetCommentUrl = IPurl + "mv/getcomments" + parleySession + prefs.getString("cookies", "");
		mvCommentUrl = IPurl + "mv/comment" + parleySession + prefs.getString("cookies", "");
		userGetMVListUrl = IPurl + "user/getmvlist" + parleySession + prefs.getString("cookies", "");
		userGetMessageUrl = IPurl + "user/getmessages" + parleySession + prefs.getString("cookies", "");
		userSendFeedbackUrl = IPurl + "user/sendfeedback" + parleySession + prefs.getString("cookies", "");
		logoutUri = IPurl + "user/logout" + parleySession + prefs.getString("cookies", "");
		searchEventsUrl = IPurl + "lbs/searchevents" + parleySession + prefs.getString("cookies", "");
		mvGetcontributions = IPurl + "mv/getcontributions" + parleySession + prefs.getString("cookies", "");
		eventDefaultorrecommendtag = IPurl + "event/defaultorrecommendtag" + parleySession + prefs.getString("cookies", "");
		eventCreate = IPurl + "event/create" + parleySession + prefs.getString("cookies", "");
		eventSearch = IPurl + "event/search" + parleySession + prefs.getString("cookies", "");
		userCheckversion = IPurl + "user/checkversion";
		mvDelUrl = IPurl + "mv/delete" + parleySession + prefs.getString("cookies", "");
		mvShare = IPurl + "/mv/getpath" + parleySession + prefs.getString("cookies", "");
		mvStatus = IPurl + "mv/status" + parleySession + prefs.getString("cookies", "");
		editMv = IPurl + "mv/edit" + parleySession + prefs.getString("cookies", "");
		reportMv = IPurl + "mv/tipoff" + parleySession + prefs.getString("cookies", "");
		mvDetailUrl = IPurl + "mv/detail" + parleySession + prefs.getString("cookies", "");
		mvGetNearbyUser = IPurl + "lbs/getnearbyusers" + parleySession + prefs.getString("cookies", "");
		eventCreateGroup = IPurl + "event/creategroup" + parleySession + prefs.getString("cookies", "");
		eventInviteUsers = IPurl + "event/inviteusers" + parleySession + prefs.getString("cookies", "");
		groupmembers = IPurl + "user/groupmembers" + parleySession + prefs.getString("cookies", "");
		joinorquitgroup = IPurl + "user/joinorquitgroup" + parleySession + prefs.getString("cookies", "");
		groupMsg = IPurl + "event/groupmsg" + parleySession + prefs.getString("cookies", "");
		getMapVideoInfo = IPurl + parleySession + prefs.getString("cookies", "");
		searchPlayer = IPurl + "user/searchplayer" + parleySession + prefs.getString("cookies", "");
		joinlotus = IPurl + "mv/joinlotus" + parleySession + prefs.getString("cookies", "");
		mvBrowse = IPurl + "mv/browse";
		personVideo = IPurl + "mv/personvideo" + parleySession + prefs.getString("cookies", "");
		groupInfoSite = IPurl + "user/newgroupmembers" + parleySession + prefs.getString("cookies", "");
		// The only endpoint built on OverSeaIPurl instead of IPurl, with the same session suffix.
		overseaUploadVideo = OverSeaIPurl + "mv/uploadfile" + parleySession + prefs.getString("cookies", "");

	}

}
