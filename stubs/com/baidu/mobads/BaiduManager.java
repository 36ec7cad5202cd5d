// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: only the members
// that com.norremex.app.cordova_plugin.BaiduAd calls, showing a plain "Ad" placeholder.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BaiduManager {
    /** The app id last given to any ad class's setAppSid; an ad fails without one. */
    static String appSid;

    public static void init(Context context) {
    }

    static boolean hasAppSid() {
        return appSid != null && !appSid.isEmpty();
    }

    /** Ads answer their listeners on the main thread, after the call that started them. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Makes the view a solid placeholder with the word "Ad". */
    static <T extends TextView> T paint(T view, int colour) {
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
