// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: a splash that puts a
// solid "Ad" placeholder in its container, with only the members that
// com.norremex.app.cordova_plugin.BaiduAd calls.
package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    public static void setAppSid(Context context, String appSid) {
        BaiduManager.appSid = appSid;
    }

    /** Fails without an app id, else presents in the container. */
    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener,
                    String adPlaceId, boolean canClick) {
        BaiduManager.post(new Runnable() {
            @Override
            public void run() {
                if (!BaiduManager.hasAppSid()) {
                    listener.onAdFailed("no app id");
                    return;
                }
                container.addView(BaiduManager.paint(new TextView(context), 0xFF1565C0),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
            }
        });
    }
}
