package com.norremex.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norremex.app.cordova_plugin.BaiduAd;

import org.apache.cordova.CordovaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main activity: the Cordova host of the BaiduAd plugin.
 */
public class AppActivity extends CordovaActivity {
    /** Run, then dropped, when this activity is destroyed; BaiduAd's ads add their close here. */
    public final List<Runnable> hookEndActivity = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Filled before BaiduAd.init runs; after start, AppActivityTest expects BaiduAd.AppID
            // and adPlaceId to hold this manifest's values.
            AppInfo.MetaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this exception means a broken state,
            // not one to recover from.
            throw new IllegalStateException(e);
        }
        BaiduAd.init();
        // A static slot: the most recently created AppActivity replaces any earlier one here.
        BaiduAd.appActivity = this;
        // launchUrl is read from config.xml in super.onCreate. loadUrl also builds the views
        // through createViews, so the layout for banners exists before any ad shows.
        loadUrl(launchUrl);
        // The DisableAd action stores this flag.
        if (!getSharedPreferences("clear", MODE_PRIVATE).getBoolean("disable_ad", false)) {
            BaiduAd.showSplashAd();
        }
    }

    /**
     * The web view sits in a vertical LinearLayout, under which BaiduAd appends its banners.
     */
    @Override
    protected void createViews() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the web view whatever height the banners below leave free.
        // A 100-pixel banner on a 1920-pixel screen leaves it 1820.
        appView.getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(appView.getView());
        setContentView(layout);
        appView.getView().requestFocusFromTouch();
    }

    @Override
    public void onDestroy() {
        // Each hook removes itself from the list, so run them from a copy.
        for (Runnable hook : new ArrayList<>(hookEndActivity)) {
            // Hooks run before super.onDestroy tears down the Cordova web view, so ads close while
            // their views are still attached.
            hook.run();
        }
        super.onDestroy();
    }
}
