// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushManager: push registration, a no-op.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushManager {
    private XGPushManager() {
    }

    public static void registerPush(Context context, String account) {
    }

    public static void setTag(Context context, String tag) {
    }
}
