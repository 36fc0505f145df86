// Stand-in for xUtils3's org.xutils.common.util.DensityUtil: dp to px with the app's screen density.
package org.xutils.common.util;

import org.xutils.x;

public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * x.app().getResources().getDisplayMetrics().density + 0.5f);
    }
}
