/*
 * Wraps a Umeng social service for WeChat sharing. Each share method fills a reused content object
 * with text, title, link and image, sets it as the controller's media and calls directShare, which
 * targets the platform without a picker. Empty text is replaced by a fixed default. The share
 * listeners are empty, so no outcome is reported back. shareToSinaWeiBo only registers a Sina SSO
 * handler.
 */
package com.ixvovex.android.pcam.sharedout;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 第三方分享工具类
 * */
public class SharedManager{
	/**
	 * Uses the same service key as ShareToThirdActivity's controller.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public SharedManager() {
	}

	/**
	 * One content object per manager, reused so that each call overwrites all four fields.
	 */
	CircleShareContent circleMedia = new CircleShareContent();
/**
 * 分享到朋友圈
 * */
	public void shareToWeChatCircle(final Activity act,final String link, final String content,final  String title,String image){
		String localContent ;
		// Only an exactly empty string gets the default text, so whitespace-only text is kept.
		if (content.equals("")) {
			localContent = "我的拍乐微视频";
		} else {
			localContent = content;
		}
		// 设置分享文字
		circleMedia.setShareContent(localContent);
		// 设置分享标题
		circleMedia.setTitle(title);
		// 设置分享内容跳转URL
		circleMedia.setTargetUrl(link);
		// 设置分享图片
		circleMedia.setShareMedia(new UMImage(act, image));
		mController.setShareMedia(circleMedia);
		// Shares to WeChat Moments. Start and completion are ignored, so the caller never learns
		// the result.
		mController.directShare(act, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			}
		});

	}

	WeiXinShareContent weixinContent = new WeiXinShareContent();

/**
 * 分享到微信朋友
 * */
	public void shareToWeChatFriends(final Activity act,String link,String content,String title,String image) {
		String localContent ;
		// Same defaulting rule as for Moments, applied to the chat share.
		if (content.equals("")) {
			localContent = "我的拍乐微视频";
		} else {
			localContent = content;
		}
		// 设置分享文字
		weixinContent.setShareContent(localContent);
		// 设置分享标题
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(link);
		// 设置分享图片
		weixinContent.setShareMedia(new UMImage(act, image));
		mController.setShareMedia(weixinContent);
		mController.directShare(act, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			}
		});
	}
	/**
	 * 分享到新浪微博
	 * */
	public void shareToSinaWeiBo() {

		// Only registers the handler. The activity's onActivityResult later finds it by request
		// code.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

}
