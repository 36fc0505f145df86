// Stand-in for ShareSDK onekeyshare's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback: adjusts share content per platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
