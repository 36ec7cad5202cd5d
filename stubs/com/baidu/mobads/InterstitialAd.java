// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: an interstitial shown
// as a dialog with a solid "Ad" placeholder, with only the members that
// com.norremex.app.cordova_plugin.BaiduAd calls.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private Dialog dialog;
    private boolean destroyed = false;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public static void setAppSid(Context context, String appSid) {
        BaiduManager.appSid = appSid;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Fails without an app id, else is ready to show. */
    public void loadAd() {
        BaiduManager.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (!BaiduManager.hasAppSid()) {
                    listener.onAdFailed("no app id");
                } else {
                    listener.onAdReady();
                }
            }
        });
    }

    /** Shows the ad in a dialog; the user's close of it dismisses the ad. */
    public void showAd(Activity activity) {
        if (destroyed) return;
        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
        dialog.setContentView(BaiduManager.paint(new TextView(activity), 0xFF2E7D32));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!destroyed) listener.onAdDismissed();
            }
        });
        dialog.show();
        BaiduManager.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
            }
        });
    }

    /** Closes the ad without onAdDismissed. */
    public void destroy() {
        destroyed = true;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
