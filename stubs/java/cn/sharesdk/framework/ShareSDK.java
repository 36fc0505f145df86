// Stand-in for ShareSDK 2.x's cn.sharesdk.framework.ShareSDK: SDK start and stop, no-ops.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }
}
