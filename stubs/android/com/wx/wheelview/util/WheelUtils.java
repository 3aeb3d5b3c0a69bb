// Stand-in for the unserved com.wx.wheelview library: unit helper.
package com.wx.wheelview.util;

import android.content.Context;

public class WheelUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
