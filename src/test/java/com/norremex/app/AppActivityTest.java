/*
 * Starts an AppActivity through Robolectric with disable_ad unset, so onCreate goes on to the
 * launch splash, then checks the registered plugin, BaiduAd's static fields and the showing
 * dialog.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norremex.app.cordova_plugin.BaiduAd;
import com.norremex.app.cordova_plugin.BaiduAdPlugin;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startLoadsPluginReadsMetaDataAndShowsSplash() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the tasks posted to the main looper during start, such as the ad listeners'
        // callbacks.
        ShadowLooper.idleMainLooper();
        AppActivity activity = controller.get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");

        assertTrue(appView.getPluginManager().getPlugin("BaiduAd") instanceof BaiduAdPlugin);
        assertEquals("your-baidu-app-id", BaiduAd.AppID);
        assertEquals("your-baidu-adplace-id", BaiduAd.adPlaceId);
        assertEquals(activity, BaiduAd.appActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // BaiduAd's state is static, so the splash is closed here and not carried into later
        // tests.
        BaiduAd.closeAllAd();
    }
}
