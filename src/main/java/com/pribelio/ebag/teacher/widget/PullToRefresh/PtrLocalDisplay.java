/*
 * Converts dp values to whole pixels using the system display density.
 */
package com.pribelio.ebag.teacher.widget.PullToRefresh;

import android.content.res.Resources;

/**
 * 屏幕尺寸换算
 */
public class PtrLocalDisplay {

    /**
     * dp 换算成像素
     */
    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 3dp at density 1.5 gives 4.5 + 0.5,
        // cast to 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
