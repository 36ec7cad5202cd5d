// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: only the members
// that com.norremex.app.cordova_plugin.BaiduAd calls.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
