/*
 * Drives each BaiduAd action through the PluginManager of a running AppActivity, the way a
 * JavaScript call arrives. It then reads Cordova's encoded reply from the web view's native-to-JS
 * queue, or inspects the dialogs and the content layout. start() stores disable_ad before each
 * launch, so a splash only opens when a test asks for one. Ad callbacks are posted to the main
 * looper, so every exec idles it, and timed checks poll through waitUntil. closeEverything runs
 * after each test because the ads live in BaiduAd's static state.
 */
package com.norremex.app.cordova_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.norremex.app.AppActivity;
import com.norremex.app.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Each action called as JavaScript calls it: through the running AppActivity's PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class BaiduAdPluginTest {
    /**
     * The preferences AppActivity reads disable_ad from; tests set the flag here and read back
     * what DisableAd stored.
     */
    private static SharedPreferences clear() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("clear", Context.MODE_PRIVATE);
    }

    /** Starts an AppActivity with ads disabled, so no launch splash stands in the way. */
    private static ActivityController<AppActivity> start() {
        // commit writes synchronously, so the flag is in place before onCreate reads it.
        clear().edit().putBoolean("disable_ad", true).commit();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static NativeToJsMessageQueue queue(CordovaWebView appView) {
        // The queue is read by reflection from the web view's field.
        return ReflectionHelpers.getField(appView, "nativeToJsMessageQueue");
    }

    /** Calls the action as JavaScript calls it, with the bridge open for Cordova's answers. */
    private static void exec(AppActivity activity, String action, String args) {
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        // Cordova's queue drops messages while no bridge mode is active, so a mode is set before
        // the call.
        queue(appView).setBridgeMode(0);
        // "cb" is the callback id that every asserted answer carries.
        appView.getPluginManager().exec("BaiduAd", action, "cb", args);
        // Runs the main-looper work the action posted, such as the ad SDK's listener callbacks.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for Cordova's next answer to JavaScript: "length S|F keep status callbackId payload". */
    private static String answer(AppActivity activity) {
        NativeToJsMessageQueue queue = queue(ReflectionHelpers.getField(activity, "appView"));
        String[] answer = new String[1];
        // popAndEncode gives null while nothing is queued; the lambda keeps the message it tests.
        // After 2000 ms with no answer, null is returned.
        waitUntil(() -> (answer[0] = queue.popAndEncode(false)) != null, 2000);
        return answer[0];
    }

    /**
     * Idles the looper and checks about every 20 ms until the condition holds or time runs out. It
     * returns either way, so callers assert the condition again afterwards.
     */
    private static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private static LinearLayout content(AppActivity activity) {
        // Child 0 of the content frame is the vertical layout from createViews: the web view
        // first, then any banners.
        return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static TextView label(Dialog splash) {
        return splash.findViewById(R.id.time_out_count);
    }

    @After
    public void closeEverything() {
        // Closes every ad left open and runs the dismiss work it posts.
        BaiduAd.closeAllAd();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void disableAdStoresTheFlagAndTheNextStartShowsNoSplash() {
        AppActivity activity = start().get();

        exec(activity, "DisableAd", "[]");
        // " S01 cb " decodes as success, keep-callback 0, status 1 (Cordova's OK), callback "cb".
        assertTrue(answer(activity).contains(" S01 cb "));
        // With no argument the flag is stored as false; reading with a default of true shows it
        // was written.
        assertFalse(clear().getBoolean("disable_ad", true));
        exec(activity, "DisableAd", "[true]");
        assertTrue(answer(activity).contains(" S01 cb "));
        assertTrue(clear().getBoolean("disable_ad", false));

        // A second activity reads the stored flag and so opens no dialog.
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownActionIsInvalid() {
        AppActivity activity = start().get();

        exec(activity, "Nope", "[]");
        // F07 is a failure with Cordova's status 7, invalid action.
        assertTrue(answer(activity).contains(" F07 cb "));
    }

    @Test
    public void splashCountsDownAndClosesItselfOnce() {
        AppActivity activity = start().get();

        exec(activity, "ShowSplashAd", "[2]");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The posted SplashAd work has added its one ad view to ad_layout.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.ad_layout)).getChildCount());
        assertEquals("2 秒", label(splash).getText().toString());
        // Asking again while the splash is open opens no second dialog.
        exec(activity, "ShowSplashAd", "[2]");
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // With 2 seconds the label steps from 2 to 1 while the splash stays up; the next wait sees
        // it close.
        waitUntil(() -> label(splash).getText().toString().equals("1 秒"), 1500);
        assertTrue(splash.isShowing());
        waitUntil(() -> !splash.isShowing(), 1500);
        assertFalse(splash.isShowing());

        // The slot is free again.
        exec(activity, "ShowSplashAd", "[2]");
        // A different dialog shows the finished splash no longer blocks a new one.
        assertNotSame(splash, ShadowDialog.getLatestDialog());
    }

    @Test
    public void splashWithoutSecondsTakesTheDefaultAndCloses() {
        AppActivity activity = start().get();

        // A non-numeric seconds argument falls back to BaiduAd.SplashAdTimeout, as the label
        // shows.
        exec(activity, "ShowSplashAd", "[\"abc\"]");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertEquals(BaiduAd.SplashAdTimeout + " 秒", label(splash).getText().toString());

        exec(activity, "CloseSplashAd", "[]");
        assertFalse(splash.isShowing());
    }

    @Test
    public void splashOfZeroSecondsClosesItself() {
        AppActivity activity = start().get();

        exec(activity, "ShowSplashAd", "[0]");
        Dialog splash = ShadowDialog.getLatestDialog();
        // Zero seconds still ends in a close; the wait allows 2500 ms.
        waitUntil(() -> !splash.isShowing(), 2500);
        assertFalse(splash.isShowing());
    }

    @Test
    public void failedSplashCloses() {
        AppActivity activity = start().get();
        // Without an app id the SplashAd's posted check calls onAdFailed, and the splash dialog is
        // found dismissed.
        BaiduAd.AppID = null;

        exec(activity, "ShowSplashAd", "[]");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerShowsOnceUnderTheWebViewAndCloses() {
        AppActivity activity = start().get();
        LinearLayout content = content(activity);

        exec(activity, "ShowBannerAd", "[]");
        exec(activity, "ShowBannerAd", "[]");
        // The second ShowBannerAd added nothing: the web view and one AdView remain.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof AdView);

        exec(activity, "CloseBannerAd", "[]");
        assertEquals(1, content.getChildCount());

        BaiduAd.AppID = "";
        exec(activity, "ShowBannerAd", "[]");
        // The failed banner leaves only the web view.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void interstitialShowsAndFreesItsSlotWhenClosedOrFailed() {
        AppActivity activity = start().get();

        exec(activity, "ShowInterstitialAd", "[]");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Dismissing the dialog calls onAdDismissed, which frees the slot for the next show.
        first.dismiss(); // closed by the user
        ShadowLooper.idleMainLooper();
        exec(activity, "ShowInterstitialAd", "[]");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        exec(activity, "CloseInterstitialAd", "[]");
        assertFalse(second.isShowing());

        // Without an app id loadAd reports onAdFailed; BaiduAd.init() runs again before the next
        // show, which presents a third dialog.
        BaiduAd.AppID = null;
        exec(activity, "ShowInterstitialAd", "[]");
        BaiduAd.init();
        exec(activity, "ShowInterstitialAd", "[]");
        Dialog third = ShadowDialog.getLatestDialog();
        assertNotSame(second, third);
        assertTrue(third.isShowing());
    }

    @Test
    public void closeActivityAdClosesEveryAdOfTheActivity() {
        AppActivity activity = start().get();
        exec(activity, "ShowSplashAd", "[]");
        exec(activity, "ShowBannerAd", "[]");
        exec(activity, "ShowInterstitialAd", "[]");
        // The splash and the interstitial each open a dialog; the banner sits in the layout.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        exec(activity, "CloseActivityAd", "[]");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        assertEquals(1, content(activity).getChildCount());
    }

    @Test
    public void closeAllAdClosesTheAdsOfEveryActivity() {
        // Each start sets BaiduAd.appActivity, so it ends as the third activity.
        AppActivity[] activities = {start().get(), start().get(), start().get()};
        for (AppActivity activity : activities) exec(activity, "ShowBannerAd", "[]");
        exec(activities[2], "ShowSplashAd", "[]");

        // Sent from the first activity, CloseAllAd still removes all three banners and the third's
        // splash.
        exec(activities[0], "CloseAllAd", "[]");
        for (AppActivity activity : activities) assertEquals(1, content(activity).getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A banner asked for together with CloseAllAd, before the splash's dismiss lands, still closes.
        exec(activities[2], "ShowSplashAd", "[]");
        // This call skips the looper idle, so the banner below is asked for while the splash's
        // dismiss is still pending.
        ReflectionHelpers.<CordovaWebView>getField(activities[2], "appView").getPluginManager().exec("BaiduAd", "CloseAllAd", "cb", "[]");
        exec(activities[2], "ShowBannerAd", "[]");
        exec(activities[2], "CloseBannerAd", "[]");
        assertEquals(1, content(activities[2]).getChildCount());
    }

    @Test
    public void activityEndClosesItsAds() {
        ActivityController<AppActivity> controller = start();
        AppActivity activity = controller.get();
        exec(activity, "ShowSplashAd", "[]");
        exec(activity, "ShowBannerAd", "[]");
        exec(activity, "ShowInterstitialAd", "[]");

        // destroy runs onDestroy and its hooks; idling finishes the work they post.
        controller.destroy();
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        assertEquals(1, content(activity).getChildCount());
        // The hooks left the list as they ran.
        assertTrue(activity.hookEndActivity.isEmpty());
    }
}
