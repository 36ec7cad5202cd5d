/*
 * Exposes BaiduAd to JavaScript as a Cordova plugin. execute maps each action name to a handler
 * that queues its work and returns true at once, before that work runs. Ad actions run on the UI
 * thread against the activity captured in initialize, while DisableAd runs on Cordova's thread
 * pool and stores a flag in shared preferences. Only DisableAd reports success back to JavaScript.
 */
package com.norremex.app.cordova_plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norremex.app.AppActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class BaiduAdPlugin extends CordovaPlugin {
    private static final String TAG = "BaiduAdPlugin";

    private CordovaWebView appWebview;
    private AppActivity appActivity;

    public BaiduAdPlugin() {
        Log.i(TAG, "创建插件实例");
    }

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webview) {
        super.initialize(cordova, webview);
        this.appWebview = webview;
        // The host activity must be an AppActivity, because every handler passes it to BaiduAd.
        this.appActivity = (AppActivity)cordova.getActivity();
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean ret = false;
        switch (action) {
            case "DisableAd":
                ret = pluginAPIDisableAd(args, callbackContext);
                break;
            case "CloseActivityAd":
                ret = pluginAPICloseActivityAd(args, callbackContext);
                break;
            case "CloseAllAd":
                ret = pluginAPICloseAllAd(args, callbackContext);
                break;
            case "ShowSplashAd":
                ret = pluginAPIShowSplashAd(args, callbackContext);
                break;
            case "CloseSplashAd":
                ret = pluginAPICloseSplashAd(args, callbackContext);
                break;
            case "ShowBannerAd":
                ret = pluginAPIShowBannerAd(args, callbackContext);
                break;
            case "CloseBannerAd":
                ret = pluginAPICloseBannerAd(args, callbackContext);
                break;
            case "ShowInterstitialAd":
                ret = pluginAPIShowInterstitialAd(args, callbackContext);
                break;
            case "CloseInterstitialAd":
                ret = pluginAPICloseInterstitialAd(args, callbackContext);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * args[0] is read as a boolean; if it is missing or not a boolean the flag stays false, so
     * calling with no arguments stores false. apply writes to disk asynchronously, and success is
     * sent without waiting for that write.
     */
    private boolean pluginAPIDisableAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.cordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                boolean disableAd = false;
                try {
                    disableAd = args.getBoolean(0);
                } catch (JSONException e) {
                }
                SharedPreferences preferences = cordova.getActivity().getSharedPreferences("clear",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("disable_ad", disableAd);
                editor.apply();
                callbackContext.success();
            }
        });
        return true;
    }

    /**
     * Closes only this plugin's activity; CloseAllAd closes the ads of every activity in allAds.
     */
    private boolean pluginAPICloseActivityAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaiduAd.closeAllAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPICloseAllAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaiduAd.closeAllAd();
            }
        });
        return true;
    }

    /**
     * args[0] is the countdown in seconds, for example [3] for three seconds; if it is missing or
     * not an int, SplashAdTimeout is used.
     */
    private boolean pluginAPIShowSplashAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int timeout;
                try {
                    timeout = args.getInt(0);
                } catch (JSONException e) {
                    timeout = BaiduAd.SplashAdTimeout;
                }
                BaiduAd.showSplashAd(appActivity, timeout);
            }
        });
        return true;
    }

    private boolean pluginAPICloseSplashAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaiduAd.closeSplashAd(appActivity);
            }
        });
        return true;
    }

    /**
     * Calling this again while a banner is showing reuses it instead of adding a second view.
     */
    private boolean pluginAPIShowBannerAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaiduAd.showBannerAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPICloseBannerAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaiduAd.closeBannerAd(appActivity);
            }
        });
        return true;
    }

    /**
     * Calling this again while an interstitial is loaded or showing reuses that object instead of
     * loading another.
     */
    private boolean pluginAPIShowInterstitialAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaiduAd.showInterstitialAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPICloseInterstitialAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaiduAd.closeInterstitialAd(appActivity);
            }
        });
        return true;
    }
}
