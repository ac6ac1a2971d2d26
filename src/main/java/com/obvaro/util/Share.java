/*
 * Builds and shows a social share panel for WeChat chat, WeChat Moments, QQ and Sina Weibo, plus a
 * custom copy-link entry. The constructor trims and orders the panel's platforms, then calls init,
 * which registers each platform handler and the copy-link entry on mController. show opens the
 * panel, then fills per-platform content from one ShareParam. showChat skips the panel and sends a
 * webpage message straight to a WeChat chat through the WeChat API. init and show cast context to
 * Activity, so the context must be an Activity.
 */
package com.obvaro.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.obvaro.activity.BaseActivity;
import com.obvaro.activity.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class Share {

	/**
	 * This ID and secret go to both WeChat handlers in init and to the API object built in
	 * getIWXAPI, so a change affects every WeChat path.
	 */
	String appID = "YOUR_WX_APP_ID";
	String appSecret = "YOUR_WX_APP_SECRET";
	protected Context context;
	/**
	 * The service is looked up by this descriptor string; sinaShare looks it up again with the
	 * same string instead of using this field.
	 */
	protected UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public Share(Context context) {
		this.context = context;
		// Platforms are removed before ordering, so the panel is left with the rest, led by
		// WeChat, Moments and Sina.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
		// Runs after the config changes so handlers and the copy-link entry are added to the
		// already trimmed controller.
		init();
	}

	public void init() {
		CustomPlatform copy = new CustomPlatform("copy_link", "复制链接 ",
				R.mipmap.copy);

		copy.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity entity,
					SocializeListeners.SnsPostListener listener) {
				// The toast appears before the copy. The context given to this listener is cast to
				// BaseActivity below, so the panel must be opened from a BaseActivity or the cast
				// throws ClassCastException.
				Toast.makeText(context, "复制链接成功", Toast.LENGTH_SHORT).show();
				String content = entity.getShareContent();
				// Gets a handle to the clipboard service.
				ClipboardManager myClipboard = (ClipboardManager) ((BaseActivity) context)
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip = ClipData.newPlainText("shareContent", content);
				// The entity's share text is copied as plain text labelled shareContent, replacing
				// the current primary clip.
				myClipboard.setPrimaryClip(myClip);
			}
		};

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appID, appSecret);
		// A second handler with the same credentials; setToCircle makes it serve Moments rather
		// than a chat, which is why two WeChat handlers are registered.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置QQ的appId和app key
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// The QQ handler above casts context to Activity, so building a Share from a non-Activity
		// context throws there.
		qqSsoHandler.addToSocialSDK();
		mController.getConfig().addCustomPlatform(copy);
	}

	/**
	 * The panel is opened first, and the content for each platform is set on the controller
	 * afterwards.
	 */
	public void show(ShareParam shareParam) {
		mController.openShare((Activity) context, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// Only status code 200 shows the success toast; any other code ends without
				// feedback.
				if (stCode == 200) {
					Toast.makeText(context, "分享成功 ", Toast.LENGTH_SHORT).show();
				}
			}
		});

		weixinShare(shareParam);

		qqShare(shareParam);

		// 新浪微博
		sinaShare(shareParam);

	}

	private void sinaShare(ShareParam shareParam) {
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");

		// Sina gets one text made of a fixed prefix, the content, a newline and the link, e.g.
		// content C and link L give prefix + "C\nL".
		mController.setShareContent("（你拼么分享）" + shareParam.content + "\n"
				+ shareParam.link);
		// iconPath is passed to UMImage without any null check here.
		mController.setShareMedia(new UMImage(context, shareParam.iconPath));
	}

	/**
	 * 只支持微信好友
	 * 
	 * @param shareParam
	 */
	public void showChat(ShareParam shareParam) {
		// Skips the share panel and goes straight to the WeChat API.
		weixinShareOnlyChat(shareParam);
	}

	/**
	 * Both media objects carry the same title, text, link and icon; they differ only in type, one
	 * for chat and one for Moments.
	 */
	public void weixinShare(ShareParam shareParam) {

		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareParam.content);
		weixinContent.setTitle(shareParam.title);
		weixinContent.setTargetUrl(shareParam.link);
		weixinContent.setShareImage(new UMImage(context, shareParam.iconPath));

		mController.setShareMedia(weixinContent);

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareParam.content);
		circleMedia.setTitle(shareParam.title);
		circleMedia.setShareImage(new UMImage(context, shareParam.iconPath));
		circleMedia.setTargetUrl(shareParam.link);
		mController.setShareMedia(circleMedia);
	}

	private static final int CIRCLE_SUPPORT_API = 0x21020001;

	/**
	 * 只支持微信好友
	 * 
	 * @param shareParam
	 */
	public void weixinShareOnlyChat(ShareParam shareParam) {
		// A new API object is created and registered on every call.
		IWXAPI iwxapi = getIWXAPI(context);
		// If WeChat is not installed, only a long toast is shown and nothing is sent.
		if (!iwxapi.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信,请安装微信后才能使用分享功能!",
					Toast.LENGTH_LONG).show();
		} else {
			WXTextObject wxTextObject = new WXTextObject();
			wxTextObject.text = shareParam.content;
			// 创建一个WXWebpageObject对象，用于封装要发送的URL
			WXWebpageObject wxWebpageObject = new WXWebpageObject();
			// 设置URL
			wxWebpageObject.webpageUrl = shareParam.link;

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage mediaMessage = new WXMediaMessage(wxWebpageObject);

			// The description carries the share text and the title is fixed, so shareParam.title
			// is not read on this path.
			mediaMessage.description = shareParam.content;
			mediaMessage.title = "你拼么分享";

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// transaction用于唯一标识一个请求
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = mediaMessage;
			req.scene = SendMessageToWX.Req.WXSceneSession;

			// 调用api 接口发送数据到微信
			iwxapi.sendReq(req);
		}
	}

	/**
	 * 获取IWXAPI以调用微信相关接口
	 * 
	 * @param context
	 * @return
	 */
	public IWXAPI getIWXAPI(Context context) {
		// The API is registered with appID before it is returned, so the caller can send requests
		// right away.
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appID);
		// 将应用的appID注册到微信
		iwxapi.registerApp(appID);
		return iwxapi;
	}

	public void qqShare(ShareParam shareParam) {
		// 设置分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(shareParam.title);
		qqShareContent.setShareContent(shareParam.content);
		// QQ gets the app launcher icon as its image rather than shareParam.iconPath.
		qqShareContent.setShareImage(new UMImage(context, R.mipmap.ic_launcher));
		qqShareContent.setTargetUrl(shareParam.link);
		mController.setShareMedia(qqShareContent);
	}

	/**
	 * A plain holder for one share, with public fields that nothing checks. The methods read its
	 * fields directly; showChat uses only content and link, and qqShare ignores iconPath.
	 */
	public static class ShareParam {
		public String title;
		public String content;
		public String link;
		public String iconPath;
	}

}
