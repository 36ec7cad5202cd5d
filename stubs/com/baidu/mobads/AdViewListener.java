// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: only the members
// that com.norremex.app.cordova_plugin.BaiduAd calls.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdReady(AdView view);

    void onAdShow(JSONObject info);

    void onAdSwitch();
}
