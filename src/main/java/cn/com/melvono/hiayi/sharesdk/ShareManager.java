/*
 * Opens the ShareSDK one-key share panel, either with a caller-supplied image and URL or with
 * fixed app-level text and links. Both public showShare overloads pass their values to the private
 * one. The private one initializes the SDK, fills an OnekeyShare, and registers a callback that
 * rewrites the parameters for each platform just before sharing.
 */
package cn.com.melvono.hiayi.sharesdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareManager {

	/**
	 * Created eagerly, and the private constructor leaves getInstance as the only way to reach it.
	 */
	private static final ShareManager instance = new ShareManager();

	private String mShareText = "我为示例代言，扫一扫现在就加入。详情请登录官方网站:http://www.brand.example";
	private String mShareTitle = "我为示例代言，扫一扫现在就加入。详情请登录官方网站:";
	private String mShareUrl = "http://www.brand.example";
	private String mShareUrl2 = "Http://www.brand.example";

	private String mAppShareText = "我为示例代言，详情请登录官方网站:http://www.brand.example";
	private String mAppShareTitle = "我为示例代言，详情请登录官方网站:";
	private String mAppShareUrl = "http://www.brand.example";
	private String mAppShareUrl2 = "http://www.brand.example";

	private ShareManager() {
	}

	public static ShareManager getInstance() {
		return instance;
	}

	/**
	 * The caller's url serves as both the title link and the share link, while the QZone text
	 * comes from mShareUrl2.
	 */
	public void showShare(Context context, String imagePath, String url) {
		showShare(context, imagePath, mShareText, mShareTitle, url, mShareUrl2);
	}

	/**
	 * Passes no image, so the private method skips setImagePath because TextUtils.isEmpty(null) is
	 * true.
	 */
	public void showShare(Context context) {
		showShare(context, null, mAppShareText, mAppShareTitle, mAppShareUrl,
				mAppShareUrl2);
	}

	private void showShare(Context context, final String imagePath,
			final String shareText, final String shareTitle,
			final String shareUrl, final String shareUrl2) {

		// Runs on every call, before the OnekeyShare is built.
		ShareSDK.initSDK(context);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(shareTitle);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(shareText);
		// imagePath是图片的本地路径
		if (!TextUtils.isEmpty(imagePath)) {
			oks.setImagePath(imagePath);
		}
		// url是分享链接
		oks.setUrl(shareUrl);

		// 按平台调整分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// QQ and WeChat get an empty title and WeChat Moments uses the share text as its
				// title. Any other platform keeps the values set above.
				String name = platform.getName();
				if (QZone.NAME.equals(name)) {
					paramsToShare.setTitle(shareTitle);
					paramsToShare.setTitleUrl(shareUrl);
					// QZone's text becomes the second URL rather than shareText.
					paramsToShare.setText(shareUrl2);
				} else if (QQ.NAME.equals(name)) {
					paramsToShare.setTitle("");
				} else if (WechatMoments.NAME.equals(name)) {
					paramsToShare.setTitle(shareText);
				} else if (Wechat.NAME.equals(name)) {
					paramsToShare.setTitle("");
				}

			}
		});

		// Called last so the panel sees every setting and the callback.
		oks.show(context);

	}

}
