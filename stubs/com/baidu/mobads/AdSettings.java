// Stand-in for Baidu's ad SDK (com.baidu.mobads), which is not available here: only the members
// that com.norremex.app.cordova_plugin.BaiduAd calls.
package com.baidu.mobads;

public class AdSettings {
    /** Keywords for ad targeting; the stand-in's placeholder ads are not targeted. */
    public static void setKey(String[] keywords) {
    }
}
