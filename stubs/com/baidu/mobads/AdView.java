// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: a banner that shows
// a solid "Ad" placeholder, with only the members that com.norremex.app.cordova_plugin.BaiduAd calls.
package com.baidu.mobads;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        BaiduManager.paint(this, 0xFFE65100);
    }

    public static void setAppSid(Context context, String appSid) {
        BaiduManager.appSid = appSid;
    }

    /** Starts the banner's request: it fails without an app id, else it is ready and shown. */
    public void setListener(final AdViewListener listener) {
        BaiduManager.post(new Runnable() {
            @Override
            public void run() {
                if (!BaiduManager.hasAppSid()) {
                    listener.onAdFailed("no app id");
                    return;
                }
                listener.onAdReady(AdView.this);
                listener.onAdShow(new JSONObject());
            }
        });
    }
}
