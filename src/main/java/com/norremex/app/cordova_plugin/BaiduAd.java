/*
 * Shows and closes Baidu splash, banner and interstitial ads, keeping at most one ad of each kind
 * per activity in the static allAds map. Each show method returns the ad already in its slot if
 * there is one. Otherwise it builds the SDK object, wraps it in an AdObject and stores it in that
 * activity's entry. AdObject.closeAd tears the ad down and, for banners and interstitials, clears
 * the slot and drops the entry once all three slots are empty; the splash slot is cleared by its
 * dialog's dismiss listener. The show methods pass the AppID and adPlaceId that init reads, so
 * init must run first.
 */
package com.norremex.app.cordova_plugin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.norremex.app.AppActivity;
import com.norremex.app.AppInfo;
import com.norremex.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BaiduAd {
    private static final String TAG = "BaiduAd";
    /**
     * Set by init; passed to every SDK setAppSid call and also as the interstitial's constructor
     * argument.
     */
    public static String AppID;
    /**
     * Used only by the splash ad.
     */
    public static String adPlaceId;
    /**
     * Countdown length in seconds when no timeout is given; the plugin also falls back to it when
     * its argument is missing.
     */
    public static int SplashAdTimeout = 5;

    /**
     * One slot per ad kind for a single activity; null means that kind is not showing.
     */
    private static class ActivityAds {
        public AdObject<Dialog> splashAd = null;
        public AdObject<AdView> bannerAd = null;
        public AdObject<InterstitialAd> interAd = null;

        /**
         * Callers remove the activity's entry from allAds once this is true, so the map holds no
         * empty entries.
         */
        public boolean isEmpty() {
            return splashAd == null && bannerAd == null && interAd == null;
        }
    }

    /**
     * Entries are created lazily by the show methods and removed by the close paths when every
     * slot is null.
     */
    private static HashMap<AppActivity, ActivityAds> allAds = new HashMap<>();
    /**
     * Target of the overloads that take no activity, so it must be set before they are called.
     */
    public static AppActivity appActivity;

    public static void init() {
        AppID = AppInfo.MetaData.getString("BaiduMobAd_APP_ID");
        adPlaceId = AppInfo.MetaData.getString("BAIDUMOB_ADPLACEID");
    }

    /**
     * Iterates over a copy, because a banner's or interstitial's closeAd can remove its activity's
     * entry from allAds during the loop.
     */
    public static void closeAllAd() {
        for(Map.Entry<AppActivity, ActivityAds> item : new HashMap<>(allAds).entrySet()) {
            ActivityAds aads = item.getValue();
            if(aads.splashAd != null) {
                aads.splashAd.closeAd();
            }
            if(aads.bannerAd != null) {
                aads.bannerAd.closeAd();
            }
            if(aads.interAd != null) {
                aads.interAd.closeAd();
            }
        }
        // Clears entries whose splash slot waits for its dismiss listener.
        allAds.clear();
    }

    /**
     * Removes the entry right away, even though a splash slot is only cleared later by its dismiss
     * listener; that listener's identity check then finds no entry and leaves the map alone.
     */
    public static void closeAllAd(AppActivity appActivity) {
        ActivityAds aads = allAds.get(appActivity);
        if(aads != null) {
            if(aads.splashAd != null) {
                aads.splashAd.closeAd();
            }
            if(aads.bannerAd != null) {
                aads.bannerAd.closeAd();
            }
            if(aads.interAd != null) {
                aads.interAd.closeAd();
            }
            allAds.remove(appActivity);
        }
    }

    public static void showSplashAd() {
        showSplashAd(BaiduAd.appActivity, SplashAdTimeout);
    }

    public static void showSplashAd(AppActivity activity) {
        showSplashAd(activity, SplashAdTimeout);
    }

    public static void showSplashAd(int timeseconds) {
        showSplashAd(BaiduAd.appActivity, timeseconds);
    }

    /**
     * Returns the existing splash for this activity without showing a second one. Otherwise the ad
     * loads into the dialog's ad_layout, and the countdown text stays hidden until the SDK reports
     * the ad present.
     */
    public static AdObject<Dialog> showSplashAd(final AppActivity activity, final int timeseconds) {
        ActivityAds aads = allAds.get(activity);
        if(aads == null) {
            aads = new ActivityAds();
        } else {
            if(aads.splashAd != null) return aads.splashAd;
        }
        // A final copy is needed for the dismiss listener, which must clear the slot of this exact
        // entry.
        final ActivityAds faads = aads;
        final Dialog splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
        final AdObject<Dialog> object = new AdObject<>(AdObject.SPLASH_AD, splashDialog, activity);
        splashDialog.setContentView(R.layout.ad_splash);
        // The back key cannot dismiss it, so only the countdown, a load failure or closeAd end the
        // splash.
        splashDialog.setCancelable(false);
        splashDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        FrameLayout adLayout = splashDialog.findViewById(R.id.ad_layout);
        final TextView timeoutTextView = splashDialog.findViewById(R.id.time_out_count);
        timeoutTextView.setVisibility(View.GONE);
        // The dismiss listener is the only place the splash slot is cleared, so a dismiss from a
        // timeout, a failure or closeAd all release it the same way. It runs after the dismiss, so
        // it removes the entry only while it is still this one, not one registered after a close.
        splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                faads.splashAd = null;
                if(faads.isEmpty() && allAds.get(activity) == faads) allAds.remove(activity);
            }
        });
        // Showing is posted rather than done inline, so the SDK setup and the registration in
        // allAds below finish before the dialog appears. The no-argument Handler needs a Looper on
        // the calling thread; the plugin calls this on the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                splashDialog.show();
            }
        });
        BaiduManager.init(activity);
        SplashAd.setAppSid(activity, AppID);
        // The inherited onAdFailed dismisses the dialog, which frees the slot through the dismiss
        // listener.
        new SplashAd(activity, adLayout, new BaiduSplashAdListener(activity, splashDialog) {
            @Override
            public void onAdPresent() {
                Log.i(TAG, "BaiduSplashAdListener.onAdPresent");
                // The first label shows the full timeout before any tick, for example "5 秒" for 5.
                timeoutTextView.setText(String.format("%s 秒", Integer.toString(timeseconds)));
                timeoutTextView.setVisibility(View.VISIBLE);
                final Timer timer = new Timer();
                // The first tick runs one second after the ad appears, so a timeout of 5 shows "5
                // 秒" and then counts 4, 3, 2, 1 before dismissing at 0. A timeout of 0 or less
                // is dismissed on the first tick.
                timer.scheduleAtFixedRate(new TimerTask() {
                    private int leftTime = timeseconds;
                    @Override
                    public void run() {
                        // Timer ticks run on a background thread, so every change to leftTime and
                        // the views is moved to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                leftTime--;
                                if(leftTime <= 0) {
                                    if(splashDialog.isShowing()) splashDialog.dismiss();
                                    timer.cancel();
                                    timeoutTextView.setVisibility(View.GONE);
                                }
                                timeoutTextView.setText(String.format("%s 秒", Integer.toString(leftTime)));
                            }
                        });
                    }
                }, 1000, 1000);
            }
        }, adPlaceId, true);

        // The slot is filled after the SplashAd is built, and the entry is put back in case it was
        // newly created above.
        aads.splashAd = object;
        allAds.put(activity, aads);
        return object;
    }

    /**
     * closeAd only dismisses the dialog, so splashAd is still set when isEmpty runs here; removing
     * the entry is normally left to the dismiss listener.
     */
    public static void closeSplashAd(AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if(aads != null && aads.splashAd != null) {
            aads.splashAd.closeAd();
            if(aads.isEmpty()) allAds.remove(activity);
        }
    }

    /**
     * Reuses an existing banner. A new one is appended as the last child of the content view's
     * first child, which must be a LinearLayout, at full width.
     */
    public static AdObject<AdView> showBannerAd(AppActivity appActivity) {
        ActivityAds aads = allAds.get(appActivity);
        if(aads == null) {
            aads = new ActivityAds();
        } else {
            if(aads.bannerAd != null) return aads.bannerAd;
        }
        BaiduManager.init(appActivity);
        AdSettings.setKey(new String[]{"baidu", "中 国 "});
        AdView.setAppSid(appActivity, AppID);
        final AdView adView = new AdView(appActivity);
        final AdObject<AdView> bannerAdObj = new AdObject<>(AdObject.BANNER_AD, adView, appActivity);
        // A failed load closes the banner, which removes its view and frees the slot so a later
        // call can retry.
        adView.setListener(new BaiduAdListener(appActivity, adView) {
            @Override
            public void onAdFailed(String reason) {
                Log.w(TAG, "Baidu Banner Ad Failed: " + reason);
                bannerAdObj.closeAd();
            }
        });

        // Registered before the view is attached, so a failure callback's closeAd finds the entry.
        aads.bannerAd = bannerAdObj;
        allAds.put(appActivity, aads);

        FrameLayout rootView = appActivity.findViewById(android.R.id.content);
        ((LinearLayout) rootView.getChildAt(0)).addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bannerAdObj;
    }

    /**
     * closeAd already clears the slot and may remove the entry; the check here repeats that
     * removal.
     */
    public static void closeBannerAd(AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if(aads != null && aads.bannerAd != null) {
            aads.bannerAd.closeAd();
            if(aads.isEmpty()) allAds.remove(activity);
        }
    }

    /**
     * Reuses an existing interstitial. A new one loads, shows itself when the SDK reports it
     * ready, and closes itself on failure or dismissal.
     */
    public static AdObject<InterstitialAd> showInterstitialAd(final AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if(aads == null) {
            aads = new ActivityAds();
        } else {
            if(aads.interAd != null) return aads.interAd;
        }
        BaiduManager.init(activity);
        InterstitialAd.setAppSid(activity, AppID);
        final InterstitialAd interAd = new InterstitialAd(activity, AppID);
        final AdObject<InterstitialAd> object = new AdObject<>(AdObject.INTERSTITIAL_AD, interAd, activity);
        interAd.setListener(new BaiduInterstitialAdListener(activity, interAd) {
            @Override
            public void onAdReady() {
                Log.i("InterstitialAd", "onAdReady");
                interAd.showAd(activity);
            }
            @Override
            public void onAdPresent() {
                Log.i("InterstitialAd", "onAdPresent");
            }
            @Override
            public void onAdClick(InterstitialAd interstitialAd) {
                Log.i("InterstitialAd", "onAdClick");
            }
            @Override
            public void onAdFailed(String reason) {
                Log.i("InterstitialAd", "onAdFailed");
                // Failure destroys the SDK object and frees the slot, so a later show loads anew.
                object.closeAd();
            }
            @Override
            public void onAdDismissed() {
                Log.i("InterstitialAd", "onAdDismissed");
                // Frees the slot and unhooks, as a close does.
                object.closeAd();
            }
        });

        // Registered before loadAd, so a closeAd from the listener finds this activity's entry.
        aads.interAd = object;
        allAds.put(activity, aads);
        interAd.loadAd();
        return object;
    }

    /**
     * closeAd destroys the interstitial and frees its slot.
     */
    public static void closeInterstitialAd(AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if(aads != null && aads.interAd != null) {
            aads.interAd.closeAd();
            if(aads.isEmpty()) allAds.remove(activity);
        }
    }

    /**
     * Wraps one SDK ad object together with its activity, and carries the hook that closes it from
     * the activity's hookEndActivity list.
     */
    public static class AdObject<T> {
        public int adType = 0;
        public T adObj;
        public AppActivity appActivity;

        public final static int SPLASH_AD = 0;
        public final static int BANNER_AD = 1;
        public final static int INTERSTITIAL_AD = 3;

        public AdObject(int type, T obj, AppActivity activity) {
            adType = type;
            adObj = obj;
            appActivity = activity;
            // Each wrapper adds its own hook; closeAd removes it again.
            appActivity.hookEndActivity.add(hookEndActivity);
        }

        private Runnable hookEndActivity = new Runnable() {
            @Override
            public void run() {
                closeAd();
            }
        };

        /**
         * Chooses the teardown by the runtime type of adObj. The hook is removed first, so after
         * any close path the activity holds nothing that calls this ad again.
         */
        public void closeAd() {
            appActivity.hookEndActivity.remove(hookEndActivity);
            // Dismisses only when showing, so repeated closes are ignored. The splash slot is then
            // cleared by the dismiss listener, not here.
            if(adObj instanceof Dialog) {
                Dialog splashDialog = (Dialog) adObj;
                if(splashDialog.isShowing()) splashDialog.dismiss();
            } else if(adObj instanceof AdView) {
                AdView adView = (AdView) adObj;
                FrameLayout rootView = appActivity.findViewById(android.R.id.content);
                ((LinearLayout) rootView.getChildAt(0)).removeView(adView);
                // The banner and interstitial branches update allAds here; the splash slot is cleared
                // by its dismiss listener.
                ActivityAds aads = allAds.get(appActivity);
                aads.bannerAd = null;
                if(aads.isEmpty()) allAds.remove(appActivity);
            } else if(adObj instanceof InterstitialAd) {
                InterstitialAd interAd = (InterstitialAd) adObj;
                interAd.destroy();
                ActivityAds aads = allAds.get(appActivity);
                aads.interAd = null;
                if(aads.isEmpty()) allAds.remove(appActivity);
            }
        }
    }

    /**
     * No-op base listener, so the anonymous subclass overrides only the callbacks it needs.
     */
    private static class BaiduAdListener implements AdViewListener {
        private AppActivity appActivity;
        private AdView adView;

        public BaiduAdListener(AppActivity activity, AdView view) {
            appActivity = activity;
            adView = view;
        }

        @Override
        public void onAdClick(JSONObject jsonObject) {
        }

        @Override
        public void onAdFailed(String reason) {
        }

        @Override
        public void onAdReady(AdView view) {
        }

        @Override
        public void onAdShow(JSONObject jsonObject) {
        }

        @Override
        public void onAdSwitch() {
        }
    }

    /**
     * Base splash listener: any load failure ends the splash by dismissing its dialog.
     */
    private static class BaiduSplashAdListener implements SplashAdListener {
        private AppActivity appActivity;
        private Dialog splashDialog;

        public BaiduSplashAdListener(AppActivity activity, Dialog dialog) {
            appActivity = activity;
            splashDialog = dialog;
        }

        @Override
        public void onAdDismissed() {
            Log.i(TAG, "BaiduSplashAdListener.onAdDismissed");
        }

        @Override
        public void onAdFailed(String errmsg) {
            Log.e(TAG, "BaiduSplashAdListener.onAdFailed: " + errmsg);
            splashDialog.dismiss();
        }

        @Override
        public void onAdPresent() {
            Log.i(TAG, "BaiduSplashAdListener.onAdPresent");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "BaiduSplashAdListener.onAdClick");
        }
    }

    /**
     * No-op base listener; showInterstitialAd overrides the callbacks it needs.
     */
    private static class BaiduInterstitialAdListener implements InterstitialAdListener {
        private AppActivity appActivity;
        private InterstitialAd interAd;

        public BaiduInterstitialAdListener(AppActivity activity, InterstitialAd adobj) {
            appActivity = activity;
            interAd = adobj;
        }

        @Override
        public void onAdReady() {
        }

        @Override
        public void onAdPresent() {
        }

        @Override
        public void onAdClick(InterstitialAd interstitialAd) {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdFailed(String s) {
        }
    }
}
